package brand;

/**
 * Samsung (One UI) uses the system overlay permission page.
 */
public class SeventhBrandAdapter extends BrandAdapter {
}

package brand;

/**
 * Meizu (Flyme): the app security page.
 */
public class FifthBrandAdapter extends BrandAdapter {
    public FifthBrandAdapter() {
        super("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
    }
}

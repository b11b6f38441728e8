package brand;

/**
 * 360 / QiKU: the security center's app entry.
 */
public class SixthBrandAdapter extends BrandAdapter {
    public SixthBrandAdapter() {
        super("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
    }
}

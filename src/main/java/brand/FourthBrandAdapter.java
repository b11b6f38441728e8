package brand;

/**
 * vivo (Funtouch OS): the floating-window manager.
 */
public class FourthBrandAdapter extends BrandAdapter {
    public FourthBrandAdapter() {
        super("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.FloatWindowManager");
    }
}

package brand;

/**
 * OPPO / realme (ColorOS): the floating-window list.
 */
public class ThirdBrandAdapter extends BrandAdapter {
    public ThirdBrandAdapter() {
        super("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
    }
}

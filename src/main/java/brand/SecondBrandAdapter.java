package brand;

/**
 * Huawei / Honor (EMUI): the floating-window manager.
 */
public class SecondBrandAdapter extends BrandAdapter {
    public SecondBrandAdapter() {
        super("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
    }
}

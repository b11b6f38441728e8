package brand;

/**
 * Xiaomi / Redmi (MIUI): the app permission editor.
 */
public class FirstBrandAdapter extends BrandAdapter {
    public FirstBrandAdapter() {
        super("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
    }
}

package com.drasavik.vidtubeapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;

import backend.BackendServer;
import testutil.TestBackend;
import testutil.Wait;

/**
 * The README's start command: plays the host's part. It starts the backend stand-in, points the
 * app's custom API URL at it, launches the manifest's launcher activity in the MainApplication
 * Robolectric created, accepts the privacy dialog and grants the permissions as a user would,
 * follows the app to MainActivity, opens its Transfer and My Files tabs, and saves a PNG of each
 * screen under the build folder's screenshots/ (target/screenshots/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the app is launched and stopped in the finally block, even when a step
        // fails.
        BackendServer server = TestBackend.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // setup runs the activity through create, start and resume, as a real launch would.
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Runs work the splash posted to the main looper, so the first screenshot and the
            // privacy dialog lookup see it.
            ShadowLooper.idleMainLooper();
            shoot(splash.getWindow().getDecorView(), "1-splash");

            // Assumes the launcher activity is a FragmentActivity that has shown the privacy
            // dialog under the tag app_privacy; otherwise the cast or the dialog lookup fails the
            // test.
            DialogFragment privacy = (DialogFragment) ((FragmentActivity) splash)
                    .getSupportFragmentManager().findFragmentByTag("app_privacy");
            View privacyWindow = privacy.getDialog().getWindow().getDecorView();
            shoot(privacyWindow, "2-privacy-dialog");
            privacyWindow.findViewById(R.id.tv_accept).performClick();
            ShadowLooper.idleMainLooper();

            // Null when the splash asked for no permissions, in which case nothing is granted.
            ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
            if (request != null) {
                // The grant is recorded on the shadow app so later permission checks pass; the
                // result is then delivered to the activity as the system would after the user
                // allows every permission.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }

            // Follows the app: the next screen it starts in its own package.
            Intent[] next = new Intent[1];
            Wait.until(() -> {
                // Drains every recorded start on each poll; the last one in the app's package
                // wins, and starts of other packages are skipped.
                for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
                    if (started.getComponent() != null && app.getPackageName().equals(started.getComponent().getPackageName())) {
                        next[0] = started;
                    }
                }
                return next[0] != null;
            }, 15000);
            Activity main = Robolectric.buildActivity(
                    Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
            assertEquals("com.drasavik.vidtubeapp.base.MainActivity", main.getClass().getName());

            RecyclerView sites = main.findViewById(R.id.rcv_website);
            // Waits until the site list's adapter has items, so the home screenshot does not
            // capture an empty list.
            Wait.until(() -> sites.getAdapter() != null && sites.getAdapter().getItemCount() > 0, 10000);
            shoot(main.getWindow().getDecorView(), "3-main-home");

            main.findViewById(R.id.tv_transfer).performClick();
            ShadowLooper.idleMainLooper();
            shoot(main.getWindow().getDecorView(), "4-main-transfer");

            main.findViewById(R.id.fl_my_files).performClick();
            ShadowLooper.idleMainLooper();
            shoot(main.getWindow().getDecorView(), "5-main-my-files");
        } finally {
            server.stop();
        }
    }

    /** Lays a window's decor view out at the phone's size (a dialog at its own width) and saves it as a PNG. */
    private static void shoot(View decor, String name) throws Exception {
        DisplayMetrics dm = decor.getResources().getDisplayMetrics();
        // A dialog window's decor has a positive pixel width in its layout params, while an
        // activity's is full width or absent. A dialog is measured at that width with its height
        // capped at the screen's; an activity is measured at exactly the screen size. Under
        // w360dp-h760dp-xhdpi (density 2) that screen is 720 by 1520 pixels.
        boolean dialog = decor.getLayoutParams() != null && decor.getLayoutParams().width > 0;
        decor.measure(View.MeasureSpec.makeMeasureSpec(dialog ? decor.getLayoutParams().width : dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, dialog ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(decor.getMeasuredWidth(), decor.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        Path dir = buildDir().resolve("screenshots");
        Files.createDirectories(dir);
        try (OutputStream out = new FileOutputStream(dir.resolve(name + ".png").toFile())) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The build folder, from the resources Robolectric was pointed at (its resources.ap_). */
    private static Path buildDir() throws Exception {
        Properties config = new Properties();
        // If the test config is not on the classpath, the stream is null and load throws.
        try (InputStream in = StartApp.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        return Paths.get(config.getProperty("android_resource_apk")).getParent();
    }
}

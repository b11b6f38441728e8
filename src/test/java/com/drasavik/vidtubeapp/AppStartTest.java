/*
 * Drives the app's start under Robolectric against a local backend: the consent dialog, the
 * permission request, the single hand-off to MainActivity, and ad spaces from the backend and from
 * their cache. It also covers the clipboard link dialog and how ServerApi turns the response
 * envelope into success or failure codes. Activities are built fresh in each test, but app
 * singletons persist, so setUp clears the ad spaces and update strategy. The tests advance the
 * main looper by hand and use Wait.until for work that finishes on other threads.
 */
package com.drasavik.vidtubeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drasavik.vidtubeapp.adc.AdcManager;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.base.WelcomeActivity;
import com.drasavik.vidtubeapp.model.UpdateStrategy;
import com.drasavik.vidtubeapp.net.ResultException;
import com.drasavik.vidtubeapp.ui.dialog.AppPrivacyDialog;
import com.drasavik.vidtubeapp.ui.dialog.CheckEnterLinkDialog;
import com.drasavik.vidtubeapp.update.GoogleUpgradeManager;
import com.drasavik.vidtubeapp.util.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import api.ServerApi;
import app.net.ResultCallback;
import backend.BackendServer;
import testutil.FreshProcess;
import testutil.TestBackend;
import testutil.Wait;

/** The app's start: splash (consent, permissions, ad spaces) and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * A new backend per test; one test stops it early to simulate no network, and tearDown stops
     * it again.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Must be started before any activity is built, because the splash screen and ServerApi
        // call it.
        server = TestBackend.start();
        // Singletons outlive a test: no ad spaces or update strategy from an earlier one.
        FreshProcess.noAdSpaces();
        // A strategy left from an earlier test would otherwise change the start path.
        GoogleUpgradeManager.getInstance().strategy = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartWithConsentAndPermissionsReachesMainActivityOnce() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Runs the posted work that shows the privacy dialog, which the lookup below needs.
        ShadowLooper.idleMainLooper();
        // Accepting consent is what triggers the permission request captured below.
        privacyDialog(welcome).getDialog().findViewById(R.id.tv_accept).performClick();
        ShadowLooper.idleMainLooper();

        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        // Granting at the application level and calling onRequestPermissionsResult by hand stands
        // in for the system dialog, which Robolectric does not show.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        // Finishing the splash is the sign that it has handed off to the main screen.
        Wait.until(welcome::isFinishing, 10000);
        // Past the 8 s ad timeout: nothing starts the main screen a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        Intent main = null;
        int mainStarts = 0;
        // Drains every started intent and counts only those aimed at MainActivity, so other starts
        // do not affect the count.
        for (Intent started; (started = shadowOf(welcome).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && MainActivity.class.getName().equals(started.getComponent().getClassName())) {
                main = started;
                mainStarts++;
            }
        }
        assertEquals(1, mainStarts);
        // The accepted consent is stored under app_privacy_accepted.
        assertTrue(PrefsUtils.getBoolean2("app_privacy_accepted", false));

        // Builds the main screen from the intent the splash sent, so its extras reach the
        // activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        RecyclerView sites = activity.findViewById(R.id.rcv_website);
        // The site list fills in asynchronously; four entries are expected.
        Wait.until(() -> sites.getAdapter().getItemCount() == 4, 10000);
        // Lays out the rows so getChildAt can return the view at position 1.
        ShadowLooper.idleMainLooper();
        assertEquals("Videos", ((TextView) sites.getChildAt(1).findViewById(R.id.tv_web_name)).getText().toString());
    }

    @Test
    public void refusingConsentClosesTheAppAndStoresNoAcceptance() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Refusing consent should end the start before any permission request or activity start.
        privacyDialog(welcome).getDialog().findViewById(R.id.tv_refuse).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(welcome.isFinishing());
        assertFalse(PrefsUtils.getBoolean2("app_privacy_accepted", false));
        assertNull(shadowOf(welcome).getLastRequestedPermission());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void adSpacesFromTheBackendLandInAdcManager() {
        // A returning user: consent given, permissions granted.
        PrefsUtils.putBoolean("app_privacy_accepted", true);
        // Granted permissions and stored consent let the splash skip straight to fetching the ad
        // spaces.
        grantAll();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Status 2 is the value the test waits for before it reads the ad spaces.
        Wait.until(() -> AppStartupManager.getInstance().getAdSpaceStatus() == 2, 10000);

        AdcManager adc = AdcManager.getInstance();
        // Six spaces are parsed from the backend's answer.
        assertEquals(6, adc.spaces.size());
        assertEquals("SPLASH_AD_UNIT_ID_PROD", adc.getSpace("vt-startup").getAdUnitId());
        // The first "MG" source is kept, not the source listed before it.
        assertEquals("mg-interval", adc.getSpace("vt-interval").getAdUnitId());
        assertEquals("RV_VIDEO_AD_UNIT_ID_PROD", adc.getSpace("vt-download-speed").getAdUnitId());
        // The interval space keeps ranks 0, 1 and 3 from the config.
        assertEquals(List.of(0, 1, 3), adc.getSpace("vt-interval").getRequestRank());
        assertEquals(List.of(1, 2, 3), adc.getStartupRanks());
        // For vt-startup, rank 2 counts as inside its request ranks and rank 4 as outside.
        assertFalse(adc.isOutsideRequestRank("vt-startup", 2));
        assertTrue(adc.isOutsideRequestRank("vt-startup", 4));

        // The next start restores the cached config before the backend answers.
        adc.spaces.clear();
        // loadConfig alone refills the spaces, with no backend call in this step.
        adc.loadConfig();
        assertEquals(6, adc.spaces.size());
        assertEquals("mg-interval", adc.getSpace("vt-interval").getAdUnitId());
    }

    @Test
    public void clipboardLinkOpensTheCheckLinkDialog() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Plain words in the clipboard must not open the link dialog even after three seconds.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "just some words"));
        MainActivity plain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds of main-looper time let the delayed clipboard check run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(plain.getSupportFragmentManager().findFragmentByTag(CheckEnterLinkDialog.DIALOG_TAG));

        clipboard.setPrimaryClip(ClipData.newPlainText("", "  https://videos.example/watch?v=42 "));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        CheckEnterLinkDialog dialog = (CheckEnterLinkDialog) activity.getSupportFragmentManager().findFragmentByTag(CheckEnterLinkDialog.DIALOG_TAG);
        assertNotNull(dialog);
        // The surrounding spaces are trimmed before the link is shown.
        assertEquals("https://videos.example/watch?v=42",
                ((TextView) dialog.getDialog().findViewById(R.id.tv_link_content)).getText().toString());
    }

    @Test
    public void serverApiParsesTheBaseResponseFromTheLocalServer() {
        AtomicReference<Object> result = new AtomicReference<>();
        // Success and failure both land in the same reference, so each wait ends on whichever
        // answer comes first.
        ResultCallback<UpdateStrategy> callback = new ResultCallback<UpdateStrategy>() {
            @Override
            public void onSuccess(UpdateStrategy data) {
                result.set(data);
            }

            @Override
            public void onFailure(ResultException e) {
                result.set(e);
            }
        };
        ServerApi.getUpdateStrategy(callback);
        Wait.until(() -> result.get() != null, 10000);
        // The backend's default answer carries version code 306 in the envelope's data.
        assertEquals(306, ((UpdateStrategy) result.get()).getVersionCode());

        // A non-zero code in the envelope is a failure carrying that code.
        server.answer("/updateManagement/check", "{\"code\":1003,\"msg\":\"expired\",\"data\":null}");
        // Cleared so the next wait sees only the new answer.
        result.set(null);
        ServerApi.getUpdateStrategy(callback);
        Wait.until(() -> result.get() != null, 10000);
        assertEquals(1003, ((ResultException) result.get()).getCode());

        // No server: code 2 with the app's "network unavailable" text.
        server.stop();
        result.set(null);
        ServerApi.getUpdateStrategy(callback);
        // The longer timeout leaves room for a connection attempt to the stopped server to fail.
        Wait.until(() -> result.get() != null, 20000);
        assertEquals(2, ((ResultException) result.get()).getCode());
        // Code 2 comes with the app's network-unavailable text.
        assertEquals("Network unavailable", ((ResultException) result.get()).getDesc());
    }

    private static AppPrivacyDialog privacyDialog(WelcomeActivity welcome) {
        // The privacy dialog is found by its fragment tag, app_privacy.
        return (AppPrivacyDialog) welcome.getSupportFragmentManager().findFragmentByTag("app_privacy");
    }

    private static void grantAll() {
        // The three runtime permissions the splash asks for on a recent platform level.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO",
                "android.permission.POST_NOTIFICATIONS");
    }
}

/*
 * Checks two rule sets under Robolectric: how GoogleUpgradeManager throttles update prompts by a
 * strategy's frequency, and how NetStateChangeReceiver turns a connectivity broadcast into a
 * NetworkType for its listeners. The prompt test builds strategies from JSON, stores each with
 * persistStrategy, and moves the last check time back to cross the daily and weekly limits. The
 * network test swaps the active network on the shadow ConnectivityManager, sends the connectivity
 * broadcast and idles the main looper. Each listener call therefore lands before the next network
 * is set.
 */
package com.drasavik.vidtubeapp.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.drasavik.vidtubeapp.model.UpdateStrategy;
import com.drasavik.vidtubeapp.receivers.NetStateChangeReceiver;
import com.drasavik.vidtubeapp.receivers.NetworkType;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import netstate.NetStateListener;

/** The rules under the update prompt and the connectivity fan-out. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {
    private static final long HOUR = 3600 * 1000L;

    private static UpdateStrategy strategy(int frequency) {
        // Only frequency varies; Gson fills the strategy from a JSON literal, with type 0 and
        // versionCode 307 fixed.
        return new Gson().fromJson("{\"type\":0,\"frequency\":" + frequency + ",\"versionCode\":307}", UpdateStrategy.class);
    }

    @Test
    public void promptsAreThrottledOnceDailyWeekly() {
        GoogleUpgradeManager m = GoogleUpgradeManager.getInstance();
        // now is read once, so every hour offset below is measured from the test's start, not from
        // each call.
        long now = System.currentTimeMillis();

        // Once: one prompt per process; a new start (the splash re-arms it) prompts again.
        UpdateStrategy once = strategy(0);
        // Each strategy is persisted first, and the first shouldPrompt after a persist is expected
        // to return true in every section.
        m.persistStrategy(once);
        assertTrue(m.shouldPrompt(once));
        assertFalse(m.shouldPrompt(once));
        // setPendingPrompt(true) re-arms the once rule, which otherwise refuses every check after
        // the first.
        m.setPendingPrompt(true);
        assertTrue(m.shouldPrompt(once));

        // Daily: a new strategy prompts at once, then not again within 24 hours.
        UpdateStrategy daily = strategy(1);
        m.persistStrategy(daily);
        assertTrue(m.shouldPrompt(daily));
        assertFalse(m.shouldPrompt(daily));
        // 23 hours is inside the daily window and 25 is past it.
        m.setLastCheckTime(now - 23 * HOUR);
        assertFalse(m.shouldPrompt(daily));
        m.setLastCheckTime(now - 25 * HOUR);
        assertTrue(m.shouldPrompt(daily));

        // Weekly: not after two days, again after eight.
        UpdateStrategy weekly = strategy(2);
        m.persistStrategy(weekly);
        assertTrue(m.shouldPrompt(weekly));
        // 48 hours is under a week, and 8 days is past it.
        m.setLastCheckTime(now - 48 * HOUR);
        assertFalse(m.shouldPrompt(weekly));
        m.setLastCheckTime(now - 8 * 24 * HOUR);
        assertTrue(m.shouldPrompt(weekly));
        // A check right after a true answer returns false again, as in the daily section.
        assertFalse(m.shouldPrompt(weekly));
        assertEquals(weekly, m.getStrategy());
    }

    @Test
    public void connectivityBroadcastIsMappedToNetworkType() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<NetworkType> heard = new ArrayList<>();
        NetStateListener listener = new NetStateListener() {
            @Override
            public void onNetworkLost() {
                heard.add(NetworkType.NETWORK_NO);
            }

            @Override
            public void onNetworkChanged(NetworkType type) {
                heard.add(type);
            }
        };
        NetStateChangeReceiver.addListener(listener);
        try {
            // Each row holds a connectivity type and a telephony subtype. Subtype 0 is used where
            // no subtype applies, and a negative type sets no active network at all.
            int[][] networks = {
                    {ConnectivityManager.TYPE_WIFI, 0},
                    {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE},
                    {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP},
                    {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE},
                    {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR},
                    {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN},
                    {ConnectivityManager.TYPE_ETHERNET, 0},
                    {-1, 0},
            };
            for (int[] n : networks) {
                shadowOf(cm).setActiveNetworkInfo(n[0] < 0 ? null : ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, n[0], n[1], true, NetworkInfo.State.CONNECTED));
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                // Idling delivers each broadcast before the next network is set, so heard follows
                // the table row by row.
                ShadowLooper.idleMainLooper();
            }
            // Expected mapping: EDGE gives 2G, HSPAP 3G, LTE 4G and NR 5G. An unknown mobile
            // subtype and ethernet both give NETWORK_UNKNOWN, and a null network arrives through
            // onNetworkLost.
            assertEquals(List.of(NetworkType.NETWORK_WIFI, NetworkType.NETWORK_2G, NetworkType.NETWORK_3G,
                    NetworkType.NETWORK_4G, NetworkType.NETWORK_5G, NetworkType.NETWORK_UNKNOWN,
                    NetworkType.NETWORK_UNKNOWN, NetworkType.NETWORK_NO), heard);
        } finally {
            // Removed through the receiver's singleton in finally, so the listener hears no
            // broadcasts from later tests, even after a failed assertion.
            NetStateChangeReceiver.InstanceHolder.getInstance().listeners.remove(listener);
        }
    }
}

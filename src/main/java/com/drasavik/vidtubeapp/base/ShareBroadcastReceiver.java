/*
 * Relays a broadcast with the action "notification.vidtube.shared" as a null event posted to the
 * LiveEventBus key "boost_share_app".
 */
package com.drasavik.vidtubeapp.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.brarinex.base.AppThread;

public class ShareBroadcastReceiver extends BroadcastReceiver {

    //注册广播接收者
    public static void registerShareReceiver(){
        // Below Android 5.1 nothing is registered. Otherwise each call registers a new receiver on
        // the main context, and that receiver is not exported to other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            ShareBroadcastReceiver receiver = new ShareBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("notification.vidtube.shared");
            ContextCompat.registerReceiver(AppThread.getMainContext(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        LiveEventBus.get("boost_share_app").post(null);
    }
}

/*
 * Relays connectivity changes to registered listeners on the main thread. Changes come either from
 * a ConnectivityManager network callback or from a connectivity broadcast. Each signal clears the
 * handler's queue and posts a message 500 ms later, so a burst of changes ends in one refresh. The
 * handler then recomputes NetworkUtil's cached state and calls onAvailable or onLost on each
 * listener, chosen by that state rather than by the signal that fired.
 */
package com.brarinex.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetWorkManager
{
    /**
     * Copy-on-write, so registering or removing during the handler's loop does not disturb the
     * iteration.
     */
    private static final List<NetworkStateChangeCallback> callbacks = new CopyOnWriteArrayList<>();
    // Refreshes the cached network state and notifies listeners on the main thread
    private static final Handler networkHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(@NonNull Message msg)
        {
            super.handleMessage(msg);
            // The message code, 1 or 2, is ignored; the state is re-read here, so the last signal
            // only sets when the refresh runs.
            NetworkUtil.setIsNetworkAvailable();
            // An exception from one listener ends the loop, so listeners after it are not called
            // in that round.
            try
            {
                for (NetworkStateChangeCallback callback : (List<NetworkStateChangeCallback>) getCallbacks())
                {
                    if (NetworkUtil.isNetworkAvailable())
                    {
                        callback.onAvailable();
                    }
                    else
                    {
                        callback.onLost();
                    }
                }
            }
            catch (Exception ignored)
            {

            }
        }
    };

    /**
     * Returns the live list as a raw type, not a copy.
     */
    public static List getCallbacks()
    {
        return callbacks;
    }

    public static Handler getNetworkHandler()
    {
        return networkHandler;
    }

    public static void registerCallback(NetworkStateChangeCallback callback)
    {
        // contains uses equals, so a listener that is equal to one already registered is not added
        // again.
        if (!callbacks.contains(callback))
        {
            callbacks.add(callback);
        }
    }

    public static void unRegisterCallback(NetworkStateChangeCallback callback)
    {
        callbacks.remove(callback);
    }

    /**
     * The request is built from an empty builder, and any failure while registering is swallowed.
     */
    public static void registerNetworkCallback(Context context)
    {
        try
        {
            NetworkCallbackImpl networkCallback = new NetworkCallbackImpl();
            NetworkRequest.Builder builders = new NetworkRequest.Builder();
            NetworkRequest request = builders.build();
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null)
            {
                connectivityManager.registerNetworkCallback(request, networkCallback);
            }
        }
        catch (Exception ignored)
        {

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback
    {
        @Override
        public void onAvailable(@NonNull Network network)
        {
            super.onAvailable(network);
            // removeCallbacksAndMessages(null) drops every pending message; for example, if lost
            // then available fire 200 ms apart, only one refresh runs, 500 ms after the second.
            getNetworkHandler().removeCallbacksAndMessages(null);
            getNetworkHandler().sendEmptyMessageDelayed(1, 500);
        }

        @Override
        public void onLost(@NonNull Network network)
        {
            super.onLost(network);
            getNetworkHandler().removeCallbacksAndMessages(null);
            getNetworkHandler().sendEmptyMessageDelayed(2, 500);
        }
    }

    /**
     * Fallback path: it reacts only to CONNECTIVITY_ACTION and uses the same 500 ms debounce.
     */
    public static class ConnectivityReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
            {
                getNetworkHandler().removeCallbacksAndMessages(null);
                getNetworkHandler().sendEmptyMessageDelayed(1, 500);
            }
        }
    }

    /**
     * Both methods are called on the main thread by networkHandler.
     */
    public interface NetworkStateChangeCallback
    {
        void onAvailable();

        void onLost();
    }
}

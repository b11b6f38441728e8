package com.brarinex.base.net.ex;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Owns the one OkHttpClient the SDK's requests go through.
 */
public class NetBridgeManager {

    private static final NetBridgeManager instance = new NetBridgeManager();

    private OkHttpClient client;

    public static NetBridgeManager getInstance() {
        return instance;
    }

    /**
     * Builds the client with a 10 MB response cache in the app's cache directory. Later calls keep
     * the first client.
     */
    public synchronized void init(Context context) {
        if (client != null) {
            return;
        }
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .cache(new Cache(new File(context.getCacheDir(), "mag_base_http"), 10L * 1024 * 1024))
                .build();
    }

    /**
     * The client built by init, or a plain one when init has not run.
     */
    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}

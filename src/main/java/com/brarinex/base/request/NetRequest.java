package com.brarinex.base.request;

import androidx.annotation.NonNull;

import com.brarinex.base.net.ex.NetBridgeManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Posts event uploads to the event server. The server address is a setting: assign
 * {@link #eventServerUrl} before events are uploaded.
 */
public class NetRequest {

    /** Base address of the event server; the default is a placeholder host. */
    public static String eventServerUrl = "https://event.sdk.example/";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Uploads events of the main channel (RedChannelTracker).
     */
    public static void send(String payload, BPDataCallback callback) {
        post(eventServerUrl + "event/report", payload, callback);
    }

    /**
     * Uploads events of the out channel (RedChannelOutTracker).
     */
    public static void sendOut(String payload, BPDataCallback callback) {
        post(eventServerUrl + "event/out", payload, callback);
    }

    private static void post(String url, String payload, final BPDataCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).post(RequestBody.create(payload, JSON)).build();
        } catch (Exception e) {
            // A malformed server address
            callback.onNetError(e);
            return;
        }
        NetBridgeManager.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onNetError(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try (ResponseBody body = response.body()) {
                    String text = body != null ? body.string() : "";
                    if (response.isSuccessful()) {
                        callback.onDataSuccess(text);
                    } else {
                        callback.onDataError(response.code(), response.message());
                    }
                } catch (IOException e) {
                    callback.onNetError(e);
                }
            }
        });
    }
}

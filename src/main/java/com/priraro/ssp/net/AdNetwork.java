/*
 * Sends the own network's media request as an asynchronous GET on a shared OkHttp client. The
 * space, placement and format are query parameters, plus the app and device ids when they are
 * known. Every outcome is posted to the callback through a main-looper Handler, so callbacks run
 * on the main thread: a bad URL, a network failure, a failed body read, an HTTP error or success.
 * The media URL is a volatile static that setMediaUrl may replace at any time, and each request
 * reads it once.
 */
package com.priraro.ssp.net;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.brarinex.base.MagCoreConfig;
import com.brarinex.base.request.BPDataCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests of the own ("BP") ad network. The server answers one media request with AdDetail JSON.
 * Results are delivered on the main thread.
 */
public class AdNetwork {
    /**
     * Placeholder host; the app or the test set the real one.
     */
    private static volatile String mediaUrl = "https://mediation.adserver.example/media";
    /**
     * One client serves all requests, so connections and threads are shared; connect and read each
     * give up after 10 seconds, which surfaces as onNetError.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void setMediaUrl(String url) {
        mediaUrl = url;
    }

    public static void requestMedia(String spaceId, String placementId, int format, final BPDataCallback callback) {
        // An unparsable URL gives null rather than throwing; the error is still posted, not called
        // inline, so the callback always arrives later on the main thread.
        HttpUrl url = HttpUrl.parse(mediaUrl);
        if (url == null) {
            mainHandler.post(() -> callback.onDataError(-1, "invalid media url"));
            return;
        }
        HttpUrl.Builder builder = url.newBuilder()
                .addQueryParameter("spaceId", spaceId)
                .addQueryParameter("placementId", placementId)
                .addQueryParameter("format", String.valueOf(format));
        // Absent ids are left out of the query instead of being sent as empty values.
        if (MagCoreConfig.appID != null) {
            builder.addQueryParameter("appId", MagCoreConfig.appID);
        }
        if (MagCoreConfig.deviceId != null) {
            builder.addQueryParameter("deviceId", MagCoreConfig.deviceId);
        }
        client.newCall(new Request.Builder().url(builder.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                mainHandler.post(() -> callback.onNetError(e));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final int code = response.code();
                final String body;
                try {
                    // string() reads the whole body; if that read fails, the response is closed
                    // and the failure is reported as a network error, not a data error.
                    body = response.body() != null ? response.body().string() : null;
                } catch (IOException e) {
                    response.close();
                    mainHandler.post(() -> callback.onNetError(e));
                    return;
                }
                response.close();
                // A successful code with a body passes on the raw text. Any other case gives
                // onDataError with the code: for example, a 404 reports (404, "media request
                // failed: 404").
                if (response.isSuccessful() && body != null) {
                    mainHandler.post(() -> callback.onDataSuccess(body));
                } else {
                    mainHandler.post(() -> callback.onDataError(code, "media request failed: " + code));
                }
            }
        });
    }
}

/*
 * Static factory for the HTTP stack. Each createService call builds a fresh OkHttpClient and
 * Retrofit for the given base URL, with 30-second timeouts, connection retry, an optional progress
 * interceptor, the server-error interceptor, Gson conversion and RxJava2 call adaptation.
 * probeContentLength sends an asynchronous HEAD request, reports a positive Content-Length or a
 * failure, and returns the Call so the caller can cancel it.
 */
package app.download;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.net.StreamApi;
import app.progress.ProgressCallback;
import app.progress.TransferCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.ServerErrorInterceptor;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkClient {
    public static OkHttpClient buildHttpClient(final ProgressCallback callback) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS);

        // Application interceptors run in the order they are added. The progress wrapper therefore
        // sits outside ServerErrorInterceptor and sees the response after it has passed through
        // that interceptor.
        if (callback != null) {
            httpClient.addInterceptor(new ProgressInterceptor(callback));
        }
        httpClient.addInterceptor(new ServerErrorInterceptor());
        return httpClient.build();
    }

    public static Retrofit buildRetrofit(String baseUrl, ProgressCallback callback) {
        OkHttpClient okHttpClient = buildHttpClient(callback);
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl);
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.client(okHttpClient);

        return builder.build();
    }

    public static StreamApi createService(String baseUrl, ProgressCallback callback) {
        return buildRetrofit(baseUrl, callback).create(StreamApi.class);
    }

    public static Call probeContentLength(String url, final TransferCallback callback) {
        Request request = new Request.Builder().url(url).head().build();
        // No progress callback is attached here, because a HEAD response has no body to track.
        Call call = buildHttpClient(null).newCall(request);
        // These callbacks arrive on an OkHttp dispatcher thread, not the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                String contentHeader = response.header("Content-Length");
                long contentLength = 0;
                try {
                    // A missing or empty header leaves the length at 0, which falls through to the
                    // failure below. A non-numeric value throws and is reported through the catch,
                    // as is any exception thrown by onBytes itself.
                    if (!TextUtils.isEmpty(contentHeader)) {
                        contentLength = Long.parseLong(contentHeader);
                    }
                    if (contentLength > 0) {
                        callback.onBytes(contentLength);
                        return;
                    }

                    callback.onFailure(new Exception("Content-Length is 0"));
                } catch (Exception e) {
                    callback.onFailure(e);
                } finally {
                    // The response is closed on every path, including the early return after
                    // onBytes.
                    response.close();
                }
            }
        });
        return call;
    }
}

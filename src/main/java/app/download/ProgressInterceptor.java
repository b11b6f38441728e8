/*
 * Wraps every response body in a ProgressResponseBody so that reading it reports progress to the
 * callback. It also adds a "Connection: close" header to the response it returns.
 */
package app.download;

import androidx.annotation.NonNull;

import app.progress.ProgressCallback;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ProgressInterceptor implements Interceptor {
    public final ProgressCallback listener;

    public ProgressInterceptor(ProgressCallback listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        return originalResponse.newBuilder().body(
                new ProgressResponseBody(originalResponse.body(), listener))
                .addHeader("Connection", "close")
                .build();
    }
}

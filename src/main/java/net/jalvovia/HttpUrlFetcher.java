/*
 * Opens a GET connection for a URL and wraps it in an HttpUrlResponse, whose close disconnects it.
 */
package net.jalvovia;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class HttpUrlFetcher implements UrlFetcher {

    @Override
    public @NonNull
    HttpResponse fetch(@NonNull String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("GET");
        // connect() sends the request now; the response is read later through the wrapper.
        connection.connect();
        return new HttpUrlResponse(connection);
    }
}

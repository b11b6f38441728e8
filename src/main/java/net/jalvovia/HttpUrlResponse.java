/*
 * Adapts an HttpURLConnection to HttpResponse: status checks, error text and the body stream all
 * read from the same connection, and close disconnects it.
 */
package net.jalvovia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import android.util.Log;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class HttpUrlResponse implements HttpResponse {

    @NonNull
    private final HttpURLConnection connection;

    public HttpUrlResponse(@NonNull HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public void close() {
        connection.disconnect();
    }

    @Override
    public boolean isSuccessful() {
        try {
            // Integer division keeps the hundreds digit: 204 gives 2 (success) and 304 gives 3; an
            // IOException counts as failure.
            return connection.getResponseCode() / 100 == 2;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public @Nullable
    String getErrorMessage() {
        try {
            // The message holds the URL, the status code and the error body; an IOException yields
            // its own message instead.
            return isSuccessful()
                    ? null
                    : "Unable to fetch " + connection.getURL() + ". Failed with " + connection.getResponseCode() + "\n" + readErrorStream(connection);
        } catch (IOException e) {
            Log.d("HttpUrlResponse", "get error failed ", e);
            return e.getMessage();
        }
    }

    @Nullable
    @Override
    public String getContentType() {
        return connection.getContentType();
    }


    @NonNull
    @Override
    public InputStream openStream() throws IOException {
        // HttpURLConnection throws IOException here for error statuses, so check isSuccessful
        // first.
        return connection.getInputStream();
    }

    String readErrorStream(HttpURLConnection connection) throws IOException {
        InputStream errorStream = connection.getErrorStream();
        // No error body gives an empty string, so the message ends after the code and newline.
        if (errorStream == null) {
            return "";
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // Every line, including the last, ends with '\n'; errors while closing the reader
                // are ignored.
                sb.append(line).append('\n');
            }
        } finally {
            try {
                reader.close();
            } catch (Exception e) {

            }
        }
        return sb.toString();
    }
}

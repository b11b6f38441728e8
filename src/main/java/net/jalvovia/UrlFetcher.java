package net.jalvovia;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * Fetches a URL; the caller closes the returned response.
 */
public interface UrlFetcher {

    @NonNull
    HttpResponse fetch(@NonNull String url) throws IOException;
}

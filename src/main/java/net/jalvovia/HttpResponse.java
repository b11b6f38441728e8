/*
 * Contract for a closeable HTTP result: success flag, body stream, optional error message and
 * content type.
 */
package net.jalvovia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface HttpResponse extends Closeable {
    boolean isSuccessful();

    @NonNull
    InputStream openStream() throws IOException;

    @Nullable
    String getErrorMessage();

    @Nullable
    String getContentType();
}

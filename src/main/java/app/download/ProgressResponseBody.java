/*
 * A response body decorator that passes the length and media type through from the wrapped body.
 * It counts bytes as they are read and, after each read, gives the listener the running count and
 * the wrapped body's Content-Length.
 */
package app.download;

import androidx.annotation.NonNull;

import app.progress.ProgressCallback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    public final ResponseBody body;
    public final ProgressCallback listener;
    public BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody body, ProgressCallback listener) {
        this.body = body;
        this.listener = listener;
    }

    public final Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            //当前读取字节数
            public long bytesRead = 0L;

            @Override
            public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                long bytesReadRes = super.read(sink, byteCount);
                // The end of the stream (-1) adds nothing but still triggers one more update,
                // carrying the final count.
                bytesRead += bytesReadRes != -1 ? bytesReadRes : 0;
                if (listener != null) {
                    listener.onUpdate(bytesRead, body.contentLength());
                }
                return bytesReadRes;
            }
        };

    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @NonNull
    @Override
    public BufferedSource source() {
        // The source is built once and cached. Repeated source() or byteStream() calls therefore
        // share one counter, which keeps accumulating instead of restarting.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(body.source()));
        }
        return bufferedSource;
    }
}

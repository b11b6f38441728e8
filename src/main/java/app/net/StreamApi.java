/*
 * Streaming download endpoints that take a full URL; @Streaming lets the body be read as it
 * arrives rather than buffered whole.
 */
package app.net;


import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import io.reactivex.Observable;

public interface StreamApi {

    @Streaming
    @GET
    Observable<ResponseBody> downloadRange(@Header(value = "RANGE") String range, @Url String url);

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);
}

/*
 * Retrofit endpoint on the backup host that fetches a DomainConfig wrapped in BaseResponse.
 */
package app.net;

import com.drasavik.vidtubeapp.model.BaseResponse;
import com.drasavik.vidtubeapp.model.DomainConfig;


import retrofit2.http.GET;
import io.reactivex.Observable;

public interface DomainService {
    @GET("/domain/bak")
    Observable<BaseResponse<DomainConfig>> getBackupDomain();

}

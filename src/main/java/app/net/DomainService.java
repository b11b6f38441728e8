package app.net;

import com.drasavik.vidtubeapp.model.BaseResponse;
import com.drasavik.vidtubeapp.model.DomainConfig;

import reactive.Observable;

import retrofit2.http.GET;

/**
 * ApiClient builds this on backupApiUrl, not apiUrl.
 */
public interface DomainService {
    @GET("/domain/bak")
    Observable<BaseResponse<DomainConfig>> getBackupDomain();

}

/*
 * Declares the main API endpoints as Retrofit methods, each returning an RxJava Observable of a
 * BaseResponse wrapper that ResultCallback can unpack. The paths start with a slash, so Retrofit
 * resolves them against the host root of the base URL set in ApiClient.
 */
package app.net;

import com.drasavik.vidtubeapp.adc.bean.AdSpaceBean;
import com.drasavik.vidtubeapp.model.BaseResponse;
import com.drasavik.vidtubeapp.model.ConfigBean;
import com.drasavik.vidtubeapp.model.SearchKeywordInfo;
import com.drasavik.vidtubeapp.model.UpdateStrategy;
import com.drasavik.vidtubeapp.model.WebSiteBean;
import com.drasavik.vidtubeapp.net.body.FeedbackBody;
import com.drasavik.vidtubeapp.net.body.UploadFCMTokenRequestBody;


import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import io.reactivex.Observable;

/**
 * API接口定义
 */
public interface ApiService {

    @GET("/website/list")
    Observable<BaseResponse<List<WebSiteBean>>> getWebsites();

    @GET("/searchKeyword/list")
    Observable<BaseResponse<List<SearchKeywordInfo>>> getSearchKeywords();

    @GET("/updateManagement/check")
    Observable<BaseResponse<UpdateStrategy>> checkUpdate();

    /**
     * Both POST calls send their body object, serialised to JSON by the Gson converter.
     */
    @POST("/fcm/registryToken")
    Observable<BaseResponse<Object>> registerFcmToken(@Body UploadFCMTokenRequestBody body);

    @POST("/feedback/submit")
    Observable<BaseResponse<Object>> submitFeedback(@Body FeedbackBody body);

    @GET("/space/list")
    Observable<BaseResponse<List<AdSpaceBean>>> getAdSpaces();

    @GET("/config/client")
    Observable<BaseResponse<ConfigBean>> getClientConfig();
}

package api;

import androidx.annotation.NonNull;

import com.brarinex.base.MagCoreConfig;
import com.drasavik.vidtubeapp.adc.bean.AdSpaceBean;
import com.drasavik.vidtubeapp.model.BaseResponse;
import com.drasavik.vidtubeapp.model.ConfigBean;
import com.drasavik.vidtubeapp.model.DomainConfig;
import com.drasavik.vidtubeapp.model.SearchKeywordInfo;
import com.drasavik.vidtubeapp.model.UpdateStrategy;
import com.drasavik.vidtubeapp.model.WebSiteBean;
import com.drasavik.vidtubeapp.net.body.FeedbackBody;
import com.drasavik.vidtubeapp.net.body.UploadFCMTokenRequestBody;

import f2.k_2;

import app.net.ApiClient;
import app.net.ResultCallback;

import java.util.List;

/**
 * Every call goes through one of the two subscribe helpers, which decide the scheduler the
 * callback is observed on.
 */
public class ServerApi {

    public static void getUpdateStrategy(ResultCallback<UpdateStrategy> callback) {
        subscribeInBackground(ApiClient.getApiService().getUpdateStrategy(), callback);
    }

    public static void getAdSpaces(ResultCallback<List<AdSpaceBean>> callback) {
        subscribeOnUi(ApiClient.getApiService().getAdSpaces(), callback);
    }

    public static void getDomainConfig(ResultCallback<DomainConfig> callback) {
        // The domain config comes from ApiClient.getDomainService(), not from the main API service
        // used by the other calls.
        subscribeInBackground(ApiClient.getDomainService().getDomainConfig(), callback);
    }

    public static void getSearchKeywords(ResultCallback<List<SearchKeywordInfo>> callback) {
        subscribeOnUi(ApiClient.getApiService().getSearchKeywords(), callback);
    }

    public static void getConfig(ResultCallback<ConfigBean> callback) {
        subscribeInBackground(ApiClient.getApiService().getConfig(), callback);
    }
    public static void getWebSites(ResultCallback<List<WebSiteBean>> callback) {
        subscribeOnUi(ApiClient.getApiService().getWebSites(), callback);
    }


    /**
     * Work is subscribed on q2.a_2.b() and the callback is observed on h2.a_2.a().
     */
    public static <T> void subscribeOnUi(@NonNull k_2<BaseResponse<T>> observable,
                                         @NonNull ResultCallback<T> callback) {
        observable.subscribeOn(q2.a_2.b())
                .observeOn(h2.a_2.a())
                .subscribe(callback);
    }

    /**
     * The callback is observed on q2.a_2.b(), the same scheduler the work is subscribed on, never
     * on h2.a_2.a().
     */
    public static <T> void subscribeInBackground(@NonNull k_2<BaseResponse<T>> observable,
                                                 @NonNull ResultCallback<T> callback) {
        // Subscribes and observes on the same background scheduler
        observable.subscribeOn(q2.a_2.b())
                .observeOn(q2.a_2.b())
                .subscribe(callback);
    }

    public static void submitFeedback(String feedback, ResultCallback<Object> callback) {
        FeedbackBody feedbackBody = new FeedbackBody();
        feedbackBody.setFeedback(feedback);
        k_2<BaseResponse<Object>> observable = ApiClient.getApiService().submitFeedback(feedbackBody);
        subscribeOnUi(observable, callback);
    }

    /**
     * The callback comes first here, unlike submitFeedback. The device id is read from the shared
     * config at call time, not passed in.
     */
    public static void uploadFcmToken(ResultCallback<Object> callback, String token, String model) {
        new StringBuilder().append("token").append(token);
        UploadFCMTokenRequestBody requestBody = new UploadFCMTokenRequestBody();
        requestBody.setToken(token);
        requestBody.setModel(model);
        requestBody.setDeviceId(MagCoreConfig.deviceId);

        k_2<BaseResponse<Object>> observable = ApiClient.getApiService().uploadFcmToken(requestBody);
        subscribeOnUi(observable, callback);
    }
}

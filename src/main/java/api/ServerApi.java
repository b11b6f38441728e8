/*
 * Static entry points for the app's backend calls. Each method takes an Observable of BaseResponse
 * from ApiClient and hands it, with the caller's ResultCallback, to one of two subscribe helpers.
 * Both helpers run the request on Schedulers.io(); they differ only in the thread that runs the
 * callback. Nothing is returned, so results and errors reach the caller only through the callback,
 * which is subscribed directly as the observer of the wrapped response.
 */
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


import app.net.ApiClient;
import app.net.ResultCallback;

import java.util.List;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ServerApi {

    /**
     * Update strategy, domain config and client config deliver their callbacks on an io thread, so
     * those callbacks must not touch views directly.
     */
    public static void getUpdateStrategy(ResultCallback<UpdateStrategy> callback) {
        subscribeInBackground(ApiClient.getApiService().checkUpdate(), callback);
    }

    /**
     * Ad spaces, search keywords, websites, feedback and token upload deliver on the main thread,
     * so their callbacks may update UI.
     */
    public static void getAdSpaces(ResultCallback<List<AdSpaceBean>> callback) {
        subscribeOnUi(ApiClient.getApiService().getAdSpaces(), callback);
    }

    public static void getDomainConfig(ResultCallback<DomainConfig> callback) {
        // Goes through ApiClient's domain service, not the API service that every other call in
        // this class uses.
        subscribeInBackground(ApiClient.getDomainService().getBackupDomain(), callback);
    }

    public static void getSearchKeywords(ResultCallback<List<SearchKeywordInfo>> callback) {
        subscribeOnUi(ApiClient.getApiService().getSearchKeywords(), callback);
    }

    public static void getConfig(ResultCallback<ConfigBean> callback) {
        subscribeInBackground(ApiClient.getApiService().getClientConfig(), callback);
    }
    public static void getWebSites(ResultCallback<List<WebSiteBean>> callback) {
        subscribeOnUi(ApiClient.getApiService().getWebsites(), callback);
    }


    /**
     * Work is subscribed on Schedulers.io() and the callback is observed on AndroidSchedulers.mainThread().
     */
    public static <T> void subscribeOnUi(@NonNull Observable<BaseResponse<T>> observable,
                                         @NonNull ResultCallback<T> callback) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * The callback is observed on Schedulers.io(), the same scheduler the work is subscribed on, never
     * on AndroidSchedulers.mainThread().
     */
    public static <T> void subscribeInBackground(@NonNull Observable<BaseResponse<T>> observable,
                                                 @NonNull ResultCallback<T> callback) {
        // Subscribes and observes on the same background scheduler
        observable.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(callback);
    }

    public static void submitFeedback(String feedback, ResultCallback<Object> callback) {
        // The feedback text is the only field set on the body.
        FeedbackBody feedbackBody = new FeedbackBody();
        feedbackBody.setFeedback(feedback);
        Observable<BaseResponse<Object>> observable = ApiClient.getApiService().submitFeedback(feedbackBody);
        subscribeOnUi(observable, callback);
    }

    /**
     * Unlike submitFeedback, the callback comes first here, so callers must keep this argument
     * order.
     */
    public static void uploadFcmToken(ResultCallback<Object> callback, String token, String model) {
        new StringBuilder().append("token").append(token);
        UploadFCMTokenRequestBody requestBody = new UploadFCMTokenRequestBody();
        requestBody.setToken(token);
        requestBody.setModel(model);
        // The device id is read from MagCoreConfig at call time, not passed in by the caller.
        requestBody.setDeviceId(MagCoreConfig.deviceId);

        Observable<BaseResponse<Object>> observable = ApiClient.getApiService().registerFcmToken(requestBody);
        subscribeOnUi(observable, callback);
    }
}

/*
 * Builds and caches the Retrofit service proxies for the main and backup API hosts. getApiService
 * and getDomainService each create their proxy once, using double-checked locking on the class.
 * Each proxy gets a fresh OkHttpClient with 10-second timeouts and a Retrofit instance that uses
 * Gson conversion and RxJava 2 call adapters. Base URLs come from ServerConfig, which is
 * initialised on demand if its URL is still empty.
 */
package app.net;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import net.CommonParamsInterceptor;
import net.ServerErrorInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * volatile so that the double-checked locking in the getters hands other threads a fully built
     * proxy.
     */
    public static volatile ApiService apiService;
    public static volatile DomainService domainService;

    public static OkHttpClient createHttpClient(int readTimeout, int writeTimeout, int connectTimeout) {
        // Interceptors run in the order added: common parameters, then server error handling, then
        // BASIC logging of the request and response lines.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()//构建HttpClient
                .retryOnConnectionFailure(true)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .addInterceptor(new CommonParamsInterceptor())
                .addInterceptor(new ServerErrorInterceptor());
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> logMessage(message));
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        builder.addInterceptor(interceptor);
        OkHttpClient okClient = builder.build();//构建OkHttpClient工具
        return okClient;
    }

    public static ApiService getApiService() {
        if (apiService == null) {
            synchronized (ApiClient.class) {
                if (apiService == null) {
                    // The proxy keeps the base URL read at this moment, so a later environment
                    // change in ServerConfig does not affect an already cached service.
                    apiService = createApiRetrofit().create(ApiService.class);
                }
            }
        }
        return apiService;
    }

    public static DomainService getDomainService() {
        if (domainService == null) {
            synchronized (ApiClient.class) {
                if (domainService == null) {
                    domainService = createBackupRetrofit().create(DomainService.class);
                }
            }
        }
        return domainService;
    }

    public static void logMessage(String message) {
        if (TextUtils.isEmpty(message)) return;
    }

    public static Retrofit createApiRetrofit() {
        OkHttpClient httpClient = ApiClient.createHttpClient(10, 10, 10);
        // Lets the service be built before anyone calls ServerConfig.init explicitly.
        if (TextUtils.isEmpty(ServerConfig.apiUrl)) {
            ServerConfig.init();
        }
        return createRetrofit(httpClient, ServerConfig.apiUrl);
    }

    public static Retrofit createBackupRetrofit() {
        OkHttpClient httpClient = ApiClient.createHttpClient(10, 10, 10);
        if (TextUtils.isEmpty(ServerConfig.backupApiUrl)) {
            ServerConfig.init();
        }
        return createRetrofit(httpClient, ServerConfig.backupApiUrl);
    }

    public static Retrofit createRetrofit(OkHttpClient httpClient, String baseUrl) {
        return new Retrofit//构建Retrofit框架
                .Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient)
                .build();
    }
}

/*
 * OkHttp interceptor that attaches a set of client parameters to each request. When
 * ServerConfig.environment is non-zero, it also prefixes the path with "/api". intercept decides
 * where the parameters go. Form and multipart bodies are rebuilt with the parameters placed before
 * the original fields. Requests with no body, or with any other body type, get them as URL query
 * parameters and keep their body unchanged.
 */
package net;

import com.brarinex.base.MagCoreConfig;
import com.brarinex.base.util.NetworkUtil;
import com.drasavik.vidtubeapp.util.AppUtils;

import app.core.FirstLaunchTracker;
import app.net.ServerConfig;
import settings.PlayerSettings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CommonParamsInterceptor implements Interceptor {
    /**
     * A fresh map is built on every call, so each request gets a new reqId, and fl and tsfl are
     * read at that moment. The version code is a fixed constant. HashMap iteration order is
     * unspecified, so the order of the parameters may vary.
     */
    public static Map<String, String> commonParams() {
        Map<String, String> m = new HashMap<>();
        m.put("reqId", UUID.randomUUID().toString());
        m.put("deviceId", MagCoreConfig.deviceId);
        m.put("curClientVersionCode", String.valueOf(305));
        m.put("netType", NetworkUtil.getNetworkType());
        m.put("channel", AppUtils.getChannel());
        m.put("gaid", MagCoreConfig.gaid);
        m.put("fl", String.valueOf(PlayerSettings.firstLaunch));
        m.put("tsfl", String.valueOf(FirstLaunchTracker.secondsSinceFirstLaunch()));
        return m;
    }

    public final FormBody addCommonToForm(FormBody formBody, HttpUrl httpUrl) {
        FormBody.Builder builder = new FormBody.Builder();
        httpUrl.encodedPath();
        for (Map.Entry<String, String> entry : commonParams().entrySet()) {
            // Null keys or values are sent as empty strings, and the common fields always come
            // before the original ones.
            builder.add(entry.getKey() == null ? "" : entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        int i = 0;
        while (i < formBody.size()) {
            // addEncoded copies the original fields as already encoded, so "a%20b" stays as it is
            // rather than being encoded twice. An original field with the same name as a common
            // one is kept alongside it.
            builder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i));
            i++;
        }
        return builder.build();
    }

    public final MultipartBody addCommonToMultipart(MultipartBody multipartBody, HttpUrl httpUrl) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // The rebuilt body is always FORM type and uses the new builder's own boundary, whatever
        // the original's type and boundary were.
        builder.setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : commonParams().entrySet()) {
            builder.addFormDataPart(entry.getKey() == null ? "" : entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        int i = 0;
        while (i < multipartBody.size()) {
            // Original parts are copied whole, including their headers.
            builder.addPart(multipartBody.part(i));
            i++;
        }
        return builder.build();
    }

    public final Request buildCommonRequest(Chain chain) {
        Request request = chain.request();
        HttpUrl httpUrlUrl = request.url();
        String encodedPath = httpUrlUrl.encodedPath();
        Map<String, String> mapCommonParams = commonParams();
        // Scheme and host are set to their existing values; newBuilder keeps the port and any
        // existing query.
        HttpUrl.Builder builderNewBuilder = httpUrlUrl.newBuilder().scheme(httpUrlUrl.scheme()).host(httpUrlUrl.host());
        if (ServerConfig.environment != 0) {
            // For example, "/v1/config" becomes "/api/v1/config".
            builderNewBuilder.encodedPath("/api" + encodedPath);
        }
        for (Map.Entry<String, String> entry : mapCommonParams.entrySet()) {
            // Common parameters are appended after any query the URL already has.
            builderNewBuilder.addQueryParameter(entry.getKey() == null ? "" : entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // The original method and body are carried over unchanged.
        return request.newBuilder()
                .method(request.method(), request.body())
                .url(builderNewBuilder.build())
                .build();
    }

    @Override // okhttp3.Interceptor
    public Response intercept(Chain chain) throws IOException {
        RequestBody requestBodyAddCommonToForm;
        Request request = chain.request();
        RequestBody requestBodyBody = request.body();
        // Requests with no body take the query-parameter path.
        if (requestBodyBody == null) {
            return chain.proceed(buildCommonRequest(chain));
        }
        if (requestBodyBody instanceof FormBody) {
            requestBodyAddCommonToForm = addCommonToForm((FormBody) requestBodyBody, request.url());
        } else if (requestBodyBody instanceof MultipartBody) {
            requestBodyAddCommonToForm = addCommonToMultipart((MultipartBody) requestBodyBody, request.url());
        } else {
            // Any other body type, such as a raw JSON body, yields null here and falls through to
            // the query-parameter path.
            requestBodyAddCommonToForm = null;
        }
        if (requestBodyAddCommonToForm != null) {
            // When the body carries the parameters, the URL query stays as it was, and the "/api"
            // prefix is applied to the path as in buildCommonRequest.
            HttpUrl.Builder urlBuilder = request.url().newBuilder();
            if (ServerConfig.environment != 0) {
                // The same prefix rule as buildCommonRequest is applied, so both paths build
                // identical URLs.
                urlBuilder.encodedPath("/api" + request.url().encodedPath());
            }
            Request.Builder builderMethod = request.newBuilder()
                    .url(urlBuilder.build())
                    .method(request.method(), requestBodyAddCommonToForm);
            return chain.proceed(builderMethod.build());
        }
        // The original body is sent unchanged; only the URL gains the parameters.
        return chain.proceed(buildCommonRequest(chain));
    }
}

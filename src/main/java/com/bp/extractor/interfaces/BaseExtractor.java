/*
 * Abstract base for media extractors that keeps a base URL and, on first construction, builds one
 * OkHttp client shared by every subclass, with 30-second connect and read timeouts, redirects
 * followed and no retry on connection failure.
 */
package com.bp.extractor.interfaces;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public abstract class BaseExtractor implements MediaExtractor {

    public static OkHttpClient httpClient;

    public String baseUrl;

    public BaseExtractor(String baseUrl) {
        this.baseUrl = baseUrl;
        initHttpClient();
    }

    /**
     * Runs from the constructor; the client is built only while the static field is still null,
     * and later calls keep the existing instance.
     */
    public final void initHttpClient() {
        if (httpClient == null) {
            synchronized (BaseExtractor.class) {
                if (httpClient == null) {
                    httpClient = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(false)
                            .followRedirects(true)
                            .build();
                }
            }
        }
    }
}

/*
 * Reads the Google Play install referrer and records whether the install came from a preload
 * campaign as an analytics super property. fetchInstallReferrer does nothing unless the build
 * channel is googleplay. Otherwise it connects a referrer client, and after a successful setup it
 * moves to an IO thread to read the referrer, which flows through handleReferrer to
 * trackReferrerSource. The client connection is ended on a failed setup and again after the read,
 * whether or not the read succeeded.
 */
package com.drasavik.vidtubeapp.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.drasavik.vidtubeapp.adc.AdcManager;
import stats.ThinkingAnalytics;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class InstallReferrerHelper {

    /**
     * Forwards to trackReferrerSource, so a referrer obtained elsewhere can take the same path.
     */
    public static void handleReferrer(String referrer) {
        trackReferrerSource(referrer);
    }

    public static void fetchInstallReferrer(Context context) {

        if (!TextUtils.equals(AppUtils.getChannel(), "googleplay")) {
            return;
        }
        // 创建 InstallReferrerClient 实例
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();

        // 连接到 Install Referrer 客户端
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // A failed setup ends the connection at once and tracks nothing, so the super
                // property keeps whatever value it already had.
                if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
                    client.endConnection();
                } else {
                    // 连接成功，可以获取 referrer 数据
                    Observable.just("").observeOn(Schedulers.io()).observeOn(Schedulers.io())
                            .subscribe(new Observer<String>() {

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onError(Throwable ignored) {

                                }

                                @Override
                                public void onNext(String string) {
                                    // Any exception while reading the referrer is dropped and no
                                    // super property is set, but the connection is still ended in
                                    // finally.
                                    try {
                                        ReferrerDetails response = client.getInstallReferrer();
                                        String referrer = response.getInstallReferrer();
                                        handleReferrer(referrer);
                                    } catch (Exception ignored) {
                                    } finally {
                                        client.endConnection();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }

            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // 与 Play Install Referrer 服务断开连接
            }
        });


    }

    /**
     * Labels the install pai only when the referrer contains both utm_source=play-auto-installs
     * and utm_medium=preload. A null or any other referrer is labelled organic; for example,
     * "utm_source=google-play&utm_medium=organic" gives organic.
     */
    public static void trackReferrerSource(String installReferrer) {
        boolean isFromPAISource = installReferrer != null &&
                installReferrer.contains("utm_source=play-auto-installs") &&
                installReferrer.contains("utm_medium=preload");

        ThinkingAnalytics.getInstance().setSuperProperty("ad_network_name",
                isFromPAISource ? "pai" : "organic");

        int logLevel = AdcManager.logLevel;
        new StringBuilder().append("installReferrer = ").append(installReferrer)
                .append(", isFromPAISource = ").append(isFromPAISource);
    }
}

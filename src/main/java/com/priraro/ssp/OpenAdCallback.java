package com.priraro.ssp;

import com.priraro.ssp.process.AdCallback;
import com.priraro.ssp.request.AdResponse;

import java.util.HashMap;

/**
 * 对于每次触发的回调
 */
public abstract class OpenAdCallback implements AdCallback {
    /**
     * 广告加载成功时回调
     */
    @Override
    public void onSuccess(AdResponse result) {
    }

    /**
     * 广告加载失败时回调
     */
    @Override
    public void onFail() {
    }

    /**
     * 广告成功显示时回调
     */
    public void onAdShow(HashMap<String, Object> eventInfo) {
    }

    /**
     * 广告显示失败时回调
     */
    public void onAdShowFailed(HashMap<String, Object> eventInfo) {
    }

    /**
     * 广告被关闭时回调
     */
    public void onAdClosed(HashMap<String, Object> eventInfo) {
    }

    /**
     * 广告被点击时的回调
     */
    public void onAdClicked(HashMap<String, Object> eventInfo) {
    }
}

/*
 * Keeps the last BannerSize stored for each placement id in a static, unsynchronized HashMap;
 * getSize returns null for any id never stored.
 */
package com.priraro.ssp.util;

import com.priraro.ssp.request.BannerSize;

import java.util.HashMap;
import java.util.Map;

/**
 * Banner广告加载时的尺寸缓存表
 */
public class BannerSizeCache {

    private static final Map<String,BannerSize> bannerSizes = new HashMap<>();

    public static BannerSize getSize(String placementId){
        return bannerSizes.get(placementId);
    }

    public static void putSize(String placementId,BannerSize size){
        bannerSizes.put(placementId,size);
    }
}

/*
 * Holds loaded ads in memory, grouped under keys built from ad source, ad type, placement,
 * fallback and space size, so a later request can use an ad without loading it again. Caching code
 * stores ads with putInCache. Lookups such as getCacheResultByCount walk a space's placements in
 * order, collect fresh ads, and purge and destroy expired ones. A caller takes an ad out with
 * removeFromCache once it is used. Banner entries can be cleared as a group. All methods that
 * touch the map are synchronized on the single instance, so a lookup and an insert never
 * interleave on the same list.
 */
package com.priraro.ssp;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.platform.go.adsense.AdSenseNativeAd;
import com.priraro.ssp.process.AdCacheResult;
import com.priraro.ssp.process.AdCachingProcess;
import com.priraro.ssp.request.BannerSize;
import com.priraro.ssp.util.AppAdUtils;
import com.priraro.ssp.util.BannerSizeCache;
import com.priraro.ssp.util.SystemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdCacheManager {
    private static final class InstanceHolder {
        /**
         * Built on the first getInstance call, because the JVM initializes the holder class lazily
         * and only once.
         */
        private static final AdCacheManager INSTANCE = new AdCacheManager();
    }

    public static AdCacheManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @NonNull
    public synchronized AdCacheResult getCacheResult(String adSpaceId) {
        // Uses an ads count of 2, the same count startAdCachingWithCallback caches with, so both
        // build the same placement list.
        return getCacheResultByCount(adSpaceId, 2);
    }

    private AdCacheManager() {
    }


    /**
     * Limit per cache key, not overall. putInCache drops index 0 when a list already holds 10, so
     * adding an eleventh ad leaves 10, with the oldest gone.
     */
    private final int maxCacheSize = 10;

    //按缓存键存放的广告列表
    private final Map<String, ArrayList<UniformAd>> adsByKey = new ConcurrentHashMap<>();

    /**
     * buildCacheKey starts a key with the ad source, an underscore and the ad type. Source IS with
     * type banner therefore gives a key beginning IS_banner_, which these prefixes match.
     */
    private final List<String> bannerCachePrefixes = Arrays.asList("IS_banner", "UT_banner");

    private boolean isBannerKey(String key) {
        for (String prefix : bannerCachePrefixes) {
            if (key.startsWith(prefix)) return true;
        }
        return false;
    }


    @NonNull
    public synchronized AdCacheResult getCacheResultByCount(String adSpaceId, int adsCount) {
        // Returns an empty result, never null, when the cache is empty, the space id is unknown,
        // or no placement has a cached ad.
        AdCacheResult adCacheResult = null;
        if (!adsByKey.isEmpty()) {
            AdGroupConfig adSpace = MediationManager.getInstance().getSpaces().get(adSpaceId);
            if (adSpace != null) {
                // Only the placements returned for this count are searched, so ads cached under
                // other placements of the same space are not seen.
                List<AdSourceConfig> adSourceList = AdCachingProcess.getPlacements(adSpace, adsCount);
                adCacheResult = collectCachedAds(adSpace, adSourceList, false);
            }
        }
        if (adCacheResult == null) {
            adCacheResult = new AdCacheResult();
        }
        return adCacheResult;
    }

    @Nullable
    public synchronized AdCacheResult collectCachedAds(AdGroupConfig adSpace, List<AdSourceConfig> adSourceList, boolean isJustGetTop1Cache) {
        AdCacheResult adCacheResult = null;
        if (adSourceList != null && !adSourceList.isEmpty()) {
            List<UniformAd> uniformAdCollection = new ArrayList<>();
            for (AdSourceConfig adSourceConfig : adSourceList) {
                if (isJustGetTop1Cache && uniformAdCollection.size() > 0) {
                    break;
                }
                String mediationAdType = adSpace.getAdType(adSourceConfig);
                // The key must be built exactly as putInCache built it, or the stored list is not
                // found.
                String adUniqueKey = buildCacheKey(mediationAdType, adSpace, adSourceConfig);
                ArrayList<UniformAd> adsOfType = adsByKey.get(adUniqueKey);
                if (adsOfType != null && !adsOfType.isEmpty()) {
                    if (adCacheResult == null) {
                        adCacheResult = new AdCacheResult();
                    }
                    Iterator<UniformAd> iterator = adsOfType.iterator();
                    while (iterator.hasNext()) {
                        UniformAd ad = iterator.next();
                        if (ad.isFresh()) { // 检查广告是否过期 true=未过期
                            uniformAdCollection.add(ad);
                            // The same growing list object is handed over each time, so the result
                            // ends up holding every fresh ad collected.
                            adCacheResult.setUniformAdList(uniformAdCollection);
                        } else {
                            // Code 2 is set whenever any expired ad is met, even if fresh ads are
                            // also returned.
                            adCacheResult.setCode(2);
                            new StringBuilder().append("getAdCacheResult:: the ad in cache is expired !! AdSpaceID = ").append(adSpace.getSpaceId())
                                    .append(", AdSpaceName = ").append(adSpace.getSpaceName())
                                    .append(", adSource = ").append(adSourceConfig.getAdSource())
                                    .append(", cached ad placementId = ").append(adSourceConfig.getPlacementId());
                            // Removing through the iterator is what allows the list to shrink
                            // while it is being walked.
                            iterator.remove();
                            MagnetCore.getInstance().destroyUniformAd(ad);
                        }
                        if (isJustGetTop1Cache && uniformAdCollection.size() > 0) {
                            break;
                        }
                    }
                }
            }
            if (uniformAdCollection.size() > 0) {
                // The collection is non-empty only if a result object was created, so
                // adCacheResult is not null here.
                adCacheResult.setHasAdCache(true);
            }
        }

        return adCacheResult;
    }

    /**
     * Takes the first GO-AdSense source in list order and returns true only if a matching view
     * already sits in the current ad activity's container. For format 4 the view is matched by the
     * source's width and height, defaulting to 320 by 50 when a value is zero or negative. Other
     * formats search with 0 by 0.
     */
    public boolean canShowAdsenseBanner(AdGroupConfig adSpace, List<AdSourceConfig> sortedList) {
        AdSourceConfig adSourceConfig = null;

        AdSourceConfig adSenseTop1 = null;
        for (AdSourceConfig adSourceConfig2 : sortedList) {
            if ("GO-AdSense".equals(adSourceConfig2.getAdSource())) {
                adSenseTop1 = adSourceConfig2;
                break;
            }
        }

        if (adSenseTop1 != null) {
            adSourceConfig = adSenseTop1;
        }
        boolean isShownAdsense = false;
        if (adSourceConfig != null) {
            ViewGroup container = SystemUtils.getAdContainer(AppAdUtils.getInstance().getAdActivity());
            if ((adSpace.getFormat() == 4 ?
                    SystemUtils.findAdView(container, adSourceConfig.getAdWidth() > 0 ? adSourceConfig.getAdWidth() : 320, adSourceConfig.getAdHeight() > 0 ? adSourceConfig.getAdHeight() : 50) :
                    SystemUtils.findAdView(container, 0, 0)) != null) {
                isShownAdsense = true;
            }
        }
        return isShownAdsense;
    }


    /**
     * 删除广告缓存中的已用广告
     *
     * @param uniformAd 要移除的广告
     */
    public synchronized void removeFromCache(AdGroupConfig adSpace, UniformAd uniformAd) {
        if (uniformAd != null) {
            AdSourceConfig adSourceConfig = uniformAd.getPlacement();
            String mediationAdType = adSpace.getAdType(adSourceConfig);
            String adUniqueKey = buildCacheKey(mediationAdType, adSpace, adSourceConfig);
            List<UniformAd> list = adsByKey.get(adUniqueKey);
            if (list != null && !list.isEmpty()) {
                list.remove(uniformAd);
            }
        }
    }

    /**
     * 将获取到的广告添加到广告缓存中，达到缓存上限时先移除最早的广告
     */
    public synchronized void putInCache(String adsType, AdSourceConfig adSourceConfig, UniformAd uniformAd) {
        // An AdSense native ad whose activity is still available is shown at once and never
        // stored.
        if (uniformAd instanceof AdSenseNativeAd) {
            AdSenseNativeAd adsenseAd = (AdSenseNativeAd) uniformAd;
            if (adsenseAd.isActivityAvailable()) {
                adsenseAd.showView(false);
                return;
            }
        }
        // The key uses the space config carried by the ad itself, not a space passed in by the
        // caller.
        String adUniqueKey = buildCacheKey(adsType, uniformAd.getPlacementConfig(), adSourceConfig);
        ArrayList<UniformAd> adsOfType = adsByKey.get(adUniqueKey);
        if (adsOfType == null) {
            adsOfType = new ArrayList<>();
            adsByKey.put(adUniqueKey, adsOfType);
        }
        if (adsOfType.size() >= maxCacheSize) {
            // Evicting before the add keeps each list at no more than maxCacheSize.
            adsOfType.remove(0);
        }
        if (uniformAd.getPlacementConfig() != null && uniformAd.getPlacement() != null) {
            new StringBuilder().append("AdCache::put::SpaceID = ").append(uniformAd.getPlacementConfig().getSpaceId())
                    .append(", AdSpaceName = ").append(uniformAd.getPlacementConfig().getSpaceName())
                    .append(", placementID = ").append(uniformAd.getPlacement().getPlacementId());
        }
        adsOfType.add(uniformAd);
    }

    /**
     * 清除横幅广告的缓存
     */
    public synchronized void clearBannerCache() {
        // Destroys and drops every list whose key has a banner prefix; entries for other keys are
        // left as they are.
        if (adsByKey.isEmpty()) return;

        Iterator<Map.Entry<String, ArrayList<UniformAd>>> it = adsByKey.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ArrayList<UniformAd>> e = it.next();
            if (e == null || TextUtils.isEmpty(e.getKey()) || !isBannerKey(e.getKey())) continue;

            ArrayList<UniformAd> ads = e.getValue();
            if (ads != null && !ads.isEmpty()) {
                // Each ad is destroyed before its entry is removed, because after removal nothing
                // here still references it.
                for (UniformAd ad : ads) ad.onDestroy();  // 先释放ad资源
                new StringBuilder().append("移除使用首页MainActivity Context拉取的广告缓存").append(", removed cache ads = ").append(ads);
            }
            // Removing through the entry-set iterator is supported by ConcurrentHashMap while
            // iterating.
            it.remove();
        }
    }

    /**
     * Builds source_type_placement_fallback, then appends a suffix by space format. Format 1 adds
     * _ and the space size. Format 4 with banner size type 2 to 5 adds _ plus width x max height
     * from BannerSizeCache, for example _320x50, but only when a size is cached for the space.
     * Because that size is read at call time, a change between put and lookup produces a different
     * key.
     */
    private String buildCacheKey(String adsType, AdGroupConfig adSpaceConfig, AdSourceConfig adSourceConfig) {
        final StringBuilder builder = new StringBuilder();
        builder.append(adSourceConfig.getAdSource()).append("_");
        builder.append(adsType).append("_");
        builder.append(adSourceConfig.getPlacementId());
        builder.append("_");
        builder.append(adSourceConfig.getFallback());
        int format = adSpaceConfig.getFormat();
        if (format == 1) {
            builder.append("_");
            builder.append(adSpaceConfig.getSize());
        } else if (format == 4) {
            int bannerType = adSourceConfig.getBannerSize();
            if (bannerType == 3 || bannerType == 2 || bannerType == 4 || bannerType == 5) {
                BannerSize bannerSize = BannerSizeCache.getSize(adSpaceConfig.getSpaceId());
                if (bannerSize != null) {
                    builder.append("_");
                    builder.append(bannerSize.getWidth()).append("x").append(bannerSize.getMaxHeight());
                }
            }
        }
        return builder.toString();
    }
}

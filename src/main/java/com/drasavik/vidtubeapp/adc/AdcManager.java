package com.drasavik.vidtubeapp.adc;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drasavik.vidtubeapp.adc.bean.AdSpaceBean;
import com.drasavik.vidtubeapp.util.PrefsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AD Controller 广告配置管理器
 * 拿到广告列表后只保存 type 为 MG 的广告源，并缓存到本地。
 */
public class AdcManager {
    // 默认配置标记
    public static final int DEFAULT_FLAG = 0;
    // 日志级别，仅供日志输出读取
    public static int logLevel;

    // 单例获取实例
    public static AdcManager getInstance() {
        return AdcManagerHolder.getInstance();
    }

    // 单例实现类，保证 AdcManager 只初始化一次
    public static final class AdcManagerHolder {
        public static final AdcManager INSTANCE = new AdcManager();
        public static AdcManager getInstance() {
            return INSTANCE;
        }
    }

    public final int maxLoadCount = 5;

    // 广告空间配置集合
    public Map<String, AdSpace> spaces;

    // 开机广告请求轴点
    public List<Integer> startupRanks;

    /**
     * 判断广告基础开关是否开启
     */
    public static boolean isAdEnabled() {
        return false;
    }

    private AdcManager() {
        spaces = new HashMap<>();
    }

    /**
     * 刷新 rank 数据
     */
    public final void refreshRanks() {
        // Only the interval ranks are sorted; the startup ranks keep their stored order.
        AdSpace intervalSpace = spaces.get("vt-interval");
        if (intervalSpace != null) {
            intervalSpace.sortRanks();
        }
        AdSpace startupSpace = spaces.get("vt-startup");
        // This is the strategy's own list object, not a copy. If the startup space is missing,
        // the ranks are cleared.
        startupRanks = startupSpace != null ? startupSpace.getRequestRank() : null;
    }

    /**
     * 获取广告空间配置
     */
    public AdSpace getSpace(String spaceName) {
        return spaces.get(spaceName);
    }

    /**
     * 根据广告单元ID查找对应的广告空间名称
     */
    public String findSpaceNameByAdUnit(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) return null;
        for (Map.Entry<String, AdSpace> entry : spaces.entrySet()) {
            // This is a substring match, so the stored unit ID only has to contain the given one.
            // The first hit in HashMap iteration order wins.
            if (entry.getValue().getAdUnitId().contains(adUnitId)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * 获取开机广告时间轴点
     */
    public List<Integer> getStartupRanks() {
        return startupRanks;
    }

    /**
     * 加载配置
     */
    public void loadConfig() {
        String mgSpacesJson = PrefsUtils.getString2("ad_space_config", null);
        // When nothing is saved, the in-memory map stays as it was.
        if (TextUtils.isEmpty(mgSpacesJson)) return;
        // Replaces the whole map, dropping any spaces held before.
        spaces = new Gson().fromJson(mgSpacesJson, new TypeToken<HashMap<String, AdSpace>>(){}.getType());
        refreshRanks();
    }

    /**
     * 检查指定广告空间在给定第几次加载时是否允许继续请求
     */
    public boolean isOutsideRequestRank(String spaceName, int nthLoad) {
        AdSpace space = spaces.get(spaceName);
        List<Integer> rank = space != null ? space.getRequestRank() : null;
        // True when the load's number is not in the rank list, where callers request no ad. No
        // space, no strategy or an empty list puts every load outside. With ranks [2, 4], load 2
        // is a request rank and load 3 is outside.
        return rank == null || rank.isEmpty() || !rank.contains(nthLoad);
    }

    /**
     * 更新广告空间配置
     */
    public void updateSpaces(List<AdSpaceBean> adSpaces) {
        // The map is cleared first, so a null or empty list drops every space, both in memory and
        // in prefs.
        spaces.clear();
        if (adSpaces == null || adSpaces.isEmpty()) {
            startupRanks = null;
            PrefsUtils.remove("ad_space_config");
            return;
        }
    
        for (AdSpaceBean adSpace : adSpaces) {
            if (adSpace == null) continue;
    
            List<AdSpaceBean.AdSource> adSources = adSpace.getAdSources();
            if (adSources == null || adSources.isEmpty()) continue;
    
            // 只查找第一个 type="MG"
            for (AdSpaceBean.AdSource source : adSources) {
                // Only the first source with type "MG" is kept. A space without one is left out. A
                // repeated space name overwrites the earlier entry.
                if (TextUtils.equals(source.getType(), "MG")) {
                    AdSpace space = new AdSpace();
                    space.setSpaceId(adSpace.getSpaceId());
                    space.setSpaceName(adSpace.getSpaceName());
                    space.setStrategy(adSpace.getStrategy());
    
                    space.setAdUnitId(source.getAdUnitId());
                    spaces.put(adSpace.getSpaceName(), space);
                    break; // 找到 MG 后跳出
                }
            }
        }
    
        // Sorting happens before serializing, so the saved JSON holds the interval ranks in
        // ascending order.
        refreshRanks();

        String json = new Gson().toJson(spaces);
        PrefsUtils.putString("ad_space_config", json);
    }
}

package com.priraro.ssp;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brarinex.base.MagCoreConfig;
import com.brarinex.base.util.PreferencesHelper;
import com.google.gson.Gson;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.taichi.LtvThresholds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The mediation config: ad spaces with their sources, the H5 render URL and the LTV thresholds.
 * It is fetched from the config server (see setConfigUrl) and the last good copy is kept in
 * preferences. Format: {"h5RenderAdUrl": "...", "taichi": {"adLTVOneDayTop10Percent": "..", ...},
 * "spaces": [AdGroupConfig fields with "sources": [AdSourceConfig fields]]}.
 */
public class MediationManager {
    private static final String PREF_CONFIG = "magnet_mediation_config";
    /**
     * Placeholder host; the app or the test set the real one.
     */
    private static volatile String configUrl = "https://mediation.adserver.example/config";

    private static final class InstanceHolder {
        private static final MediationManager INSTANCE = new MediationManager();
    }

    public static MediationManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static void setConfigUrl(String url) {
        configUrl = url;
    }

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private volatile Map<String, AdGroupConfig> spaces = Collections.emptyMap();
    private volatile LtvThresholds taichiConfig;
    private volatile String h5RenderAdUrl;
    private volatile boolean configLoaded;

    private MediationManager() {
    }

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    /**
     * Never null; empty until a config is loaded.
     */
    @NonNull
    public Map<String, AdGroupConfig> getSpaces() {
        return spaces;
    }

    @Nullable
    public AdGroupConfig getGroupConfig(String spaceId) {
        return spaceId == null ? null : spaces.get(spaceId);
    }

    public LtvThresholds getTaichiConfig() {
        return taichiConfig;
    }

    public String getH5RenderAdUrl() {
        return h5RenderAdUrl;
    }

    /**
     * Applies the copy saved by the last successful fetch, if any.
     */
    public void loadCachedConfig() {
        String json = PreferencesHelper.getString(PREF_CONFIG, null);
        if (!TextUtils.isEmpty(json)) {
            applyConfig(json);
        }
    }

    /**
     * Fetches the config and reports once: success when a fresh config was applied, otherwise
     * failure with a reason (a cached config then stays in use).
     */
    public void init(@Nullable final OnInitializationListener listener) {
        HttpUrl url = HttpUrl.parse(configUrl);
        if (url == null) {
            notifyInit(listener, false, "invalid config url");
            return;
        }
        HttpUrl.Builder builder = url.newBuilder();
        if (!TextUtils.isEmpty(MagCoreConfig.appID)) {
            builder.addQueryParameter("appId", MagCoreConfig.appID);
        }
        client.newCall(new Request.Builder().url(builder.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                notifyInit(listener, false, e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String body;
                try {
                    body = response.body() != null ? response.body().string() : null;
                } catch (IOException e) {
                    response.close();
                    notifyInit(listener, false, e.getMessage());
                    return;
                }
                response.close();
                if (response.isSuccessful() && applyConfig(body)) {
                    PreferencesHelper.putString(PREF_CONFIG, body);
                    notifyInit(listener, true, null);
                } else {
                    notifyInit(listener, false, "config request failed: " + response.code());
                }
            }
        });
    }

    private static void notifyInit(OnInitializationListener listener, boolean success, String message) {
        if (listener != null) {
            listener.onInitialized(success, message);
        }
    }

    /**
     * Returns false, keeping the current config, when the text is not a config object.
     */
    private boolean applyConfig(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JSONObject root = new JSONObject(json);
            Map<String, AdGroupConfig> map = new HashMap<>();
            JSONArray array = root.optJSONArray("spaces");
            Gson gson = new Gson();
            for (int i = 0; array != null && i < array.length(); i++) {
                AdGroupConfig space = gson.fromJson(array.getJSONObject(i).toString(), AdGroupConfig.class);
                if (space != null && space.getSpaceId() != null) {
                    map.put(space.getSpaceId(), space);
                }
            }
            taichiConfig = LtvThresholds.fromJson(root.optJSONObject("taichi"));
            h5RenderAdUrl = root.optString("h5RenderAdUrl");
            spaces = Collections.unmodifiableMap(map);
            configLoaded = true;
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

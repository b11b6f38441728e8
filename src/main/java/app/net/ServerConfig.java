/*
 * Holds the base URLs for the API, the backup API, the website and the source host, chosen by an
 * environment code that is persisted under "api_key". init resolves the code and applyEnvironment
 * fills in the URLs, so the fields stay null until one of them runs.
 */
package app.net;

import android.text.TextUtils;

import com.drasavik.vidtubeapp.util.PrefsUtils;

import config.AdConfig2;

/**
 * 服务器配置，支持正式、测试、开发环境切换
 */
public class ServerConfig {
    public static final int RELEASE = 0;
    public static final int TEST = 1;
    public static final int DEV = 2;
    public static int environment;
    public static String apiUrl;
    public static String backupApiUrl;
    public static String webUrl;
    public static String sourceUrl;
    public static String buildType;

    public static void init() {
        int env = PrefsUtils.getInt2("api_key", -1);
        buildType = "release";
        // buildType is set to "release" just above, so init always applies RELEASE and the stored
        // value is overridden.
        if (buildType.equals("release")) {
            env = RELEASE;
        } else if (env == -1) {
            env = TEST;
        }
        applyEnvironment(env);
    }

    public static void setEnvironment(int env) {
        AdConfig2.getInstance().setApiEnvironment(env);
        applyEnvironment(env);
    }

    public static void applyEnvironment(int env) {
        environment = env;
        PrefsUtils.putInt("api_key", environment);
        // Codes other than 0, 1 or 2 leave the URLs as they were.
        if (environment == RELEASE) {
            backupApiUrl = "https://api.fallback-host.example/";
            apiUrl = "https://api.service-one.example/";//正式地址
            webUrl = "https://www.service-one.example/";
            sourceUrl = "https://source.service-one.example/";
        } else if (environment == TEST || environment == DEV) {
            backupApiUrl = "https://test-backup.service-two.example/";
            apiUrl = "https://test.service-two.example/";//测试地址
            webUrl = "https://test.service-two.example/";
            sourceUrl = "https://testsource.service-two.example/";
        }
        // A custom URL from AdConfig2 replaces only apiUrl; backupApiUrl and the others keep the
        // environment's values.
        String tmp = AdConfig2.getInstance().getCustomApiUrl();
        if (!TextUtils.isEmpty(tmp)) {
            apiUrl = tmp;
        }
    }
}

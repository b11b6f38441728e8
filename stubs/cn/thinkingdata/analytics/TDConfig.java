// Stand-in for ThinkingData's Android SDK (not served by the Maven registry): only the members this app calls.
package cn.thinkingdata.analytics;

import android.content.Context;

import cn.thinkingdata.analytics.encrypt.TDSecreteKey;

/**
 * The project id of one SDK instance.
 */
public class TDConfig {

    private final String appId;
    /** The app configures no encryption key, so this stays null. */
    private TDSecreteKey secreteKey;

    private TDConfig(String appId) {
        this.appId = appId;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        // Nothing is sent, so the receiver address is not kept.
        return new TDConfig(appId);
    }

    public String getAppId() {
        return appId;
    }

    public TDSecreteKey getSecreteKey() {
        return secreteKey;
    }
}

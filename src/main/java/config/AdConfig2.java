package config;

import android.net.Uri;
import android.text.TextUtils;

import com.drasavik.vidtubeapp.util.PrefsUtils;

import app.net.ServerConfig;

/**
 * Server addresses as the screens use them. The web host and source host come from ServerConfig;
 * a stored custom API URL, when set, replaces ServerConfig.apiUrl (see ServerConfig.applyEnvironment).
 */
public class AdConfig2 {
    private static final String KEY_CUSTOM_API_URL = "custom_api_url";
    private static final AdConfig2 INSTANCE = new AdConfig2();

    public static AdConfig2 getInstance() {
        return INSTANCE;
    }

    /**
     * Called by ServerConfig.setEnvironment; nothing here depends on the environment, whose URLs
     * ServerConfig applies itself.
     */
    public void setApiEnvironment(int env) {
    }

    /**
     * Empty when no custom URL is stored.
     */
    public String getCustomApiUrl() {
        return PrefsUtils.getString2(KEY_CUSTOM_API_URL, "");
    }

    /**
     * Stores a base URL such as "http://localhost:8080/" that replaces the API URL from the next
     * ServerConfig.init on; null or empty removes it.
     */
    public void setCustomApiUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            PrefsUtils.remove(KEY_CUSTOM_API_URL);
        } else {
            PrefsUtils.putString(KEY_CUSTOM_API_URL, url);
        }
    }

    /**
     * The web URL without its trailing slash, e.g. "https://www.service-one.example".
     */
    public String getWebHost() {
        String url = ServerConfig.webUrl == null ? "" : ServerConfig.webUrl;
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public String getWebUrl(String path) {
        return getWebHost() + "/" + path;
    }

    public String getBaseUrl() {
        return getWebHost();
    }

    public String getUrl(String path) {
        return getWebUrl(path);
    }

    /**
     * Absolute URLs are kept; a relative icon path is resolved against the source host.
     */
    public String resolveUrl(String iconUrl) {
        if (TextUtils.isEmpty(iconUrl) || iconUrl.startsWith("http") || ServerConfig.sourceUrl == null) {
            return iconUrl;
        }
        return ServerConfig.sourceUrl + (iconUrl.startsWith("/") ? iconUrl.substring(1) : iconUrl);
    }

    /**
     * Host name of the API server in use, e.g. "api.service-one.example".
     */
    public String getAdBaseUrl() {
        return ServerConfig.apiUrl == null ? "" : Uri.parse(ServerConfig.apiUrl).getHost();
    }
}

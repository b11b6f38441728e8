package com.priraro.ssp.ui.wv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens links a web page cannot load itself (intent:, market:, tel: and other app schemes) and
 * names the native commands the H5 bridge offers.
 */
public class ExternalLinkOpener {

    /**
     * Native commands an H5 page may send through the "UWNC" bridge.
     */
    public static final String[] AVAILABLE_COMMANDS = {"GetSystemInfo", "GetLoginUserInfo", "GetAdInfo",
            "AdClick", "AdStatusChange", "AdImpress", "UserEarnedReward", "AdClose", "AdTrackEvent"};

    /**
     * Returns false when no app can open the link.
     */
    public static boolean open(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Intent intent;
            if (url.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (intent.resolveActivity(activity.getPackageManager()) == null) {
                    // An intent link may name a web page to use when its app is missing.
                    String fallback = intent.getStringExtra("browser_fallback_url");
                    if (TextUtils.isEmpty(fallback)) {
                        return false;
                    }
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallback));
                }
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

package com.priraro.ssp.ui.wv;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.priraro.ssp.bean.AdAction;
import com.priraro.ssp.ui.vw.WebViewCommonActivity;

/**
 * Carries out the action of a tapped own-network ad.
 */
public class AdActionHandler {

    /**
     * Returns true when something was opened.
     */
    public static boolean handleAction(Activity activity, AdAction action) {
        if (activity == null || action == null || TextUtils.isEmpty(action.getUrl())) {
            return false;
        }
        String url = action.getUrl();
        // Deep links and browser links are opened by the app that handles them.
        if (action.getType() != AdAction.TYPE_WEB_PAGE) {
            return ExternalLinkOpener.open(activity, url);
        }
        try {
            Intent intent = new Intent(activity, WebViewCommonActivity.class);
            intent.putExtra("title_key", action.getTitle());
            intent.putExtra("url_key", url);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

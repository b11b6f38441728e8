/*
 * Opens external activities from a link or an app package id. When a link cannot be parsed or
 * launched, it falls back to the store page for that package, first through the store app and then
 * through its web address.
 */
package app.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class IntentUtils {
    public static void openMarket(Context context, String appId) {
        try {
            if (context == null || TextUtils.isEmpty(appId)) return;
            // The store app is targeted explicitly with setPackage. If it is absent, startActivity
            // throws and the catch below opens the web store page instead.
            Uri marketUri = Uri.parse("market://details?id=" + appId);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            marketIntent.setPackage("com.android.vending");
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
        } catch (Exception e) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appId));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no activity handles the web URL either, the call ends silently.
            try {
                context.startActivity(webIntent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    public static void openLink(Context context, String url, String bundle) {
        if (context == null) return;
        try {
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("intent://")) {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // a link must not pick an explicit component of this app
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // setFlags replaces any flags carried by the parsed URI with only these two.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                } else if (url.startsWith("android-app://")) {
                    Intent intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                }
            } else {
                // An empty url falls back to the store page for bundle, but only when a bundle is
                // given.
                if (!TextUtils.isEmpty(bundle)) {
                    openMarket(context, bundle);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a malformed intent URI or a missing handler, also sends the
            // user to the store page for bundle. openMarket returns quietly if bundle is empty.
            openMarket(context, bundle);
        }
    }
}

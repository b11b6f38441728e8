/*
 * Maps a URL's host to an integer code by testing it against a fixed list of site names in order,
 * where the first match wins. 0 means no match or an unusable URL.
 */
package app.util;

import android.net.Uri;

public class SiteDetector {
    public static int detectSite(String url){
        try {
            Uri uri = Uri.parse(url);
            // Is null for a URL with no host, such as a bare path. The contains call below then
            // throws, and the catch turns that into 0.
            String host = uri.getHost();


            // These are substring tests, so subdomains also match; for example, m.facebook.com
            // gives 2.
            if (host.contains("facebook")) {
                return 2;
            }

            if (host.contains("youtube")) {
                return 1;
            }

            // x.com is matched exactly or as a subdomain, because a substring test would also
            // match hosts such as box.com.
            if (host.contains("twitter") || host.equals("x.com") || host.endsWith(".x.com")) {
                return 3;
            }

            if (host.contains("instagram")) {
                return 4;
            }
            if (host.contains("tiktok")) {
                return 6;
            }
            if (host.contains("soundcloud")) {
                return 5;
            }

            if (host.contains("pornhub")) {
                return 7;
            }
            if (host.contains("xnxx")) {
                return 8;
            }
            if (host.contains("xvideos")) {
                return 9;
            }
            if (host.contains("wuchajian")) {
                return 10;
            }
            if (host.contains("xhamster")) {
                return 11;
            }
            if (host.contains("youporn")) {
                return 12;
            }
            if (host.contains("redtube")) {
                return 13;
            }
            if (host.contains("audiomack")) {
                return 14;
            }
        } catch (Exception ex) {
            // ignore
        }
        return 0;
    }
}

/*
 * Resolves an Instagram p, tv or reel URL to its video versions. It takes the shortcode from
 * baseUrl, turns it into a numeric media id, and requests the media info API with the caller's
 * headers plus the WebView cookies for the post URL. Each entry of items[0].video_versions becomes
 * an InstagramMedia that shares the item's caption, duration and cover. A URL with no shortcode, a
 * failed response or any exception gives null.
 */
package com.bp.extractor.instagram;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.annotation.RequiresApi;

import app.util.StreamUtils;

import com.bp.extractor.interfaces.BaseExtractor;
import com.bp.extractor.interfaces.MediaInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstagramParser extends BaseExtractor {

    public Pattern videoTagPattern = Pattern.compile("<video.*?src=\"(http([^\"]*?))\".*?>.*?</video>", Pattern.DOTALL | Pattern.MULTILINE);
    public Pattern mpdPattern = Pattern.compile("(\\\\\\\\u003cMPD.*?\\\\\\\\u003e(.*?)\\\\\\\\u003c\\\\/MPD\\\\\\\\u003e)", Pattern.DOTALL | Pattern.MULTILINE);
    public String urlRegex = "(https?://(?:www\\.)?instagram\\.com(?:/[^/]+)?/(?:p|tv|reel)/([^/?#&]+))";
    public Pattern versionsPattern = Pattern.compile("\\\\\"video_versions\\\\\":(\\[.*?\\])", Pattern.DOTALL | Pattern.MULTILINE);
    public Pattern versionsJsonPattern = Pattern.compile("\\\"video_versions\\\":(\\[.*?\\])", Pattern.DOTALL | Pattern.MULTILINE);
    public Pattern sizePattern = Pattern.compile("\\\"height\\\":\\\"([0-9]+)\\\".*\\\"width\\\":\\\"([0-9]+)\\\".*\\\"contentUrl\\\":\\\"([^\\\"]*)\\\"", Pattern.DOTALL | Pattern.MULTILINE);
    public Pattern postPattern = Pattern.compile(urlRegex);
    public Pattern contextPattern = Pattern.compile("\\\"contextJSON\\\":\\\"(\\{.*?\\})\\\"", Pattern.DOTALL | Pattern.MULTILINE);
    public Map<String, String> headers;

    public String apiBase = "https://www.instagram.com/api/v1/media/";
    public Map<String, JSONObject> cache = new HashMap<>();

    public InstagramParser(String url, Map<String, String> headers) {
        super(url);
        this.headers = headers;

    }

    /**
     * Sixty-four symbols whose index is the digit value, from 'A' as 0 to '_' as 63.
     */
    public final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public List<MediaInfo> getMediaList() {
        try {
            Matcher matcher = postPattern.matcher(baseUrl);
            String id = null;
            if (matcher.find()) {
                id = matcher.group(2);
            }
            if (TextUtils.isEmpty(id)) {
                return null;
            }
            id = shortcodeToId(id);
            // The media id becomes the request path, as in apiBase + "64" + "/info/".
            Request.Builder builder = new Request.Builder().url(apiBase + id + "/info/");
            if (headers != null) {
                for (String key : headers.keySet()) {
                    builder.addHeader(key, headers.get(key));
                }
            }
            // Cookies come from the Android WebView store for the post URL, so a session signed in
            // through a WebView is sent along.
            String cookie = CookieManager.getInstance().getCookie(baseUrl);
            if (cookie != null) builder.addHeader("cookie", cookie);
            Request request = builder.build();
            // try-with-resources closes the response. A response that is not successful falls
            // through to return null.
            try (Response response = httpClient.newCall(request).execute()) {
            if (response.isSuccessful()) {
                String data = StreamUtils.readToString(response.body().byteStream());
                JSONArray itemsJson = new JSONObject(data).getJSONArray("items");
                // Only the first item is read. A missing items or video_versions array throws
                // JSONException, which ends in null.
                JSONObject itemJson = itemsJson.getJSONObject(0);
                JSONArray versionsJson = itemJson.getJSONArray("video_versions");
                List<MediaInfo> list = new ArrayList<>();
                // optDouble gives NaN when the key is missing, and (long) (NaN * 1000) is 0.
                double videoDuration = itemJson.optDouble("video_duration");
                JSONObject captionJson = itemJson.optJSONObject("caption");
                String cover = null;
                try {
                    // optJSONObject gives null for a missing level, and the next call then throws
                    // into the catch, leaving cover null.
                    cover = itemJson.getJSONObject("image_versions2").optJSONObject("additional_candidates").optJSONObject("first_frame").optString("url");
                } catch (Exception e) {
                    // the cover is optional
                }

                // optString gives "" when the caption has no text, and a missing caption object
                // gives a null title.
                String caption = captionJson != null ? captionJson.optString("text") : null;
                for (int i = 0; i < versionsJson.length(); i++) {
                    JSONObject item = versionsJson.getJSONObject(i);
                    InstagramMedia media = new InstagramMedia();
                    media.setId(item.optString("id"));
                    // The id is set before the check so that equals, which compares only ids, can
                    // find an earlier version. Versions without an id all share "", so only the
                    // first of them is kept.
                    if (list.contains(media)) {
                        continue;
                    }
                    list.add(media);
                    media.setWidth(item.optInt("width"));
                    media.setHeight(item.optInt("height"));
                    media.setDownloadUrl(item.optString("url"));
                    // Seconds become milliseconds, so 12.345 s gives 12345 ms.
                    media.setDuration((long) (videoDuration * 1000));
                    media.setTitle(caption);
                    media.setCover(cover);
                }
                return list;
            }
            }

        } catch (Exception e) {
        }
        return null;
    }

    // Decodes a post shortcode (URL-safe base64 digits) into the numeric media id
    public final String shortcodeToId(String code) {
        long result = 0;
        // Reads at most 11 characters, each time multiplying by 64 and adding the symbol's index,
        // so "BA" gives 1*64 + 0 = 64. A character outside the alphabet adds -1, and long
        // arithmetic wraps silently once eleven digits exceed 2^63-1.
        for (int i = 0; i < Math.min(code.length(), 11); i++) {
            result = result * alphabet.length() + alphabet.indexOf(code.charAt(i));
        }
        return result + "";

    }
}

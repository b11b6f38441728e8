/*
 * Pulls media entries out of a page's HTML. getMediaList hands the inherited baseUrl to parseMedia
 * only when it holds markup rather than a link. parseMedia reads an embedded flashvars JSON object
 * and picks a get_media URL from it. It fetches that URL with the stored cookie and the caller's
 * headers, then turns the returned JSON array into one PbMedia per entry. Any failure along the
 * way yields null rather than an exception.
 */
package app.extractor2;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.annotation.RequiresApi;

import app.util.NumberParser;
import app.util.StreamUtils;

import com.bp.extractor.interfaces.BaseExtractor;
import com.bp.extractor.interfaces.MediaInfo;
import com.bp.extractor.pb.PbMedia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlashvarsExtractor extends BaseExtractor {

    /**
     * Captures the object literal of the first flashvars_<digits> assignment. The lazy match ends
     * at the first "};", and because "." does not cross newlines, the object must sit on one line.
     */
    public Pattern flashvarsPattern = Pattern.compile("var\\s+flashvars_\\d+\\s*=\\s*(\\{.+?\\});");

    public Map<String, String> headers;

    public FlashvarsExtractor(String link, Map<String, String> headers) {
        super(link);
        this.headers = headers;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public List<MediaInfo> getMediaList() {
        // A value starting with "http" is treated as a link and is not parsed, and an empty or
        // null value also returns null.
        if (!TextUtils.isEmpty(baseUrl) && !baseUrl.startsWith("http")) {
            return parseMedia(baseUrl);
        }
        return null;
    }

    public List<MediaInfo> parseMedia(String html) {
        try {
            JSONObject jsonObject = null;
            Matcher matcher = flashvarsPattern
                    .matcher(html);
            if (matcher.find()) {
                String s = matcher.group(1);
                jsonObject = new JSONObject(s);
            }
            if (jsonObject == null) {
                return null;
            }
            new StringBuilder().append("jsonObject = ").append(jsonObject);

            // 获取视频url，支持多个清晰度
            JSONArray mediaDefinitions = jsonObject.getJSONArray("mediaDefinitions");
            String videoUrl = null;
            // Takes the first definition whose videoUrl contains "get_media"; if none does,
            // videoUrl stays null.
            for (int i = 0; i < mediaDefinitions.length(); i++) {
                JSONObject jsonObject1 = mediaDefinitions.getJSONObject(i);
                String url = jsonObject1.getString("videoUrl");
                if (url.contains("get_media")) {
                    videoUrl = url;
                    break;
                }
            }
            Request.Builder builder = new Request.Builder().url(videoUrl);
            // Sends any cookie the WebView cookie store holds for a fixed site address, so the
            // request carries whatever session that store has.
            String cookie = CookieManager.getInstance().getCookie("https://cn.pornhub.com");
            if (cookie != null) {
                builder.addHeader("cookie", cookie);
            }
            Map<String, String> headers = this.headers;
            if (headers != null) {
                // addHeader appends, so a caller header named cookie is sent alongside the stored
                // one rather than replacing it.
                for (String key : headers.keySet()) {
                    builder.addHeader(key, this.headers.get(key));
                }
            }
            Request request = builder.build();
            String string;
            // try-with-resources closes the response, and a non-2xx status returns null.
            try (Response response = httpClient.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    return null;
                }
                string = StreamUtils.readToString(response.body().byteStream());
            }
            // The body must parse as a JSON array of entries; anything else throws and ends in the
            // catch.
            JSONArray jsonArray = new JSONArray(string);

            List<MediaInfo> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                PbMedia mediaInfo = new PbMedia();
                // Title, cover and duration come from the page-level object, so every entry shares
                // them. video_duration is in seconds, e.g. 125 becomes 125000 ms, and a missing
                // key gives 0.
                mediaInfo.setDuration(jsonObject.optLong("video_duration") * 1000L);
                mediaInfo.setTitle(jsonObject.optString("video_title"));
                mediaInfo.setCover(jsonObject.optString("image_url"));
                // optString gives an empty string for a missing key, so an entry lacking fields is
                // still added.
                mediaInfo.setDownloadUrl(json.optString("videoUrl"));
                mediaInfo.setMimeType(json.optString("format"));
                // The quality string, e.g. "720", is the frame height.
                mediaInfo.setHeight(NumberParser.parseInt(json.optString("quality")));
                list.add(mediaInfo);
            }
            new StringBuilder().append("list = ").append(list);
            return list;
        } catch (Exception ignored) {
        }
        // Reached after any exception, such as no regex match, a missing mediaDefinitions key, a
        // network error or malformed JSON.
        return null;
    }
}

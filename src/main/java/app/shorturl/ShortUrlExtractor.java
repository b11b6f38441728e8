package app.shorturl;

import android.text.TextUtils;

import com.bp.extractor.interfaces.BaseExtractor;
import com.bp.extractor.interfaces.MediaInfo;

import extractor.redtube.RedtubeExtractor;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * youporn: baseUrl holds the page HTML, not a URL. The player's media definition in the page
 * points to a JSON list with one mp4 per quality, read as on Redtube (RedtubeExtractor.fetchQualities).
 */
public class ShortUrlExtractor extends BaseExtractor {

    /** The player setup names the array "mediaDefinition" or "mediaDefinitions". */
    public Pattern definitionPattern = Pattern.compile("mediaDefinitions?\"?\\s*:\\s*(\\[[^\\[\\]]*\\])");

    public ShortUrlExtractor(String html, List<String> videoUrls) {
        super(html);
    }

    @Override
    public List<MediaInfo> getMediaList() {
        if (TextUtils.isEmpty(baseUrl) || baseUrl.startsWith("http")) {
            return null;
        }
        return parseDefinitions(baseUrl);
    }

    /**
     * Returns null when no mp4 definition is found or any step throws, including the network call,
     * which blocks.
     */
    public List<MediaInfo> parseDefinitions(String html) {
        try {
            Matcher matcher = definitionPattern.matcher(html);
            if (!matcher.find()) {
                return null;
            }
            JSONArray definitions = new JSONArray(matcher.group(1));
            String api = null;
            for (int i = 0; i < definitions.length(); i++) {
                JSONObject definition = definitions.getJSONObject(i);
                if ("mp4".equals(definition.optString("format"))) {
                    api = definition.optString("videoUrl");
                    break;
                }
            }
            if (TextUtils.isEmpty(api)) {
                return null;
            }
            if (api.startsWith("/")) {
                api = "https://www.youporn.com" + api;
            }
            return RedtubeExtractor.fetchQualities(api);
        } catch (Exception e) {
        }
        return null;
    }
}

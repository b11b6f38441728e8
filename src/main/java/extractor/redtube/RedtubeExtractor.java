/*
 * Extracts mp4 stream variants from a video page's HTML. getMediaList treats baseUrl as the page
 * text and pulls the mediaDefinitions JSON array out with a regular expression. The first mp4
 * entry's videoUrl is used as a relative API path. fetchQualities downloads that API's JSON list
 * and turns each entry into a PbMedia with a URL and a frame height.
 */
package extractor.redtube;

import android.text.TextUtils;

import com.bp.extractor.interfaces.BaseExtractor;
import com.bp.extractor.interfaces.MediaInfo;
import com.bp.extractor.pb.PbMedia;

import app.util.NumberParser;
import app.util.StreamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedtubeExtractor extends BaseExtractor {

    /**
     * The lazy match stops at the first closing bracket. The first array element may not be a
     * bracket, so an empty array never matches.
     */
    public Pattern mediaDefinitionPattern = Pattern.compile("\"mediaDefinitions\":\\[[^\\[\\]].*?\\]");


    public RedtubeExtractor(String baseUrl, List<String> baseUrlList) {
        super(baseUrl);
    }


    @Override
    public List<MediaInfo> getMediaList() {
        // baseUrl is expected to hold page HTML, not a URL. An empty value or one starting with
        // "http" returns null.
        if (TextUtils.isEmpty(baseUrl) || baseUrl.startsWith("http")) {
            return null;
        }
        return parseMediaDefinitions(baseUrl);
    }


    public List<MediaInfo> parseMediaDefinitions(String html) {
        try {
            Matcher matcher = mediaDefinitionPattern.matcher(html);
            if (matcher.find()) {
                String json = matcher.group(0);
                // Braces turn the matched key-and-array text into a JSON object. A malformed match
                // throws, and the catch makes the method return null.
                json = "{" + json + "}";
                JSONObject jsonObj = new JSONObject(json);
                JSONArray jsonArr = jsonObj.getJSONArray("mediaDefinitions");
                String api = null;
                for (int i = 0; i < jsonArr.length(); i++) {
                    jsonObj = jsonArr.getJSONObject(i);
                    String format = jsonObj.optString("format");
                    // Only the first entry whose format is exactly "mp4" is used.
                    if (TextUtils.equals("mp4", format)) {
                        api = jsonObj.optString("videoUrl").replace("\\/", "/");
                        break;
                    }
                }
                if (TextUtils.isEmpty(api)) {
                    return null;
                }
                return fetchQualities("https://www.redtube.com" + api);
            }
        } catch (Exception e) {}
        return null;
    }

    /**
     * Reads the JSON list an mp4 media definition points to, one entry per quality. Also used by
     * ShortUrlExtractor (youporn).
     */
    public static List<MediaInfo> fetchQualities(String api) throws Exception {
        Request apiRequest = new Request.Builder().url(api).build();
        // The call runs synchronously on the calling thread, and the body must parse as a
        // top-level JSON array.
        Response apiResponse = BaseExtractor.httpClient.newCall(apiRequest).execute();
        String api_json = StreamUtils.readToString(apiResponse.body().byteStream());
        JSONArray jsonArr = new JSONArray(api_json);
        List<MediaInfo> list = new ArrayList<>();
        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject jsonObj = jsonArr.getJSONObject(i);
            PbMedia pbMedia = new PbMedia();
            list.add(pbMedia);
            // Cover, title and duration are left empty. Each variant carries only its mp4 type,
            // height and URL.
            pbMedia.cover = null;
            pbMedia.title = null;
            pbMedia.duration = 0;
            pbMedia.setMimeType("video/mp4");
            // The "quality" string, e.g. "720", is the frame height.
            pbMedia.height = NumberParser.parseInt(jsonObj.optString("quality"));
            pbMedia.url = jsonObj.optString("videoUrl").replace("\\/", "/");
        }
        return list;
    }


}

package app.api;

import android.text.TextUtils;

import app.util.NumberParser;

import com.bp.extractor.interfaces.BaseExtractor;
import com.bp.extractor.interfaces.MediaInfo;
import com.bp.extractor.pb.PbMedia;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * xhamster: baseUrl holds the page HTML, not a URL. The page keeps its data in the
 * "window.initials" object: the player's sources and the video's title, thumbnail and duration.
 */
public class ApiExtractor extends BaseExtractor {

    public Pattern initialsPattern = Pattern.compile("window\\.initials\\s*=\\s*(\\{.*?\\});\\s*</script>", Pattern.DOTALL);

    public ApiExtractor(String html, List<String> videoUrls) {
        super(html);
    }

    @Override
    public List<MediaInfo> getMediaList() {
        if (TextUtils.isEmpty(baseUrl) || baseUrl.startsWith("http")) {
            return null;
        }
        return parseInitials(baseUrl);
    }

    /**
     * One entry per progressive mp4 quality of xplayerSettings.sources.standard (the "h264" list,
     * else "mp4"); HLS playlists (the "auto" entry) are skipped. Returns null when nothing is found or any
     * step throws.
     */
    public List<MediaInfo> parseInitials(String html) {
        try {
            Matcher matcher = initialsPattern.matcher(html);
            if (!matcher.find()) {
                return null;
            }
            JSONObject initials = new JSONObject(matcher.group(1));
            JSONObject video = initials.optJSONObject("videoModel");
            JSONObject standard = initials.getJSONObject("xplayerSettings").getJSONObject("sources").getJSONObject("standard");
            JSONArray sources = standard.has("h264") ? standard.getJSONArray("h264") : standard.getJSONArray("mp4");
            List<MediaInfo> list = new ArrayList<>();
            for (int i = 0; i < sources.length(); i++) {
                JSONObject source = sources.getJSONObject(i);
                String url = source.optString("url");
                if (TextUtils.isEmpty(url) || url.contains(".m3u8")) {
                    continue;
                }
                PbMedia media = new PbMedia();
                if (video != null) {
                    media.setTitle(video.optString("title"));
                    media.setCover(video.optString("thumbURL"));
                    media.setDuration(video.optLong("duration") * 1000);
                }
                media.setDownloadUrl(url);
                media.setMimeType("video/mp4");
                // The quality label, e.g. "720p", is the frame height.
                media.setHeight(NumberParser.parseInt(source.optString("quality").replace("p", "")));
                list.add(media);
            }
            return list.isEmpty() ? null : list;
        } catch (Exception e) {
        }
        return null;
    }
}

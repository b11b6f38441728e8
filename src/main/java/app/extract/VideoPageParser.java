/*
 * Extracts downloadable MP4 entries from a video page's HTML by regex. getMediaList rejects empty
 * input or input that begins with "http", then hands the text to parseHtml. parseHtml pulls the
 * title, thumbnail and ISO 8601 duration once and copies them into up to two PbMedia entries, one
 * for the low-quality URL and one for the high-quality URL. Each pattern is matched only to its
 * first occurrence in the page.
 */
package app.extract;

import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.bp.extractor.interfaces.BaseExtractor;
import com.bp.extractor.interfaces.MediaInfo;
import com.bp.extractor.pb.PbMedia;

import app.util.NumberParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoPageParser extends BaseExtractor {
    public Pattern videoUrlPattern = Pattern.compile("setVideo(?:Url(?<id>Low|High)|HLS)\\s*\\(\\s*(?<q>[\"\\'])(?<url>(?:https?:)?//.+?)(?=q)");
    /**
     * Captures the hour, minute and second digits of an ISO 8601 duration that follows a
     * "duration" key; any of the three groups may be empty because each is matched lazily.
     */
    public Pattern durationPattern = Pattern.compile("\"duration\".*?\"PT([\\d]*?)H([\\d]*?)M([\\d]*?)S\"");
    public Pattern titlePattern = Pattern.compile("setVideoTitle\\('([^']*?)'\\);");
    public Pattern thumbPattern = Pattern.compile("setThumbUrl\\('([^']*?)'\\);");
    public Pattern videoUrlLowPattern = Pattern.compile("setVideoUrlLow\\('([^']*?)'\\);");
    public Pattern videoUrlHighPattern = Pattern.compile("setVideoUrlHigh\\('([^']*?)'\\);");

    public VideoPageParser(String url, List<String> catchTargets) {
        super(url);
    }

    @RequiresApi(api = 26)
    @Override
    public List<MediaInfo> getMediaList() {
        // baseUrl holds the page HTML here, not a link
        if (TextUtils.isEmpty(baseUrl) || baseUrl.startsWith("http")) return null;
        return parseHtml(baseUrl);
    }

    public List<MediaInfo> parseHtml(String html){
        // Any exception thrown while matching or parsing numbers makes the method return null
        // instead of a partial list.
        try {
            String title = null;
            Matcher matcher = titlePattern.matcher(html);
            if (matcher.find()) {
                title = matcher.group(1);
            }
            String cover = null;
            matcher = thumbPattern.matcher(html);
            if (matcher.find()) {
                cover = matcher.group(1);
            }
            long duration = 0;
            matcher = durationPattern.matcher(html);
            if (matcher.find()) {
                long h, m, s;
                h = NumberParser.parseLong(matcher.group(1));
                m = NumberParser.parseLong(matcher.group(2));
                s = NumberParser.parseLong(matcher.group(3));
                // For PT1H2M3S this gives 3600 + 120 + 3 = 3723 seconds; with no match the
                // duration stays 0.
                duration = h * 3600 + m * 60 + s;
            }
            // The low-quality entry is added before the high-quality one, so the list holds zero,
            // one or two items, and a missing title or cover leaves null on each entry.
            List<MediaInfo> list = new ArrayList<>();
            matcher = videoUrlLowPattern.matcher(html);
            if (matcher.find()) {
                PbMedia media = new PbMedia();
                // Seconds are turned into milliseconds, so 3723 becomes 3723000.
                media.setDuration(duration * 1000);
                media.setTitle(title);
                media.setCover(cover);
                media.setDownloadUrl(matcher.group(1));
                media.setMimeType("video/mp4");
                media.setWidth(240);
                media.setHeight(480);
                list.add(media);
            }
            matcher = videoUrlHighPattern.matcher(html);
            if (matcher.find()) {
                PbMedia media = new PbMedia();
                media.setDuration(duration * 1000);
                media.setTitle(title);
                media.setCover(cover);
                media.setDownloadUrl(matcher.group(1));
                media.setMimeType("video/mp4");
                media.setWidth(720);
                media.setHeight(1080);
                list.add(media);
            }
            return list;
        }catch (Exception e){
            return null;
        }
    }
}

package app.live;

import com.bp.extractor.bean.LiveBean;
import com.bp.extractor.interfaces.BaseExtractor;
import com.bp.extractor.interfaces.MediaInfo;

import app.util.StreamUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads the match list of the live page at baseUrl. A date heading
 * ({@code <div class="date">05-18<span> Saturday</span></div>}) opens each day; each match is a
 * {@code <ul class="item [live|end]">} of {@code <li class="lab_NAME">} cells: time, events
 * (league icon and name), team_home, team_away, channel (one link per stream).
 */
public class LiveExtractor extends BaseExtractor {
    public Pattern blockPattern = Pattern.compile("<div class=\"date\">([^<]*)(?:<span>([^<]*)</span>)?|<ul class=\"item([^\"]*)\"(.*?)</ul>", Pattern.DOTALL);
    public Pattern cellPattern = Pattern.compile("<li class=\"lab_(\\w+)\">(.*?)</li>", Pattern.DOTALL);
    public Pattern imagePattern = Pattern.compile("<img[^>]*?src=\"([^\"]*)\"");
    public Pattern linkPattern = Pattern.compile("<a[^>]*?href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL);
    public Pattern streamPattern = Pattern.compile("(?:https?:)?//[^\"'\\s<>]+?\\.m3u8[^\"'\\s<>]*");
    public Pattern framePattern = Pattern.compile("<iframe[^>]*?src=\"([^\"]+)\"");

    public LiveExtractor(String url, List<String> attachedTasks) {
        super(url);
    }

    /**
     * Returns null: a live page offers streams to watch, nothing to download.
     */
    @Override
    public List<MediaInfo> getMediaList() {
        return null;
    }

    /**
     * tagName is a stream's link (LiveItem.label). Returns the first m3u8 address on its page, or
     * on the player page that page embeds in an iframe; null when none is found or a fetch fails.
     */
    public String getPlayUrl(String tagName) {
        try {
            HttpUrl page = HttpUrl.get(baseUrl).resolve(tagName);
            for (int i = 0; i < 2 && page != null; i++) {
                String html = fetch(page.toString()).replace("\\/", "/");
                Matcher matcher = streamPattern.matcher(html);
                if (matcher.find()) {
                    return page.resolve(matcher.group()).toString();
                }
                matcher = framePattern.matcher(html);
                page = matcher.find() ? page.resolve(matcher.group(1).replace("&amp;", "&")) : null;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns null when the page cannot be loaded (after one more attempt when retry is set).
     */
    public List<LiveBean> getLiveList(boolean retry) {
        try {
            return parseLiveList(fetch(baseUrl));
        } catch (Exception e) {
            return retry ? getLiveList(false) : null;
        }
    }

    /**
     * The day's date goes on the first match under its heading only, so the list shows it once.
     */
    public List<LiveBean> parseLiveList(String html) {
        List<LiveBean> list = new ArrayList<>();
        String date1 = null, date2 = null;
        Matcher block = blockPattern.matcher(html);
        while (block.find()) {
            if (block.group(4) == null) {
                date1 = text(block.group(1));
                date2 = block.group(2) == null ? "" : block.group(2);
                continue;
            }
            LiveBean bean = new LiveBean();
            bean.items = new ArrayList<>();
            String state = block.group(3);
            bean.status = state.contains("live") ? 1 : state.contains("end") ? 2 : 0;
            if (date1 != null) {
                bean.date1 = date1;
                bean.date2 = date2;
                date1 = null;
            }
            Matcher cell = cellPattern.matcher(block.group(4));
            while (cell.find()) {
                String name = cell.group(1), value = cell.group(2);
                if (name.equals("time")) {
                    bean.time = text(value);
                } else if (name.equals("events")) {
                    bean.title = text(value);
                    Matcher image = imagePattern.matcher(value);
                    if (image.find()) bean.imurl = HttpUrl.get(baseUrl).resolve(image.group(1)).toString();
                } else if (name.equals("team_home")) {
                    bean.team1 = text(value);
                } else if (name.equals("team_away")) {
                    bean.team2 = text(value);
                } else if (name.equals("channel")) {
                    Matcher link = linkPattern.matcher(value);
                    while (link.find()) {
                        LiveBean.LiveItem item = new LiveBean.LiveItem();
                        item.label = link.group(1).replace("&amp;", "&");
                        item.value = text(link.group(2));
                        bean.items.add(item);
                    }
                }
            }
            list.add(bean);
        }
        return list;
    }

    /** Drops tags and surrounding blanks; null stays "" so the bean's empty defaults hold. */
    public static String text(String html) {
        return html == null ? "" : html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&amp;", "&").trim();
    }

    public String fetch(String url) throws IOException {
        try (Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return StreamUtils.readToString(response.body().byteStream());
        }
    }

}

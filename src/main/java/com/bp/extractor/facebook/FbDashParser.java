/*
 * Turns a Facebook video into FbMedia entries by parsing DASH MPD XML. getMediaList treats a
 * baseUrl that does not start with "http" as page markup and hands it to parseEmbedded. Otherwise
 * it takes the numeric id from the post URL, fetches the MPD from the dash_mpd_debug endpoint with
 * httpClient, and passes the body to parseDash. parseEmbedded pairs each escaped MPD block with
 * the data-video-url that follows it, and keeps the first pair whose URL is in videoUrls.
 * parseDash makes one FbMedia per Representation, estimating its size from bandwidth and duration.
 */
package com.bp.extractor.facebook;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import app.extractor.UaConstants;
import app.util.NumberParser;
import app.util.StreamUtils;

import com.bp.extractor.interfaces.BaseExtractor;
import com.bp.extractor.interfaces.MediaInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FbDashParser extends BaseExtractor {

    public String urlRegex = "(?:https?://(?:[\\w-]+\\.)?(?:facebook\\.com|facebookwkhpilnemxj7asaniu7vnjjbiltxjqhye3mhbshg7kx5tfyd\\.onion)/(?:[^#]*?#!/)?(?:(?:video/video\\.php|photo\\.php|video\\.php|video/embed|story\\.php|watch(?:/live)?/?)\\?(?:.*?)(?:v|video_id|story_fbid)=|[^/]+/videos/(?:[^/]+/)?|[^/]+/posts/|groups/[^/]+/permalink/|watchparty/)|facebook:)(?<id>[0-9]+)";
    public Pattern urlPattern = Pattern.compile(urlRegex);
    /**
     * Group 2 holds the hours, group 4 the minutes and group 5 the seconds. For "PT1H2M3.5S", find
     * skips "PT" and yields "1", "2" and "3.5".
     */
    public Pattern durationPattern = Pattern.compile("(([0-9\\.]+)H)*(([0-9\\.]+)M)*([0-9\\.]+)");
    public List<String> videoUrls;
    public Pattern mpdPattern = Pattern.compile("(<MPD.*?>.*?<\\\\/MPD>)", Pattern.DOTALL | Pattern.MULTILINE);
    /**
     * Group 1 is an MPD block whose closing tag is written as <\/MPD>, as inside a script string,
     * and group 2 is the first data-video-url value after it.
     */
    public Pattern mpdUrlPattern = Pattern.compile("(<MPD.*?>.*?<\\\\/MPD>).*?data-video-url=\\\"(.*?)\\\"", Pattern.DOTALL | Pattern.MULTILINE);
    public Pattern representationsPattern = Pattern.compile("\"representations\":(\\[.+\\])");

    /**
     * Prepended in parseEmbedded so that the extracted block parses as a standalone XML document.
     */
    public String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    public FbDashParser(String url, List<String> videoUrls) {
        super(url);
        this.videoUrls = videoUrls;
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public List<MediaInfo> getMediaList() {
        // Markup passed in place of a URL goes straight to parseEmbedded and never reaches the
        // network.
        if(!TextUtils.isEmpty(baseUrl) && !baseUrl.startsWith("http")) {
            List<MediaInfo> list = parseEmbedded(baseUrl);
            return list;
        }
        List<MediaInfo> list = null;

        Matcher matcher = urlPattern.matcher(baseUrl);
        if (matcher.find()) {
            String id = matcher.group("id");
            // baseUrl is overwritten, so from here on it holds the MPD endpoint and no longer the
            // post URL.
            baseUrl = "https://www.facebook.com/video/playback/dash_mpd_debug.mpd?v=" + id + "&dummy=.mpd";
            Request.Builder builder = new Request.Builder().url(baseUrl);
            builder.addHeader("User-Agent", UaConstants.userAgent);
            builder.addHeader("Accept-Language", "en-us,en;q=0.5");
            builder.addHeader("Sec-Fetch-Mode", "navigate");
            builder.addHeader("Accept", "application/json");
            Request request = builder.get().build();


            try {
                // Waits half a second before each request. An interrupt lands in the catch below
                // and leaves list null.
                Thread.sleep(500);
                Response response = httpClient.newCall(request).execute();
                InputStream is = response.body().byteStream();
                String pageHtml = StreamUtils.readToString(is);
                // Any exception in the request or the parse leaves list null, as does a URL that
                // does not match, so callers get null and never an empty list for these failures.
                list = parseDash(new ByteArrayInputStream(pageHtml.getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                // request or parsing failed: no media
            }

        }
        return list;
    }


    public List<MediaInfo> parseDash(InputStream xmlInputStream) {
        List<MediaInfo> list = new ArrayList<>();
        NamedNodeMap attributes;
        String str;
        // Stays 1 second when the duration text does not match, so each size then equals bytes per
        // second.
        float duration = 1;
        NodeList childNodes;
        int i;
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlInputStream);
            // Reads the duration attribute from the root's first child, and that same child's
            // children are then searched for Representation elements.
            Node child = document.getDocumentElement().getFirstChild();
            attributes = child.getAttributes();
            Node time = attributes.getNamedItem("duration");
            str = time.getTextContent();
            Matcher matcher = durationPattern.matcher(str);

            if (matcher.find()) {
                // For "PT1H2M3.5S", 1*3600 + 2*60 + 3.5 gives 3723.5 seconds.
                duration = NumberParser.parseFloat(matcher.group(2))*60*60 + NumberParser.parseFloat(matcher.group(4))*60 + NumberParser.parseFloat(matcher.group(5));
            }
            childNodes = child.getChildNodes();
            for (i = 0; i < childNodes.getLength(); i++) {
                // getElementsByTagName searches all descendants, so Representations nested at any
                // depth under each child are collected.
                NodeList representationArray = ((Element) childNodes.item(i)).getElementsByTagName("Representation");
                for (int k = 0; k < representationArray.getLength(); k++) {
                    Element representation = (Element) representationArray.item(k);
                    FbMedia media = new FbMedia();
                    media.setId(representation.getAttribute("id"));
                    // bandwidth is in bits per second
                    long size = (long) (NumberParser.parseLong(representation.getAttribute("bandwidth")) / 8 * duration);
                    media.setSize(size);
                    media.setMimeType(representation.getAttribute("mimeType"));
                    media.setWidth(NumberParser.parseInt(representation.getAttribute("width")));
                    media.setHeight(NumberParser.parseInt(representation.getAttribute("height")));
                    // The duration is cast to long before it is scaled, so fractions are dropped:
                    // 3723.5 s becomes 3723000 ms.
                    media.setDuration(1000L * (long) duration);
                    Element baseUrlElement = (Element) representation.getElementsByTagName("BaseURL").item(0);
                    // Only the first BaseURL is used, and its escaped &amp; is turned back into &.
                    media.setDownloadUrl(baseUrlElement.getTextContent().replace("&amp;", "&"));
                    list.add(media);
                }
            }
        } catch (Throwable th) {
            // Rethrows the original throwable without wrapping it. Both getMediaList and
            // parseEmbedded catch it.
            throw sneakyThrow(th);
        }


        return list;
    }

    public List<MediaInfo> parseEmbedded(String html) {
        try {
            Matcher matcher = mpdUrlPattern.matcher(html);

            // Each block's URL, once &amp; is unescaped, is compared with every entry of
            // videoUrls, and the first equal pair ends the search.
            while (matcher.find()) {
                if (videoUrls != null) {
                    for (String url : videoUrls) {
                        if (matcher.group(2).replace("&amp;", "&").equals(url)) {
                            // Restores the escaped slashes and \&quot; sequences so the block is
                            // well-formed XML before it is parsed.
                            List<MediaInfo> list = parseDash(new ByteArrayInputStream((xmlHeader + matcher.group(1).replace("\\/", "/").replace("\\&quot;", "\"") + "\n").getBytes()));
                            // the progressive video itself goes first
                            FbMedia media = new FbMedia();
                            media.setMimeType("video/mp4");
                            media.setDownloadUrl(url);
                            if (!list.isEmpty()) {
                                // The progressive entry borrows its duration from the first DASH
                                // entry, while its size stays 0.
                                media.setDuration(list.get(0).getDuration());
                            }
                            list.add(0, media);
                            return list;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached when videoUrls is null, no pair matches, or parsing throws.
        return null;
    }

    // Rethrows checked parser exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site. The method always throws, and its
        // return type lets callers write "throw sneakyThrow(th)".
        throw (T) thrown;
    }

}

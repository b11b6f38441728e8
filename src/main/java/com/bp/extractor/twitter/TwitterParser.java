package com.bp.extractor.twitter;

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

/**
 * Twitter/X: baseUrl is the post address. The post id is sent to the public embed endpoint, whose
 * JSON lists every video of the post with its mp4 variants.
 */
public class TwitterParser extends BaseExtractor {

    public Pattern statusPattern = Pattern.compile("/status(?:es)?/(\\d+)");
    /** Variant URLs name their frame size, e.g. /vid/avc1/1280x720/. */
    public Pattern sizePattern = Pattern.compile("/(\\d+)x(\\d+)/");

    public String apiBase = "https://cdn.syndication.twimg.com/tweet-result?id=";
    public Map<String, String> headers;

    public TwitterParser(String url, Map<String, String> headers) {
        super(url);
        this.headers = headers;
    }

    /**
     * Returns null when the address names no post, the request fails or the post has no video.
     */
    @Override
    public List<MediaInfo> getMediaList() {
        try {
            Matcher matcher = statusPattern.matcher(baseUrl);
            if (!matcher.find()) {
                return null;
            }
            String id = matcher.group(1);
            Request.Builder builder = new Request.Builder().url(apiBase + id + "&token=" + token(id));
            if (headers != null) {
                for (String key : headers.keySet()) {
                    builder.addHeader(key, headers.get(key));
                }
            }
            try (Response response = httpClient.newCall(builder.build()).execute()) {
                if (!response.isSuccessful()) {
                    return null;
                }
                List<MediaInfo> list = parseTweet(StreamUtils.readToString(response.body().byteStream()));
                return list.isEmpty() ? null : list;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * One entry per mp4 variant of each video in "mediaDetails"; HLS playlists are skipped.
     */
    public List<MediaInfo> parseTweet(String json) throws Exception {
        JSONObject tweet = new JSONObject(json);
        List<MediaInfo> list = new ArrayList<>();
        JSONArray medias = tweet.optJSONArray("mediaDetails");
        for (int i = 0; medias != null && i < medias.length(); i++) {
            JSONObject media = medias.getJSONObject(i);
            JSONObject videoInfo = media.optJSONObject("video_info");
            if (videoInfo == null) {
                continue;
            }
            JSONArray variants = videoInfo.getJSONArray("variants");
            for (int k = 0; k < variants.length(); k++) {
                JSONObject variant = variants.getJSONObject(k);
                if (!"video/mp4".equals(variant.optString("content_type"))) {
                    continue;
                }
                PbMedia pbMedia = new PbMedia();
                pbMedia.title = tweet.optString("text");
                pbMedia.cover = media.optString("media_url_https");
                pbMedia.duration = videoInfo.optLong("duration_millis");
                pbMedia.mimeType = "video/mp4";
                pbMedia.url = variant.optString("url");
                Matcher size = sizePattern.matcher(pbMedia.url);
                if (size.find()) {
                    pbMedia.width = NumberParser.parseInt(size.group(1));
                    pbMedia.height = NumberParser.parseInt(size.group(2));
                }
                list.add(pbMedia);
            }
        }
        return list;
    }

    /**
     * The endpoint asks for a token derived from the id: id / 1e15 * PI written in base 36, with
     * the dot and runs of zeros dropped.
     */
    public static String token(String id) {
        double value = NumberParser.parseLong(id) / 1e15 * Math.PI;
        StringBuilder sb = new StringBuilder(Long.toString((long) value, 36)).append('.');
        double fraction = value - (long) value;
        for (int i = 0; i < 11 && fraction > 0; i++) {
            fraction *= 36;
            sb.append(Character.forDigit((int) fraction, 36));
            fraction -= (int) fraction;
        }
        return sb.toString().replaceAll("(0+|\\.)", "");
    }
}

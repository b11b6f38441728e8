/*
 * Drives the media extractors under Robolectric. A page URL picks a site type through
 * SiteDetector, ExtractorManager runs that site's extractor on a saved page source or an address,
 * and the extract helper turns the result callback into a blocking call. Every HTTP request an
 * extractor makes goes through an interceptor that setUp installs on BaseExtractor.httpClient,
 * which records the request in requests and answers it from the answers map or with an empty 404.
 * Tests fill answers before extracting, then check both the parsed MediaInfo list and the recorded
 * requests. One test instead follows the web fragment's JavaScript bridge through to the media
 * dialog, the player and the download queue.
 */
package com.drasavik.vidtubeapp.ui.mainweb;

import static com.drasavik.vidtubeapp.ui.mainweb.BrowserJobsTest.click;
import static com.drasavik.vidtubeapp.ui.mainweb.BrowserJobsTest.row;
import static com.drasavik.vidtubeapp.ui.mainweb.BrowserJobsTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.bp.extractor.interfaces.BaseExtractor;
import com.bp.extractor.interfaces.MediaInfo;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.model.DownloadFile;
import com.drasavik.vidtubeapp.ui.dialog.MediaDialog;
import com.drasavik.vidtubeapp.ui.player.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.extractor.ExtractorManager;
import app.library.cache.DownloadCache;
import app.util.SiteDetector;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import backend.BackendServer;
import testutil.FreshProcess;
import testutil.TestBackend;
import testutil.Wait;

/**
 * Finding media on a page: each site SiteDetector knows goes to its extractor through
 * ExtractorManager, fed with saved pages; what the extractors fetch is answered from saved files
 * through the extractors' shared OkHttp client.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtractorTest {
    /** host + path of a request -> the saved answer under src/test/resources/extract. */
    private final Map<String, String> answers = new HashMap<>();
    /**
     * Every request the interceptor saw, in arrival order; tests read it by index, so index 0 is
     * the test's first request. It is a copy-on-write list so that adds from whatever thread runs
     * the interceptor are seen by the test thread.
     */
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        FreshProcess.clicksEnabled();
        // Replaces the shared client for each test, so no extractor request reaches the network;
        // every response is built here from the request itself, and tearDown sets the field back
        // to null.
        BaseExtractor.httpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            requests.add(request);
            // The key is host plus encoded path with no query, so one answer serves any query
            // string: a request for host/tweet-result?id=1&token=x looks up host/tweet-result.
            String file = answers.get(request.url().host() + request.url().encodedPath());
            Response.Builder response = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1);
            // An unmapped path gets a 404 with an empty body; the failure test relies on this to
            // make the media list unavailable.
            if (file == null) {
                return response.code(404).message("Not Found").body(ResponseBody.create("", (MediaType) null)).build();
            }
            // Mapped answers are read again from resources on each request and are always labelled
            // application/json, whatever the saved file's format.
            return response.code(200).message("OK")
                    .body(ResponseBody.create(read(file), MediaType.get("application/json"))).build();
        }).build();
    }

    @After
    public void tearDown() {
        // Drops the recording client installed in setUp, so neither it nor this test's answers map
        // is held in the static field afterwards.
        BaseExtractor.httpClient = null;
    }

    private static String read(String name) {
        // Resources resolve under /extract/ on the test classpath. A missing file gives a null
        // stream, whose readAllBytes throws a NullPointerException; that exception is rethrown as
        // an AssertionError naming the file.
        try (InputStream in = ExtractorTest.class.getResourceAsStream("/extract/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(name, e);
        }
    }

    /** As WebCommonFragment.extractMediaLocal calls it: the page's site type, its source or address, a callback. */
    private static List<MediaInfo> extract(String pageUrl, String source, Object extra) throws Exception {
        // The extractor answers through a callback, and the future carries that answer to the test
        // thread. If the callback never comes, get throws a TimeoutException after 10 seconds. A
        // null list passed to complete comes back as null, which the failure test checks.
        CompletableFuture<List<MediaInfo>> result = new CompletableFuture<>();
        ExtractorManager.getInstance().extract(SiteDetector.detectSite(pageUrl), source, extra, result::complete);
        return result.get(10, TimeUnit.SECONDS);
    }

    /**
     * Keeps list order, so one assertion on the heights checks both which qualities were found and
     * how they are sorted.
     */
    private static List<Integer> heights(List<MediaInfo> list) {
        List<Integer> heights = new ArrayList<>();
        for (MediaInfo m : list) {
            heights.add(m.getHeight());
        }
        return heights;
    }

    /** A request the page makes, as the WebView reports it. */
    private static WebResourceRequest pageRequest(String url) {
        // A sub-frame GET with no headers and no gesture; only the URL varies between calls.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void facebookVideoOnThePageIsListedWithQualityAndSizeToPlayOrDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This only queues a start intent for the page URL, because Robolectric doesn't launch
        // activities. The next line builds the main screen from that queued intent.
        MainActivity.startMainActivityWithUrl(app, "https://www.facebook.com/watch/?v=901234567890123", null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebCommonFragment web = (WebCommonFragment) ((WebViewMainFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_web_main_container)).getCurrentFragment();
        WebView wv = web.getWebView();

        // The page's videos are on this machine's server, so what the app downloads stays here.
        BackendServer server = TestBackend.start();
        // The server URL ends with a slash. Dropping it lets the host stand in for a CDN origin
        // without doubling the slash before the path, e.g. an address ending in :8080/ becomes one
        // ending in :8080.
        String host = server.url().substring(0, server.url().length() - 1);
        // The saved page names its CDN both plainly and with JSON-escaped slashes, so both
        // spellings are rewritten to the local server.
        String html = read("FbDashParser.html").replace("https://video.fxyz1-1.fna.fbcdn.net", host)
                .replace("https:\\/\\/video.fxyz1-1.fna.fbcdn.net", host.replace("/", "\\/"));
        // The page fetches its progressive video; the app asks the page for its source.
        String progressive = host + "/o1/v/t2/f2/m69/progressive_720.mp4?_nc_cat=1&oh=00_AaB0";
        // Reporting the progressive video request is what makes the fragment ask the page for its
        // source, which the assertion sees as a loaded javascript: URL calling java_obj.getSource.
        shadowOf(wv).getWebViewClient().shouldInterceptRequest(wv, pageRequest(progressive));
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("javascript:window.java_obj.getSource("));
        // The page answers through the bridge, on the bridge's own thread.
        Object bridge = shadowOf(wv).getJavascriptInterface("java_obj");
        // getSource runs off the main thread, as a real bridge call would. join waits up to 10
        // seconds, then the test polls for the download button.
        Thread page = new Thread(() -> ((WebCommonFragment.JavascriptBridge) bridge).getSource(html));
        page.start();
        page.join(10000);
        Wait.until(() -> web.downloadView.getVisibility() == View.VISIBLE, 10000);

        click(web.downloadView);
        MediaDialog dialog = web.mediaDialog;
        assertTrue(dialog.getDialog().isShowing());
        RecyclerView rows = dialog.getDialog().findViewById(R.id.main_layout);
        // Four rows in this order: a bare MP4 entry whose size text is empty, two qualities
        // labelled width x height, and an MP3 entry; the 720p row's size ends in MB.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("MP4", rowText(rows, 0, R.id.type));
        assertEquals("360x640(MP4)", rowText(rows, 1, R.id.type));
        assertEquals("720x1280(MP4)", rowText(rows, 2, R.id.type));
        assertEquals("MP3", rowText(rows, 3, R.id.type));
        assertEquals("", rowText(rows, 0, R.id.size));
        assertTrue(rowText(rows, 2, R.id.size), rowText(rows, 2, R.id.size).endsWith("MB"));

        // Play the 720p row.
        click(row(rows, 2));
        // Play acts on the selected row. Idling the main looper lets any posted work run before
        // the started activity is read.
        click(dialog.getDialog().findViewById(R.id.play));
        ShadowLooper.idleMainLooper();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());

        // Download the first row: the dialog closes and the download is queued.
        click(web.downloadView);
        // After the dialog is reopened no row has been tapped, and the queued URL asserted below
        // is the progressive one. getDialog returns null once the download has closed the dialog.
        click(dialog.getDialog().findViewById(R.id.download));
        assertNull(dialog.getDialog());
        List<String> downloads = new ArrayList<>();
        for (DownloadFile file : DownloadCache.getInstance().getDownloadingList()) {
            downloads.add(file.getDownloadUrl());
        }
        // The download list must hold the exact address the page requested, query string included.
        assertTrue(downloads.toString(), downloads.contains(progressive));
        server.stop();
    }

    @Test
    public void twitterPostIsAskedFromTheSyndicationApiWithThePageHeaders() throws Exception {
        // The post id and token travel in the query, so only the path is keyed.
        answers.put("cdn.syndication.twimg.com/tweet-result", "TwitterParser.json");
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "Mozilla/5.0 test");
        String url = "https://x.com/harbourcam/status/1790012345678901234";
        // The headers map is passed as the extra argument, and its User-Agent must come out on the
        // outgoing request.
        List<MediaInfo> list = extract(url, url, headers);

        // Three variants sorted by height; the tallest is 1280 wide, and the first variant's
        // duration is 30033 as given in the saved answer.
        assertEquals(List.of(270, 360, 720), heights(list));
        assertEquals(1280, list.get(2).getWidth());
        assertEquals(30033, list.get(0).getDuration());
        Request request = requests.get(0);
        assertEquals("1790012345678901234", request.url().queryParameter("id"));
        // Only the presence of a token is checked, not its value.
        assertNotNull(request.url().queryParameter("token"));
        assertEquals("Mozilla/5.0 test", request.header("User-Agent"));
    }

    @Test
    public void instagramReelIsAskedWithOrWithoutALoginCookie() throws Exception {
        // The media id is the reel's shortcode read as a base-64 number.
        answers.put("www.instagram.com/api/v1/media/3367905805665929322/info/", "InstagramParser.json");
        String url = "https://www.instagram.com/reel/C69NHx_sYhq/";

        // No Instagram login: the request still goes out, with no cookie.
        List<MediaInfo> list = extract(url, url, new HashMap<String, String>());
        assertEquals(2, list.size());
        // requests.get(0) is this first call's request; the second extract below adds index 1.
        assertNull(requests.get(0).header("cookie"));

        // The session cookie is stored for the reel's URL, and the second request is expected to
        // carry it as its cookie header.
        CookieManager.getInstance().setCookie(url, "sessionid=abc");
        list = extract(url, url, new HashMap<String, String>());
        assertEquals(2, list.size());
        assertEquals("sessionid=abc", requests.get(1).header("cookie"));
    }

    @Test
    public void redtubeQualitiesAreHeightsAndTheSheetShowsThem() throws Exception {
        answers.put("www.redtube.com/media/mp4", "RedtubeExtractor-media.json");
        // Here the source is the saved page HTML, not an address. The extractor finds the media
        // path in it and fetches the mapped JSON.
        List<MediaInfo> list = extract("https://www.redtube.com/45612378", read("RedtubeExtractor.html"), null);
        // The quality is the height.
        assertEquals(List.of(240, 480, 720), heights(list));
        // Width stays 0 because the answer gives only heights.
        assertEquals(0, list.get(0).getWidth());

        // The media sheet labels a height-only quality.
        MediaDialog dialog = new MediaDialog();
        dialog.updateMedia(list, 13);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog.show(activity);
        ShadowLooper.idleMainLooper();
        RecyclerView rows = dialog.getDialog().findViewById(R.id.main_layout);
        // A quality with height 720 and width 0 is labelled 720P(MP4), unlike the width x height
        // labels of the first test.
        assertEquals("720P(MP4)", rowText(rows, 2, R.id.type));
    }

    @Test
    public void xvideosPageGivesItsLowThenHighVideo() throws Exception {
        // No answers are mapped, so both addresses come straight from the page: the 3gp one first,
        // then the mp4.
        List<MediaInfo> list = extract("https://www.xvideos.com/video12345/harbour", read("VideoPageParser.html"), null);
        assertEquals(2, list.size());
        assertTrue(list.get(0).getDownloadUrl().contains("/3gp/"));
        assertTrue(list.get(1).getDownloadUrl().contains("/mp4/"));
        // Only the order of the heights is checked, not their values.
        assertTrue(list.get(0).getHeight() < list.get(1).getHeight());
    }

    @Test
    public void pornhubFlashvarsMediaIsFetchedWithOrWithoutTheSiteCookie() throws Exception {
        answers.put("www.pornhub.com/video/get_media", "FlashvarsExtractor-media.json");
        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", "https://www.pornhub.com/view_video.php?viewkey=65f0a1b2c3d4e");
        // A fresh install has no site cookie: the media list is asked for without one.
        CookieManager.getInstance().removeAllCookies(null);
        List<MediaInfo> list = extract("https://www.pornhub.com/view_video.php?viewkey=65f0a1b2c3d4e",
                read("FlashvarsExtractor.html"), headers);
        assertEquals(List.of(240, 480, 720), heights(list));
        // No cookie header at all, not an empty one, on the first extract's fetch.
        assertNull(requests.get(0).header("cookie"));

        // The cookie is set for a host other than the page's, yet the second request is expected
        // to carry it.
        CookieManager.getInstance().setCookie("https://cn.pornhub.com", "platform=pc");
        list = extract("https://www.pornhub.com/view_video.php?viewkey=65f0a1b2c3d4e",
                read("FlashvarsExtractor.html"), headers);

        assertEquals(List.of(240, 480, 720), heights(list));
        assertEquals("Harbour ferry crossing", list.get(0).getTitle());
        assertEquals(245000, list.get(0).getDuration());
        // The second request carries the stored cookie and the Referer from the headers map.
        assertEquals("platform=pc", requests.get(1).header("cookie"));
        assertEquals(headers.get("Referer"), requests.get(1).header("Referer"));
    }

    @Test
    public void xhamsterPageGivesItsProgressiveQualities() throws Exception {
        // No answers are mapped: the qualities, title and duration all come from the saved page.
        List<MediaInfo> list = extract("https://xhamster.com/videos/mountain-bike-downhill-run-xhAbC12", read("ApiExtractor.html"), null);
        assertEquals(List.of(240, 480, 720), heights(list));
        assertEquals("Mountain bike downhill run", list.get(0).getTitle());
        assertEquals(754000, list.get(0).getDuration());
    }

    @Test
    public void youpornPageDefinitionsAreFetched() throws Exception {
        // The key holds the page's video id and a trailing slash, and it must match the requested
        // path exactly.
        answers.put("www.youporn.com/api/video/media_definitions/17654321/", "ShortUrlExtractor-media.json");
        List<MediaInfo> list = extract("https://www.youporn.com/watch/17654321/harbour/", read("ShortUrlExtractor.html"), null);
        assertEquals(List.of(240, 480, 720), heights(list));
    }

    @Test
    public void nothingIsFoundWhenTheAnswerOrThePageLacksMedia() throws Exception {
        // The media list is not served.
        assertNull(extract("https://www.redtube.com/45612378", read("RedtubeExtractor.html"), null));
        // An address where a page source is expected.
        assertNull(extract("https://www.youporn.com/watch/17654321/harbour/", "https://www.youporn.com/watch/17654321/", null));
        // A page without a player setup.
        assertNull(extract("https://xhamster.com/videos/x", "<html><body>no video</body></html>", null));
        // A Twitter address that names no post asks nothing.
        assertNull(extract("https://x.com/harbourcam", "https://x.com/harbourcam", null));
        // Across all four calls only one request is recorded: the first call's media fetch, which
        // got a 404 because nothing is mapped.
        assertEquals(1, requests.size());
    }
}

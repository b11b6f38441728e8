/*
 * Drives the live-sports flow end to end under Robolectric, from the main screen's Live tile
 * through the event list and a match's stream sheet to the stream player. Every page request the
 * extractors make goes through an OkHttp interceptor installed in setUp, which answers from HTML
 * resources keyed by exact URL, so no request leaves the test. The `pages` map is shared between
 * that interceptor and the tests, so clearing it mid-test turns every later page request into a
 * 404. `openLive` builds the main screen, taps the tile and builds the started LiveHomeActivity,
 * and both tests begin there.
 */
package players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bp.extractor.interfaces.BaseExtractor;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.ui.dialog.LiveItemDialog;
import com.drasavik.vidtubeapp.ui.home.LiveHomeActivity;
import com.drasavik.vidtubeapp.ui.player.LivePlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import testutil.TestBackend;
import testutil.Wait;

/** Live sports: the home screen's live tile, the day's events from the live site, a stream's sheet, the stream player. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
    /**
     * The address LivePlayerActivity must give its player. The first test compares the media
     * item's URI with it character for character.
     */
    private static final String STREAM = "https://live.stream.example/hls/8801/index.m3u8?auth=1715990000-AbCd";
    /** The live site's pages, by address. */
    private final Map<String, String> pages = new HashMap<>();
    /**
     * A new backend is started for each test and stopped in tearDown.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // The keys must equal `request.url().toString()` exactly, scheme and query order included.
        // The values name files under /extract/ on the test classpath.
        pages.put("http://www.wuchajian.tv/index_en.html", "LiveExtractor.html");
        pages.put("http://www.wuchajian.tv/play/steam8801.html", "LiveExtractor-channel.html");
        pages.put("http://www.wuchajian.tv/player/index.html?id=8801&type=hd", "LiveExtractor-player.html");
        // `httpClient` is a static field, so every extractor request runs through this
        // interceptor. It never calls `chain.proceed`, so a URL missing from the map gets a 404
        // with an empty body instead of a network call.
        BaseExtractor.httpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            String page = pages.get(request.url().toString());
            Response.Builder response = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1);
            if (page == null) {
                return response.code(404).message("Not Found").body(ResponseBody.create("", null)).build();
            }
            // The whole resource is read into memory before try-with-resources closes the stream,
            // so the response body does not depend on the closed stream.
            try (InputStream in = LiveJobsTest.class.getResourceAsStream("/extract/" + page)) {
                return response.code(200).message("OK").body(ResponseBody.create(in.readAllBytes(), MediaType.get("text/html"))).build();
            }
        }).build();
    }

    @After
    public void tearDown() {
        // The static client is cleared so that a later test class does not inherit this
        // interceptor and its map.
        BaseExtractor.httpClient = null;
        server.stop();
    }

    /** Home screen, the Live tile: the live screen it opens, with its list. */
    private LiveHomeActivity openLive() {
        // `setup()` takes MainActivity through create, start and resume, so its website list is
        // laid out before a row is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlayerViews.row(main.findViewById(R.id.rcv_website), 4, R.id.tv_web_name, "Live").performClick();
        // Robolectric records the start request instead of launching the activity. The intent is
        // checked, then built into an activity by hand.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveHomeActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(LiveHomeActivity.class, open).setup().get();
    }

    /**
     * The view under `id` must be a TextView, otherwise the cast throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void liveTileListsTheDaysEventsAndTheChosenStreamPlays() {
        LiveHomeActivity live = openLive();
        RecyclerView list = live.findViewById(R.id.listView);
        View match = PlayerViews.row(list, 3, R.id.team1, "Arsenal");
        assertEquals("Chelsea", text(match, R.id.team2));
        assertEquals("Premier League", text(match, R.id.title));
        assertEquals("Live now", text(match, R.id.tvStatus));
        assertEquals("2024-05-18 Saturday", text(match, R.id.date));
        // One row per event, each with its own status. This one has not started yet.
        assertEquals("Not started", text(PlayerViews.row(list, 3, R.id.team1, "Celtics"), R.id.tvStatus));
        View race = PlayerViews.row(list, 3, R.id.team1, "Emilia Romagna Grand Prix");
        assertEquals("Ended", text(race, R.id.tvStatus));
        // A race has no second team, so team2 is hidden with GONE rather than left blank.
        assertEquals(View.GONE, race.findViewById(R.id.team2).getVisibility());
        assertEquals("2024-05-19 Sunday", text(race, R.id.date));

        // The click commits the dialog asynchronously. Idling the main looper runs that commit so
        // that `findFragmentByTag` can find the sheet.
        match.performClick();
        ShadowLooper.idleMainLooper();
        LiveItemDialog streams = (LiveItemDialog) live.getSupportFragmentManager().findFragmentByTag("LiveItemDialog");
        assertEquals("Arsenal", ((TextView) streams.getDialog().findViewById(R.id.team1)).getText().toString());
        PlayerViews.row(streams.getDialog().findViewById(R.id.main_layout), 2, R.id.time, "channel 1").performClick();
        // Finding the stream address runs off the main thread, so this waits up to 10 s for a
        // start request. `peek` leaves the request queued for `getNextStartedActivity` on the next
        // line.
        Wait.until(() -> shadowOf(live).peekNextStartedActivity() != null, 10000);
        Intent play = shadowOf(live).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), play.getComponent().getClassName());

        ActivityController<LivePlayerActivity> player = Robolectric.buildActivity(LivePlayerActivity.class, play).setup();
        // Decoding the stream is the device's part; the activity hands it to the player.
        assertEquals(STREAM, player.get().player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(player.get().player.getPlayWhenReady());
        player.get().findViewById(R.id.vd_back).performClick();
        assertTrue(player.get().isFinishing());
        // The controller takes the finishing activity down through its remaining lifecycle so that
        // its player is released before tearDown.
        player.pause().stop().destroy();
    }

    @Test
    public void streamWithoutAnAddressIsReportedAndAnUnreachableSiteLeavesTheListLoading() {
        LiveHomeActivity live = openLive();
        PlayerViews.row(live.findViewById(R.id.listView), 3, R.id.team1, "Celtics").performClick();
        ShadowLooper.idleMainLooper();
        LiveItemDialog streams = (LiveItemDialog) live.getSupportFragmentManager().findFragmentByTag("LiveItemDialog");
        PlayerViews.row(streams.getDialog().findViewById(R.id.main_layout), 1, R.id.time, "channel 1").performClick();
        // The progress bar going back to GONE marks the end of the lookup. Only then are the toast
        // and the absence of a started activity checked.
        Wait.until(() -> streams.getDialog().findViewById(R.id.prgrBar).getVisibility() == View.GONE, 10000);
        assertEquals("getLiveUrl faild", PlayerViews.toastText());
        assertNull(shadowOf(live).getNextStartedActivity());

        // With the map empty, every page the new screen asks for gets a 404.
        pages.clear();
        LiveHomeActivity again = openLive();
        SwipeRefreshLayout refresh = again.findViewById(R.id.lay_refresh);
        // Lets the failed load finish. The list stays empty and the refresh spinner stays on,
        // because nothing arrived to end it.
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.listView)).getAdapter().getItemCount());
        assertTrue(refresh.isRefreshing());
    }
}

/*
 * Drives the app's browser screens end to end under Robolectric, one local backend per test.
 * Before each test the window-close observers and the stored window and history rows are cleared,
 * so counts start from zero. Each test then builds MainActivity or the screen under test and steps
 * it with simulated taps, page loads and main-looper turns. The private helpers stand in for the
 * WebView's callbacks and for activity round trips, sending the browser's activity to the
 * background while the window grid shows and handing the grid's result back. Results land in the
 * WebView shadow, the fragments' views, prefs, BookmarkManager and WebWindowStore; store writes
 * are polled with Wait.until for up to five seconds rather than checked at once.
 */
package com.drasavik.vidtubeapp.ui.mainweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brarinex.base.MagCoreConfig;
import com.drasavik.vidtubeapp.MainApplication;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.model.BrowserHistory;
import com.drasavik.vidtubeapp.model.MultiWindowInfo;
import com.drasavik.vidtubeapp.ui.bookmark.BookmarkActivity;
import com.drasavik.vidtubeapp.ui.dialog.ChangeApiDialog;
import com.drasavik.vidtubeapp.ui.dialog.FeedbackDialog;
import com.drasavik.vidtubeapp.ui.dialog.RenameBookmarkDialog;
import com.drasavik.vidtubeapp.ui.mulitwindow.MultiWindowActivity;
import com.drasavik.vidtubeapp.ui.selfcenter.BrowserHistoryActivity;
import com.drasavik.vidtubeapp.ui.selfcenter.SelfCenterActivity;
import com.drasavik.vidtubeapp.util.BookmarkManager;
import com.drasavik.vidtubeapp.util.PrefsUtils;
import com.jeremyliao.liveeventbus.core.LiveEventBusCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.net.ServerConfig;
import backend.BackendServer;
import config.AdConfig2;
import testutil.FreshProcess;
import testutil.TestBackend;
import testutil.Wait;

/** The browser's jobs, run from MainActivity and the screens it opens, with Robolectric's WebView as the page. */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own; the feedback test reads
     * what was posted to it.
     */
    private BackendServer server;
    /**
     * The Robolectric application, used by the static start helpers and for reading string
     * resources.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Started before any activity is built, so screens that ask the backend for trending
        // searches, sites or feedback find it running.
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        FreshProcess.clicksEnabled();
        // Browsers of earlier tests are never destroyed: their window-close observers go.
        Field bus = LiveEventBusCore.class.getDeclaredField("bus");
        // The field is private, so reflection is the only way in; if the library renames it,
        // getDeclaredField throws and every test fails here in setUp.
        bus.setAccessible(true);
        ((Map<?, ?>) bus.get(LiveEventBusCore.get())).remove("web_window_removed");
        // The database helper is a process singleton: rows of earlier tests go.
        WebWindowStore.getWindowDao().deleteAll();
        // Clearing history too means checks such as getHistoryCount() == 2 count only this test's
        // visits.
        WebWindowStore.getHistoryDao().deleteAll();
    }

    @After
    public void tearDown() {
        // Stopped after every test, pass or fail, so the next setUp can start a fresh server.
        server.stop();
    }

    // ---- helpers ----

    /** Opens a url the way other screens do (MainActivity.startMainActivityWithUrl). */
    private ActivityController<MainActivity> startMain(String url) {
        // The helper only asks the application to start the activity; Robolectric launches
        // nothing, so the intent is taken from the shadow's queue and built here by hand with its
        // extras.
        MainActivity.startMainActivityWithUrl(app, url, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup runs the activity through create, start and resume; idling afterwards runs what
        // those steps posted, such as adding the browser fragment.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    private static WebViewMainFragment browser(FragmentActivity activity) {
        // The cast throws ClassCastException when the container holds some other fragment, which
        // is why the close-all test checks the container with instanceof instead of calling this.
        return (WebViewMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_web_main_container);
    }

    private static WebCommonFragment window(FragmentActivity activity) {
        // Goes through browser(), so it carries the same cast rule and also needs the current
        // window to be a WebCommonFragment.
        return (WebCommonFragment) browser(activity).getCurrentFragment();
    }

    /** What a page does once it has loaded: the history entry, then the title. */
    private static void pageLoaded(WebCommonFragment web, String url, String title) {
        WebView wv = web.getWebView();
        // The shadow loads no pages, so the back-list entry is pushed and the client callbacks are
        // called directly, in the order a real load would make them.
        shadowOf(wv).pushEntryToHistory(url);
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, title);
        // The screen is drawn again for the loaded page.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** A link tapped on the page. */
    private static void followLink(WebCommonFragment web, String url) {
        WebView wv = web.getWebView();
        // Only the fragment's client decides what to do with the link; its return value is
        // ignored, and the test calls pageLoaded for the new address itself.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
    }

    private static void search(WebCommonFragment web, String text) {
        web.searchEditText.setText(text);
        // IME_ACTION_SEARCH reaches the edit text's editor-action listener just as the keyboard's
        // search key would.
        web.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
    }

    /** A tap; ButterKnife's click guard opens again on the next main-looper turn. */
    static void click(View view) {
        // performClick runs the listener at once; the looper turn runs whatever the listener
        // posted and lets the next tap through the guard.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The text of the last toast (the app's toasts are custom views). */
    private static String lastToast() {
        // Idled first so a toast posted by the last tap has been shown before it is read.
        ShadowLooper.idleMainLooper();
        Toast toast = ShadowToast.getLatestToast();
        // Gives null when no toast has been shown; otherwise the text comes from the custom view's
        // tv_content, not from the toast itself.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_content)).getText().toString();
    }

    static View row(RecyclerView list, int position) {
        // Scrolling, measuring and laying out at 1080 by 4000 forces the list to bind holders,
        // since without a layout pass findViewHolderForAdapterPosition returns null and the
        // itemView call throws.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(RecyclerView list, int position, int id) {
        // Assumes the view with that id inside the row is a TextView.
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private <T extends Activity> T startedFrom(Activity from, Class<T> cls) {
        // getNextStartedActivity takes the intent off the queue, so each call sees the next start;
        // building with that same intent passes its extras to the new screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Opens the window grid from the page's tab button. The browser's activity goes to the
     * background while the grid shows, as on a device.
     */
    private MultiWindowActivity openWindowGrid(ActivityController<MainActivity> main) {
        // The tab button lives in the current window's root view, not in the activity layout.
        click(window(main.get()).rootView.findViewById(R.id.newTabButton));
        return gridOnTop(main);
    }

    private MultiWindowActivity gridOnTop(ActivityController<MainActivity> main) {
        // Only peeked, so the intent stays queued; returnResult later takes it as the request
        // whose result it delivers.
        Intent intent = shadowOf(main.get()).peekNextStartedActivity();
        assertEquals(MultiWindowActivity.class.getName(), intent.getComponent().getClassName());
        // The browser is paused and stopped before the grid is built so that returnResult can
        // restart it as a device would.
        main.pause().stop();
        return Robolectric.buildActivity(MultiWindowActivity.class, intent).setup().get();
    }

    /** The grid has finished: the browser's activity comes back and gets the grid's result. */
    private static void returnResult(ActivityController<MainActivity> main, Activity grid) {
        // Restart, then deliver the result, then resume: onActivityResult runs before onResume, as
        // it does on a device.
        main.restart();
        Intent request = shadowOf(main.get()).getNextStartedActivity();
        shadowOf(main.get()).receiveResult(request, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        main.resume();
        ShadowLooper.idleMainLooper();
    }

    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> cls) {
        ShadowLooper.idleMainLooper();
        // Returns the first fragment of the class, or null when none is attached; tests use null
        // to mean the dialog has been dismissed.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    // ---- job 1: open a site or a search ----

    @Test
    public void searchFromHomeLoadsGoogleAndRecordsEachVisitedPage() {
        // Built without an intent, so the activity opens on its home page rather than the browser.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity.findViewById(R.id.tv_search));
        // The search bar takes focus half a second after the page opens.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        WebCommonFragment web = window(activity);
        WebView wv = web.getWebView();

        // An empty search is ignored.
        click(web.searchButton);
        // Null means nothing has ever been loaded in this WebView.
        assertNull(shadowOf(wv).getLastLoadedUrl());

        search(web, "harbour ferry");
        // The text is appended to the Google search address with spaces encoded as %20.
        assertEquals("https://www.google.com/search?q=harbour%20ferry", shadowOf(wv).getLastLoadedUrl());
        // The search text is kept in a string set under search_history, so the same text is kept
        // once.
        assertEquals(Set.of("harbour ferry"), PrefsUtils.getStringSet2("search_history", null));
        pageLoaded(web, "https://www.google.com/search?q=harbour%20ferry", "harbour ferry - Google Search");

        // A web address is opened as it is, not searched.
        search(web, "https://news.example/ferry");
        // A text starting with https is loaded unchanged.
        assertEquals("https://news.example/ferry", shadowOf(wv).getLastLoadedUrl());
        pageLoaded(web, "https://news.example/ferry", "Ferry timetable");
        // The same page again is recorded once.
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "Ferry timetable");

        // Two rows: the Google results page and the timetable; the repeated title for the same
        // page added no third, and the host is taken from each address.
        Wait.until(() -> WebWindowStore.getHistoryCount() == 2, 5000);
        List<String> titles = new ArrayList<>();
        for (BrowserHistory h : WebWindowStore.getHistories()) {
            titles.add(h.getTitle() + " " + h.getHost());
        }
        // The collected list is the failure message, so a failing run shows what was stored.
        assertTrue(titles.toString(), titles.contains("harbour ferry - Google Search www.google.com"));
        assertTrue(titles.toString(), titles.contains("Ferry timetable news.example"));
    }

    @Test
    public void searchPageShowsRecentAndTrendingSearchesFromTheBackend() {
        // Seeded before the activity exists so the search page reads it as it opens.
        PrefsUtils.putStringSet("search_history", Set.of("tide times"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity.findViewById(R.id.tv_search));
        // The search bar takes focus half a second after the page opens.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        WebCommonFragment web = window(activity);
        WebView wv = web.getWebView();

        assertEquals("tide times", rowText(web.rcvRecentSearch, 0, R.id.textView));
        // Trending searches come from the backend, so the count is polled; the test backend serves
        // three.
        Wait.until(() -> web.rcvTrendingSearch.getAdapter() != null
                && web.rcvTrendingSearch.getAdapter().getItemCount() == 3, 5000);
        assertEquals(View.VISIBLE, web.textTrendingSearch.getVisibility());
        assertEquals("music videos", rowText(web.rcvTrendingSearch, 2, R.id.textView));

        // A trending keyword opens its link; a recent search is searched again.
        click(row(web.rcvTrendingSearch, 2));
        // A trending keyword loads its own link instead of a Google search.
        assertEquals("https://music.example/top", shadowOf(wv).getLastLoadedUrl());
        // Called directly to bring the search page back after the trending tap left it.
        web.showSearchState();
        click(row(web.rcvRecentSearch, 0));
        assertEquals("https://www.google.com/search?q=tide%20times", shadowOf(wv).getLastLoadedUrl());

        // Clearing the recent searches clears what is kept.
        click(web.deleteAddHistory);
        // Reads back null after clearing.
        assertNull(PrefsUtils.getStringSet2("search_history", null));
    }

    // ---- job 1 buttons and job 5: back in the page's history ----

    @Test
    public void backAndForwardMoveInThePageThenBackLeavesTheBrowser() {
        MainActivity activity = startMain("https://news.example/a").get();
        WebCommonFragment web = window(activity);
        WebView wv = web.getWebView();
        pageLoaded(web, "https://news.example/a", "A");
        followLink(web, "https://news.example/b");
        pageLoaded(web, "https://news.example/b", "B");
        // After the second page the back button is fully opaque.
        assertEquals(1f, web.backImage.getAlpha(), 0f);

        // System back goes back in the page while it can.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Two pushed entries let the shadow go back, so back stays inside the page and the browser
        // remains shown.
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertFalse(browser(activity).isHidden());

        click(web.rootView.findViewById(R.id.forwardButton));
        assertEquals(1, shadowOf(wv).getGoForwardInvocations());

        // With going back no longer possible, back hides the browser and goBack is not called
        // again, so the count stays at 1.
        shadowOf(wv).setCanGoBack(false);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertTrue(browser(activity).isHidden());

        // Opening a url again shows the browser with a second window.
        activity.openUrlInWebFragment("https://news.example/c", null, null);
        ShadowLooper.idleMainLooper();
        assertFalse(browser(activity).isHidden());
        // The hidden browser kept its first window, so the new url opens as a second window beside
        // it.
        assertEquals(2, browser(activity).getWindowCount());
        // Home hides it again.
        click(window(activity).rootView.findViewById(R.id.homeButton));
        // Home only hides the browser; its windows stay.
        assertTrue(browser(activity).isHidden());
    }

    // ---- job 2: windows ----

    @Test
    public void windowsAddSwitchCloseAndSurviveARestart() {
        ActivityController<MainActivity> controller = startMain("https://news.example/a");
        MainActivity activity = controller.get();
        WebCommonFragment first = window(activity);

        MultiWindowActivity grid = openWindowGrid(controller);
        click(grid.findViewById(R.id.btnAddWindow));
        // btnAddWindow finishes the grid; the new window it asked for is added once the result
        // reaches the browser, and becomes current at position 1.
        returnResult(controller, grid);
        WebViewMainFragment browser = browser(activity);
        assertEquals(2, browser.getWindowCount());
        assertEquals(1, browser.getCurrentPosition());
        WebCommonFragment second = window(activity);
        // A new empty window shows the home website list until something is loaded.
        assertEquals(View.VISIBLE, second.rcvHomeWebsite.getVisibility());
        search(second, "https://music.example/top");
        // A loaded page leaves a snapshot of its window. (Robolectric's WebView measures itself
        // 0 x 0, so it is given a size as a real one would take.)
        pageLoaded(second, "https://music.example/top", "Top music");
        // Without these bounds the WebView stays 0 by 0 and no snapshot could be drawn.
        second.getWebView().setRight(second.rootView.getWidth());
        second.getWebView().setBottom(second.rootView.getHeight() / 2);
        MultiWindowInfo secondInfo = browser.findWindowInfo(second);
        // The cover path is only set once the snapshot file has been written, and the file must
        // not be empty.
        Wait.until(() -> secondInfo.getWebCoverPath() != null, 5000);
        assertTrue(new File(secondInfo.getWebCoverPath()).length() > 0);

        // Switch to the first window from the grid.
        grid = openWindowGrid(controller);
        assertEquals(2, grid.adapter.getItemCount());
        // assertSame checks the first window's own fragment comes back, not a new one for the same
        // page.
        click(row(grid.findViewById(R.id.recyclerView), 0));
        returnResult(controller, grid);
        assertSame(first, browser.getCurrentFragment());

        // Close window 0, the current one, while another remains.
        grid = openWindowGrid(controller);
        RecyclerView cells = grid.findViewById(R.id.recyclerView);
        // The close button inside cell 0 closes the current window while the grid stays open.
        click(row(cells, 0).findViewById(R.id.btn_close_mulit));
        ShadowLooper.idleMainLooper();
        assertEquals(1, browser.getWindowCount());
        // With one window left the grid's current position moves to 0, and the round frame marks
        // that cell as current.
        assertEquals(0, grid.adapter.getCurrentPosition());
        assertEquals(View.VISIBLE, row(cells, 0).findViewById(R.id.iv_round_frame).getVisibility());
        // return_btn finishes the grid; the result makes the remaining window current and shows
        // it.
        click(grid.findViewById(R.id.return_btn));
        returnResult(controller, grid);
        assertSame(second, browser.getCurrentFragment());
        assertTrue(second.isVisible());

        // The store must have dropped the closed window before the activity goes, or the restart
        // would bring it back too.
        Wait.until(() -> WebWindowStore.getWindows().size() == 1, 5000);
        controller.pause().stop().destroy();

        // After a restart the kept window comes back before the new one.
        MainActivity again = startMain("https://news.example/b").get();
        // A process-wide static list, so it still holds the windows after the earlier activity was
        // destroyed.
        List<MultiWindowInfo> windows = MainApplication.multiWindowList;
        assertEquals(2, windows.size());
        assertEquals("https://music.example/top", windows.get(0).getLinkUrl());
        // The restored window keeps the snapshot file written before the restart.
        assertEquals(secondInfo.getWebCoverPath(), windows.get(0).getWebCoverPath());
        assertEquals("https://news.example/b", windows.get(1).getLinkUrl());
        // The newly opened url is current, at position 1 after the restored window.
        assertEquals(1, browser(again).getCurrentPosition());
    }

    @Test
    public void theEleventhWindowOpensTheGridWithTheLimitHintAndCloseAllEmptiesTheStore() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView sites = activity.findViewById(R.id.rcv_website);
        // The four home sites come from the backend, so the list is polled before any row is
        // tapped.
        Wait.until(() -> sites.getAdapter() != null && sites.getAdapter().getItemCount() == 4, 5000);
        // Each tap on site row 1 opens another window; ten taps reach the limit without the grid
        // being started.
        for (int i = 0; i < 10; i++) {
            click(row(sites, 1));
            ShadowLooper.idleMainLooper();
        }
        assertEquals(10, browser(activity).getWindowCount());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // The eleventh tap adds nothing; instead it opens the grid, which gridOnTop asserts, and
        // shows the limit hint.
        click(row(sites, 2));
        assertEquals(10, browser(activity).getWindowCount());
        MultiWindowActivity grid = gridOnTop(controller);
        assertEquals(app.getString(R.string.max_window_hint), lastToast());
        // Reset so the next read sees only the toast from the grid's add button.
        ShadowToast.reset();
        click(grid.findViewById(R.id.btnAddWindow));
        assertEquals(app.getString(R.string.max_window_hint), lastToast());
        // A refused add leaves the grid open rather than finishing it.
        assertFalse(grid.isFinishing());

        // All ten windows are in the store before close-all, so the later empty store shows the
        // deletion itself.
        Wait.until(() -> WebWindowStore.getWindows().size() == 10, 5000);
        click(grid.findViewById(R.id.close_all));
        returnResult(controller, grid);
        // After close-all the container no longer holds the browser; instanceof lets null or
        // another fragment pass without a cast.
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.fl_web_main_container) instanceof WebViewMainFragment);
        Wait.until(() -> WebWindowStore.getWindows().isEmpty(), 5000);
    }

    // ---- job 3: bookmarks ----

    @Test
    public void bookmarksToggleOnAPageAndTheListOpensRenamesAndDeletes() {
        MainActivity activity = startMain("https://news.example/a").get();
        WebCommonFragment web = window(activity);
        // A process-wide instance, so its count covers every bookmark added in this test.
        BookmarkManager bookmarks = BookmarkManager.getInstance();
        pageLoaded(web, "https://news.example/a", "News A");
        // Each tap toggles: saved, then removed, then saved again by the third tap below.
        click(web.favBookmarkIcon);
        assertEquals(app.getString(R.string.bookmark_saved_suc), lastToast());
        click(web.favBookmarkIcon);
        assertFalse(bookmarks.hasBookmark(app, "https://news.example/a"));
        click(web.favBookmarkIcon);
        followLink(web, "https://news.example/b");
        pageLoaded(web, "https://news.example/b", "News B");
        click(web.favBookmarkIcon);
        // A and B, one bookmark for each page.
        assertEquals(2, bookmarks.getBookmarkCount());

        click(web.rootView.findViewById(R.id.bookmarkListBtn));
        BookmarkActivity list = startedFrom(activity, BookmarkActivity.class);
        RecyclerView rows = list.findViewById(R.id.bookmark_list);
        // The name is the page title (Robolectric's WebView reports the address as its title).
        assertEquals(web.getWebView().getTitle(), rowText(rows, 1, R.id.tv_title));
        // Rows follow the order the bookmarks were added: A at 0, B at 1.
        assertEquals("https://news.example/a", rowText(rows, 0, R.id.tv_address));
        assertEquals("https://news.example/b", rowText(rows, 1, R.id.tv_address));

        // Rename the first: an empty name is refused, a new one is kept and shown.
        click(row(rows, 0).findViewById(R.id.iv_operation_more));
        // The rename and delete items sit in the list's popup window, not in the row.
        click(list.popupWindow.getContentView().findViewById(R.id.tv_rename));
        RenameBookmarkDialog rename = shown(list, RenameBookmarkDialog.class);
        EditText name = rename.getDialog().findViewById(R.id.edt_name);
        // The dialog opens filled with the row's current name.
        assertEquals(rowText(rows, 0, R.id.tv_title), name.getText().toString());
        name.setText("");
        click(rename.getDialog().findViewById(R.id.tv_done));
        assertEquals("bookmark name is empty", lastToast());
        // The trailing space is trimmed before the name is kept, as the next check shows.
        name.setText("Harbour news ");
        click(rename.getDialog().findViewById(R.id.tv_done));
        ShadowLooper.idleMainLooper();
        assertEquals("Harbour news", rowText(rows, 0, R.id.tv_title));

        // Delete the second.
        click(row(rows, 1).findViewById(R.id.iv_operation_more));
        click(list.popupWindow.getContentView().findViewById(R.id.tv_delete));
        // Delete removes the row from the adapter and the bookmark from the manager at once.
        assertEquals(1, list.adapter.getItemCount());
        assertFalse(bookmarks.hasBookmark(app, "https://news.example/b"));

        // Open the one left.
        click(row(rows, 0));
        // Tapping a row starts a page open with the address in it_open_url; that activity is not
        // built.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("https://news.example/a", open.getStringExtra("it_open_url"));
        list.onBackPressed();
        // Back sets result code 11 with the remaining count in INTENT_COUNT_KEY, here 1, for the
        // self centre to show.
        assertEquals(11, shadowOf(list).getResultCode());
        assertEquals(1, shadowOf(list).getResultIntent().getIntExtra(SelfCenterActivity.INTENT_COUNT_KEY, -1));
    }

    @Test
    public void aBookmarkNameOver150BytesIsRefused() {
        // Added before the list is built so it is row 0 when the list opens.
        BookmarkManager.getInstance().addBookmark(app, "Ferry", "https://news.example/ferry", "news.example");
        BookmarkActivity list = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.bookmark_list);
        click(row(rows, 0).findViewById(R.id.iv_operation_more));
        click(list.popupWindow.getContentView().findViewById(R.id.tv_rename));
        RenameBookmarkDialog rename = shown(list, RenameBookmarkDialog.class);
        EditText name = rename.getDialog().findViewById(R.id.edt_name);
        // 51 three-byte characters: 153 bytes.
        name.setText("渡".repeat(51));
        // The counter counts bytes against a limit of 150, so 51 characters read as 153/150.
        assertEquals("153/150", ((TextView) rename.getDialog().findViewById(R.id.tv_count)).getText().toString());
        click(rename.getDialog().findViewById(R.id.tv_done));
        assertEquals("bookmark name is too long", lastToast());
        // A refused name leaves the stored name as it was.
        assertEquals("Ferry", BookmarkManager.getInstance().getBookmarks(app).get(0).getSiteName());
        // 50 three-byte characters make exactly 150 bytes, and that name is accepted.
        name.setText("渡".repeat(50));
        click(rename.getDialog().findViewById(R.id.tv_done));
        assertEquals("渡".repeat(50), BookmarkManager.getInstance().getBookmarks(app).get(0).getSiteName());
    }

    // ---- job 4: history screen ----

    @Test
    public void historyScreenOpensAPageAndDeletesWithSelectAll() {
        // Rows go straight into the store, so every screen below reads them from there.
        WebWindowStore.getHistoryDao().insert("https://news.example/a", "A");
        WebWindowStore.getHistoryDao().insert("https://news.example/b", "B");
        WebWindowStore.getHistoryDao().insert("https://news.example/c", "C");
        SelfCenterActivity self = Robolectric.buildActivity(SelfCenterActivity.class).setup().get();
        TextView historyCount = self.findViewById(R.id.tv_history_count);
        // The count label fills in later, so it is polled until it reads 3.
        Wait.until(() -> "3".equals(historyCount.getText().toString()), 5000);
        click(self.findViewById(R.id.ll_history));
        // Peeked, not taken, so the same request can be answered with receiveResult at the end;
        // startedFrom then takes it off the queue.
        Intent request = shadowOf(self).peekNextStartedActivity();
        BrowserHistoryActivity history = startedFrom(self, BrowserHistoryActivity.class);
        RecyclerView rows = history.findViewById(R.id.rcv_history);
        Wait.until(() -> history.adapter.getItemCount() == 3, 5000);

        // A tap outside delete mode opens the page.
        String link = rowText(rows, 0, R.id.tv_address);
        click(row(rows, 0));
        // Outside delete mode a tap starts a page open whose it_open_url is the row's address.
        assertEquals(link, shadowOf(history).getNextStartedActivity().getStringExtra("it_open_url"));

        // Delete one.
        View delete = history.findViewById(R.id.iv_end_first);
        View selectAll = history.findViewById(R.id.iv_end_second);
        // The first delete tap enters delete mode, the row tap selects, the second delete tap
        // removes the selection, leaving two.
        click(delete);
        click(row(rows, 0));
        click(delete);
        assertEquals(2, history.adapter.getItemCount());
        Wait.until(() -> WebWindowStore.getHistoryCount() == 2, 5000);

        // Then one tap and select all: both are chosen and go (no stale count).
        click(delete);
        // Enters delete mode again and selects row 0; select all then picks both remaining rows,
        // and delete removes them.
        click(row(rows, 0));
        click(selectAll);
        click(delete);
        assertEquals(0, history.adapter.getItemCount());
        // An empty list shows the no-data view.
        assertEquals(View.VISIBLE, history.findViewById(R.id.tv_no_data).getVisibility());
        Wait.until(() -> WebWindowStore.getHistoryCount() == 0, 5000);

        history.onBackPressed();
        // Hands the history screen's result to the self centre, which sets the count label from it
        // to 0.
        shadowOf(self).receiveResult(request, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        assertEquals("0", historyCount.getText().toString());
    }

    @Test
    public void leavingDeleteModeDropsTheSelection() {
        WebWindowStore.getHistoryDao().insert("https://news.example/a", "A");
        WebWindowStore.getHistoryDao().insert("https://news.example/b", "B");
        BrowserHistoryActivity history = Robolectric.buildActivity(BrowserHistoryActivity.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.rcv_history);
        Wait.until(() -> history.adapter.getItemCount() == 2, 5000);
        View delete = history.findViewById(R.id.iv_end_first);
        click(delete);
        click(row(rows, 0));
        // Back while in delete mode leaves the mode instead of finishing the screen.
        history.onBackPressed();
        assertFalse(history.isFinishing());
        // Back into delete mode: nothing chosen, so delete removes nothing.
        click(delete);
        // The second tap deletes, but the selection made before leaving is gone, so both rows
        // stay.
        click(delete);
        assertEquals(2, history.adapter.getItemCount());
    }

    // ---- job 7: self centre ----

    @Test
    public void selfCenterShowsItsCountsAndOpensItsLinks() {
        BookmarkManager.getInstance().addBookmark(app, "A", "https://news.example/a", "news.example");
        BookmarkManager.getInstance().addBookmark(app, "B", "https://news.example/b", "news.example");
        WebWindowStore.getHistoryDao().insert("https://news.example/a", "A");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView sites = main.findViewById(R.id.rcv_website);
        // Sites from the backend are awaited here so the self centre can show four.
        Wait.until(() -> sites.getAdapter() != null && sites.getAdapter().getItemCount() == 4, 5000);
        // The avatar opens the self centre, which is built from the started intent.
        click(main.findViewById(R.id.riv_user_avatar));
        SelfCenterActivity self = startedFrom(main, SelfCenterActivity.class);

        TextView sitesCount = self.findViewById(R.id.tv_sites_count);
        Wait.until(() -> "4".equals(sitesCount.getText().toString()), 5000);
        assertEquals("2", ((TextView) self.findViewById(R.id.tv_bookmark_count)).getText().toString());
        assertEquals("1", ((TextView) self.findViewById(R.id.tv_history_count)).getText().toString());
        // The user name is built from MagCoreConfig.deviceId.
        assertEquals("User " + MagCoreConfig.deviceId, ((TextView) self.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("Version 3.0.5.1", ((TextView) self.findViewById(R.id.tv_version)).getText().toString());

        click(self.findViewById(R.id.ll_bookmark));
        assertEquals(BookmarkActivity.class.getName(), shadowOf(self).getNextStartedActivity().getComponent().getClassName());
        click(self.findViewById(R.id.ll_sites));
        // The sites entry opens the browser with create_new as its entry source.
        assertEquals("create_new", shadowOf(self).getNextStartedActivity().getStringExtra("it_web_enter_source"));
        click(self.findViewById(R.id.tv_go_help));
        // The help page address is made by AdConfig2 from a relative path.
        assertEquals(AdConfig2.getInstance().getUrl("helps/?bp_noc=2"), shadowOf(self).getNextStartedActivity().getStringExtra("it_open_url"));
        click(self.findViewById(R.id.tv_share_vidtube));
        // Sharing goes through a system chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(self).getNextStartedActivity().getAction());

        // Reset PIN shows the private space page of My Files.
        click(self.findViewById(R.id.tv_reset_private_psw));
        ShadowLooper.idleMainLooper();
        // The check reads the pager of the MainActivity built earlier, which Robolectric keeps
        // alive while the self centre is on top.
        assertTrue(self.isFinishing());
        assertEquals(2, ((androidx.viewpager2.widget.ViewPager2) main.findViewById(R.id.vp_main_home)).getCurrentItem());
    }

    @Test
    public void feedbackWithinTheCounterLimitReachesTheBackend() {
        // Built on its own without an intent; only the feedback dialog is exercised.
        SelfCenterActivity self = Robolectric.buildActivity(SelfCenterActivity.class).setup().get();
        click(self.findViewById(R.id.tv_feedback));
        FeedbackDialog dialog = shown(self, FeedbackDialog.class);
        EditText content = dialog.getDialog().findViewById(R.id.edt_content);
        TextView count = dialog.getDialog().findViewById(R.id.tv_count);
        View done = dialog.getDialog().findViewById(R.id.tv_done);

        // No text and whitespace only are both refused with the same toast, and the dialog stays
        // shown.
        click(done);
        assertEquals("content is empty", lastToast());
        content.setText("   ");
        click(done);
        assertEquals("content is empty", lastToast());
        assertNotNull(shown(self, FeedbackDialog.class));
        // 501 ASCII characters are 501 bytes, one over the 500 limit.
        content.setText("x".repeat(501));
        assertEquals("501/500", count.getText().toString());
        click(done);
        assertEquals("content is too long", lastToast());

        // 200 bytes is within the 500 the counter shows.
        String text = "The download button stays grey on ferry pages. ".repeat(4) + "x".repeat(12);
        // Four 47-character sentences plus 12 characters make 200, well inside 500.
        content.setText(text);
        assertEquals("200/500", count.getText().toString());
        click(done);
        Wait.until(() -> !server.posted("/feedback/submit").isEmpty(), 5000);
        // The backend saw the submitted text in the body posted to /feedback/submit.
        assertTrue(server.posted("/feedback/submit").get(0).contains(text.trim()));
        // The success toast comes from a string resource, and the dialog is dismissed afterwards.
        Wait.until(() -> app.getString(R.string.toast_feedback_success).equals(lastToast()), 5000);
        assertNull(shown(self, FeedbackDialog.class));
    }

    @Test
    public void threeVersionTapsOpenTheApiSwitchOnlyOnNonReleaseBuilds() {
        SelfCenterActivity self = Robolectric.buildActivity(SelfCenterActivity.class).setup().get();
        View version = self.findViewById(R.id.tv_version);
        for (int i = 0; i < 3; i++) {
            click(version);
        }
        // With the build type init gives it, three taps open nothing.
        assertNull(shown(self, ChangeApiDialog.class));

        // buildType is static, so the finally block calls ServerConfig.init to restore it and keep
        // the change out of later tests in this process.
        ServerConfig.buildType = "debug";
        try {
            for (int i = 0; i < 3; i++) {
                // Three taps with the debug build type do open the API switch dialog.
                click(version);
            }
            assertNotNull(shown(self, ChangeApiDialog.class));
        } finally {
            ServerConfig.init();
        }
    }
}

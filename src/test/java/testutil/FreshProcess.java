package testutil;

import android.app.Application;

import com.drasavik.vidtubeapp.AppStartupManager;
import com.drasavik.vidtubeapp.adc.AdcManager;
import com.drasavik.vidtubeapp.base.AppLifecycleUtils;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.library.cache.DownloadCache;
import app.library.cache.LocalMediaCache;
import app.transfer.p2p.FileTransferManager;
import butterknife.internal.DebouncingOnClickListener;
import io.reactivex.subjects.Subject;
import manager.P2pTransferManager;

/**
 * Robolectric makes a new Application for every test while the app's process-wide singletons
 * stay: these put them back as a fresh process would have them, one piece each.
 */
public final class FreshProcess {
    private FreshProcess() {
    }

    /** The app's once-per-process start (AppStartupManager) has not run: the next start runs it again. */
    public static void startupNotRun() {
        AppStartupManager.getInstance().initializing.set(false);
        AppStartupManager.getInstance().initialized.set(false);
    }

    /** The start has not run and LocalMediaCache has loaded nothing: the next start scans MediaStore again. */
    public static void appNotStarted() {
        startupNotRun();
        LocalMediaCache.getInstance().loaded.set(false);
    }

    /**
     * ButterKnife's click debounce is static: a re-enable left queued by an earlier test's main
     * looper would drop every click of this one.
     */
    public static void clicksEnabled() {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * AppLifecycleUtils registered itself on the first test's Application only: this one gets it
     * too (once), with no activity started yet.
     */
    public static void activityTracking(Application app) {
        AppLifecycleUtils lifecycle = AppLifecycleUtils.getInstance();
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        if (!callbacks.contains(lifecycle)) {
            app.registerActivityLifecycleCallbacks(lifecycle);
        }
        lifecycle.startedCount = 0;
        lifecycle.foreground = false;
    }

    /** No download runs or has a status (the finished ones DownloadCache knows stay). */
    public static void noDownloadsRunning() {
        DownloadCache cache = DownloadCache.getInstance();
        cache.statuses.clear();
        cache.downloading.clear();
    }

    /** No download runs, has a status or is known as finished. */
    public static void noDownloads() {
        noDownloadsRunning();
        DownloadCache.getInstance().completed.clear();
    }

    /**
     * The transfer managers' progress pipelines (throttled, then observed on the main looper) are
     * built once: a drain an earlier test left queued on the main looper is dropped when
     * Robolectric resets it, which leaves the pipeline waiting on that drain for good, so no
     * progress reaches a screen again. Each manager gets a new pipeline; the old one is completed.
     */
    public static void transferProgressDelivered() {
        newProgressPipeline(FileTransferManager.getInstance(), "initProgressPipeline");
        newProgressPipeline(P2pTransferManager.getInstance(), "initProgressSubject");
    }

    private static void newProgressPipeline(Object manager, String init) {
        ReflectionHelpers.<Subject<?>>getField(manager, "progressSubject").onComplete();
        ReflectionHelpers.callInstanceMethod(manager, init);
    }

    /** No ad spaces, and none asked for yet. */
    public static void noAdSpaces() {
        AdcManager.getInstance().spaces.clear();
        AppStartupManager.getInstance().adSpaceStatus = 0;
    }
}

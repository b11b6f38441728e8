package app.download2;

import static org.junit.Assert.assertArrayEquals;

import com.drasavik.vidtubeapp.model.DownloadFile;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.util.StoragePaths;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import app.download.DownloadMachine;
import app.library.cache.DownloadCache;
import testutil.FreshProcess;
import testutil.MediaServer;
import testutil.Wait;

/** What the download tests share: an empty download state, a video to download, its slices and status. */
final class Downloads {
    private Downloads() {
    }

    /** Robolectric keeps the app's singletons from test to test; the download state starts empty. */
    static void reset() {
        StoragePaths.createDirs(); // as WelcomeActivity does at launch
        DownloadController controller = DownloadController.getInstance();
        for (DownloadMachine machine : controller.tasks.values()) {
            machine.stop();
        }
        controller.tasks.clear();
        controller.listeners.clear();
        controller.retryCounts.clear();
        FreshProcess.noDownloads();
    }

    /** A video of the media server, named name.mp4 there. */
    static VideoFile video(MediaServer media, String name) {
        VideoFile item = new VideoFile(UUID.randomUUID().toString());
        item.setTitle(name);
        item.setFormat("mp4");
        item.setDownloadUrl(media.url(name + ".mp4"));
        return item;
    }

    static File slice(DownloadFile file, int index) {
        return new File(file.getSliceInfoMap().get(index).getLocalPath());
    }

    static int status(DownloadFile file) {
        return DownloadCache.getInstance().getStatus(file.getDownloadId());
    }

    /** The download finishes with the bytes the media server serves. */
    static void assertServed(MediaServer media, DownloadFile file) throws Exception {
        Wait.until(() -> status(file) == 3, 20_000);
        assertArrayEquals(media.bytes, Files.readAllBytes(new File(file.getFilePath()).toPath()));
    }
}

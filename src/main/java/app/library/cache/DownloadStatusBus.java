/*
 * Publishes download-status events on the shared "DOWNLOAD_STATUS" channel of LiveEventBus and
 * lets lifecycle-bound observers subscribe to it. Each post method wraps the given DownloadFile in
 * a DownloadHolder tagged with a fixed integer code that matches the digit in its own name.
 * Observers tell the events apart by that code.
 */
package app.library.cache;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.drasavik.vidtubeapp.model.DownloadFile;

import event.DownloadHolder;

public class DownloadStatusBus {
    public static void postDownloadStatus2(DownloadFile file){
        // Every poster and observeDownloadStatus use the same key and the same DownloadHolder
        // type. Changing either in one place would split the channel.
        LiveEventBus.get("DOWNLOAD_STATUS", DownloadHolder.class).post(new DownloadHolder(2,file));
    }
    public static void postDownloadStatus3(DownloadFile file){
        LiveEventBus.get("DOWNLOAD_STATUS", DownloadHolder.class).post(new DownloadHolder(3,file));
    }
    public static void postDownloadStatus4(DownloadFile file){
        LiveEventBus.get("DOWNLOAD_STATUS", DownloadHolder.class).post(new DownloadHolder(4,file));
    }
    public static void postDownloadStatus5(DownloadFile file){
        LiveEventBus.get("DOWNLOAD_STATUS", DownloadHolder.class).post(new DownloadHolder(5,file));
    }
    public static void postDownloadStatus6(DownloadFile file){
        LiveEventBus.get("DOWNLOAD_STATUS", DownloadHolder.class).post(new DownloadHolder(6,file));
    }
    public static void postDownloadStatus8(DownloadFile file){
        LiveEventBus.get("DOWNLOAD_STATUS", DownloadHolder.class).post(new DownloadHolder(8,file));
    }
    public static void observeDownloadStatus(LifecycleOwner owner, Observer<DownloadHolder> observer){
        LiveEventBus.get("DOWNLOAD_STATUS", DownloadHolder.class).observe(owner,observer);
    }
}

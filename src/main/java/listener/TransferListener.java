package listener;

import com.drasavik.vidtubeapp.ui.filetransfer.bean.FileTransferBean;

import java.util.List;

/**
 * Transfer events. The managers wrap the screen's listener in one of these and fire the same
 * methods on it; every method does nothing unless overridden.
 */
public abstract class TransferListener {

    public void onReady() {
    }

    /**
     * Items were listed or added to the transfer.
     */
    public void onItemsChanged(List<FileTransferBean> items) {
    }

    public void onTransferStarted(FileTransferBean bean) {
    }

    public void onProgress(FileTransferBean bean, long done, long total) {
    }

    public void onTransferFinished(FileTransferBean bean) {
    }

    public void onTransferFailed(FileTransferBean bean, Throwable throwable) {
    }

    public void onDisconnected() {
    }
}

/*
 * Shared state for a task that moves one file: the port, the file's bean, volatile stop and pause
 * flags, a lock object, and the listener that subclasses report to through the notify methods,
 * which pass the current bean along.
 */
package transfer;

import com.drasavik.vidtubeapp.ui.filetransfer.bean.FileTransferBean;

import listener.TransferListener;

/**
 * Base of a task that moves one file. stop() ends the item (the run loop checks stopped);
 * cancel() tears the task down and drops the listener.
 */
public abstract class TransferTaskBase {

    protected final int port;

    protected FileTransferBean bean;

    protected volatile boolean stopped;

    protected volatile boolean paused;

    protected final Object lock = new Object();

    private volatile TransferListener listener;

    public TransferTaskBase(int port) {
        this.port = port;
    }

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    public void stop() {
        stopped = true;
    }

    public void cancel() {
        // Cleared before stopped is set, so a run loop that reads stopped as true then reads the
        // listener as null and reports nothing more.
        listener = null;
        stopped = true;
    }

    protected void notifyStarted() {
        // Read once into a local, so a cancel() between the null check and the call cannot cause a
        // NullPointerException; each notify method does the same.
        TransferListener l = listener;
        if (l != null) {
            l.onTransferStarted(bean);
        }
    }

    protected void notifyProgress(long done, long total) {
        TransferListener l = listener;
        if (l != null) {
            l.onProgress(bean, done, total);
        }
    }

    protected void notifyFinished() {
        TransferListener l = listener;
        if (l != null) {
            l.onTransferFinished(bean);
        }
    }

    protected void notifyFailed(Exception e) {
        TransferListener l = listener;
        if (l != null) {
            l.onTransferFailed(bean, e);
        }
    }
}

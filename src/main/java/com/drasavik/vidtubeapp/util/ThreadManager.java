/*
 * Keeps three lazily started background HandlerThreads for download, play and write work, in one
 * shared instance reached through Holder. Each post method queues work on its own thread only when
 * called from the main thread. From any other thread it runs the task at once on the caller, so
 * the task does not wait behind work already queued.
 */
package com.drasavik.vidtubeapp.util;

import android.os.Handler;
import android.os.HandlerThread;

import com.jeremyliao.liveeventbus.utils.ThreadUtils;

public class ThreadManager {
    public Handler downloadHandler;
    public HandlerThread downloadThread;

    public Handler playHandler;
    public HandlerThread playThread;

    public Handler writeHandler;
    public HandlerThread writeThread;


    public static ThreadManager getInstance() {
        return ThreadManager.Holder.getInstance();
    }

    public final void ensureDownloadThread() {

        // Rebuilds the thread and handler when either is missing or the thread has died; a live
        // thread is reused. The post methods call this only from the main thread.
        if (downloadHandler == null || downloadThread == null || !downloadThread.isAlive()) {
            downloadThread = new HandlerThread("downloaderThread");
            downloadThread.start();
            downloadHandler = new Handler(downloadThread.getLooper());
        }
    }

    public final void ensurePlayThread() {
        if (playHandler == null || playThread == null || !playThread.isAlive()) {
            playThread = new HandlerThread("playThread");
            playThread.start();
            playHandler = new Handler(playThread.getLooper());
        }
    }

    public final void ensureWriteThread() {
        if (writeHandler == null || writeThread == null || !writeThread.isAlive()) {
            writeThread = new HandlerThread("writeThread");
            writeThread.start();
            writeHandler = new Handler(writeThread.getLooper());
        }
    }

    public void postDownload(Runnable runnable) {
        if (ThreadUtils.isMainThread()) {
            ensureDownloadThread();
            // Tasks posted here run one at a time, in posting order, on the single download
            // thread.
            downloadHandler.post(runnable);
        } else {
            // Off the main thread, a null runnable is skipped instead of run.
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public void postPlay(Runnable runnable) {
        if (ThreadUtils.isMainThread()) {
            ensurePlayThread();
            playHandler.post(runnable);
        } else {
            if (runnable != null) {
                runnable.run();
            }
        }
    }


    public void postWrite(Runnable runnable) {
        if (ThreadUtils.isMainThread()) {
            ensureWriteThread();
            writeHandler.post(runnable);
        } else {
            if (runnable != null) {
                runnable.run();
            }
        }
    }


    public static class Holder {
        /**
         * INSTANCE is public and not final, so getInstance returns whatever the field currently
         * holds.
         */
        public static ThreadManager INSTANCE = new ThreadManager();

        public static ThreadManager getInstance() {
            return INSTANCE;
        }
    }
}

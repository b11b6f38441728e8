/*
 * Saves a crash report for any uncaught exception, then passes the exception on to whichever
 * default handler was installed before. install must run first, both to capture that previous
 * handler and to register this one.
 */
package com.drasavik.vidtubeapp.util;

import androidx.annotation.NonNull;

/**
 * 未捕获异常处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public Thread.UncaughtExceptionHandler defaultHandler;

    public static class CrashHandlerHolder {
        public static final CrashHandler INSTANCE = new CrashHandler();

        public static CrashHandler getInstance() {
            return INSTANCE;
        }
    }

    public static CrashHandler getInstance() {
        return CrashHandlerHolder.getInstance();
    }

    public CrashHandler() {

    }

    public void install() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
        try {
            // Failures while saving are swallowed so the previous handler still receives the
            // crash.
            FileUtils.saveCrashReport(throwable);
        } catch (Exception e) {
            // Ignored
        }
        // With no earlier handler, the call simply returns after saving.
        if (defaultHandler != null) {
            // 交由之前的默认异常处理器处理
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}

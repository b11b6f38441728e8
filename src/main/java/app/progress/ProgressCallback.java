/*
 * Reports an amount already done out of a total.
 */
package app.progress;

/**
 * 进度回调
 */
public interface ProgressCallback {

    void onUpdate(long already, long total);

}

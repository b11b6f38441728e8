/*
 * Declares callbacks for progress, coded errors, state changes, retries, start and per-chunk
 * results.
 */
package app.progress;

public interface TaskListener {
    void onProgress(float value);

    void onErrorCode(Throwable throwable, int code);

    void onStateChanged(int state);

    void onRetry(int tryCount);

    void onStart();

    void onChunk(long downLoadSize, long downLoadStart, int result);
}

/*
 * Declares callbacks for a progress value, int-keyed errors, lifecycle changes and current/total
 * time updates.
 */
package app.progress;

import android.util.SparseArray;

public interface ProgressListener {

    void onProgress(float progress);

    void onError(SparseArray<Throwable> errors);

    void onResume();

    void onPause();

    void onStop();

    void onStart();

    void onTimeUpdate(long currentTime, long totalTime);
}

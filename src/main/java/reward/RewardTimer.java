package reward;

import android.app.Activity;
import android.os.Handler;

/**
 * Bounds the wait for a triggered reward or interstitial ad: when the time runs out the finish
 * action runs on the main thread, unless stop came first. The 8 s match the startup ad's window.
 */
public class RewardTimer {

    private static final long DURATION_MS = 8000;

    private final Handler handler;
    private Runnable onFinish;
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            if (onFinish != null) {
                onFinish.run();
            }
        }
    };

    public RewardTimer(Activity activity) {
        handler = new Handler(activity.getMainLooper());
    }

    public RewardTimer setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
        return this;
    }

    /**
     * Starts the countdown again from the full length.
     */
    public void start() {
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, DURATION_MS);
    }

    public void stop() {
        handler.removeCallbacks(finishTask);
    }
}

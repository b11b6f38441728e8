package task;

import com.drasavik.vidtubeapp.util.StoragePaths;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs start-up jobs, each at most once until reset. Task 1 creates the storage folders, the job
 * WelcomeActivity runs inline on a cold start.
 */
public class BackgroundTaskManager {

    public static final int TASK_CREATE_DIRS = 1;

    private static final BackgroundTaskManager instance = new BackgroundTaskManager();

    private final Set<Integer> started = new HashSet<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static BackgroundTaskManager getInstance() {
        return instance;
    }

    /**
     * Forgets which tasks have run, so each can run again.
     */
    public synchronized void reset() {
        started.clear();
    }

    /**
     * Runs the task unless it already ran since the last reset: on the background thread when
     * background is true, otherwise on the calling thread. Unknown task ids do nothing.
     */
    public void startTask(int taskId, boolean background) {
        final Runnable job;
        if (taskId == TASK_CREATE_DIRS) {
            job = new Runnable() {
                @Override
                public void run() {
                    StoragePaths.createDirs();
                }
            };
        } else {
            return;
        }
        synchronized (this) {
            if (!started.add(taskId)) {
                return;
            }
        }
        if (background) {
            executor.execute(job);
        } else {
            job.run();
        }
    }
}

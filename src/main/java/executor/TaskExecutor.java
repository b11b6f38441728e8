/*
 * Runs submitted tasks one at a time, in submission order, on a single worker thread named
 * "TD.TaskExecuteThread". Tasks wait in an unbounded queue. getInstance lazily creates a shared
 * instance, but the public constructor also lets callers build separate executors.
 */
package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 描述:线程异步队列
 */

public class TaskExecutor {

    public final ExecutorService executor;

    public static TaskExecutor instance;

    /**
     * Synchronized, so concurrent first calls create only one shared instance.
     */
    public synchronized static TaskExecutor getInstance() {
        try {
            if (instance == null) {
                instance = new TaskExecutor();
            }
        } catch (Exception e) {
        }
        return instance;
    }

    public TaskExecutor() {
        new LinkedBlockingQueue<Runnable>();
        // Core and maximum size of 1 keep exactly one worker, and the unbounded queue means a
        // submission is never rejected for lack of capacity.
        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                String name = "TD.TaskExecuteThread";
                Thread thread = new Thread(runnable, name);
                return thread;
            }
        });
    }

    /**
     * 执行异步任务
     *
     * @param runnable 具体执行任务(lambda)
     */
    public void execute(Runnable runnable) {
        try {
            // Any exception from submission, such as a rejection after shutdown, is dropped: the
            // task simply does not run and the caller gets no signal.
            executor.execute(runnable);
        } catch (Exception e) {
        }
    }

}

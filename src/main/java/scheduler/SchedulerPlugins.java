/*
 * Creates a scheduler through an optional init hook, then wraps it through an optional decorate
 * hook. Each hook is read once per call from a volatile field. With no hook set, creation calls
 * the Callable directly and decoration returns its input. Checked exceptions are rethrown through
 * Exceptions.propagate, and null results become NullPointerException.
 */
package scheduler;


import io.reactivex.exceptions.Exceptions;


import java.util.concurrent.Callable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;

/**
 * Hooks for initializing and decorating schedulers.
 */
public final class SchedulerPlugins {
    public static volatile Function<Callable<Scheduler>, Scheduler> initHandler;
    public static volatile Function<Scheduler, Scheduler> schedulerHandler;

    /**
     * Exceptions.propagate rethrows runtime exceptions and errors as they are and wraps checked
     * ones in RuntimeException.
     */
    public static <T, R> R applyFunction(Function<T, R> f, T value){
        try{
            return f.apply(value);
        }catch(Throwable ex){
            throw Exceptions.propagate(ex);
        }
    }
    public static Scheduler applyInitFunction(Function<Callable<Scheduler>, Scheduler> f, Callable<Scheduler> c){
        Scheduler result = applyFunction(f, c);
        if(result == null){
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return result;
    }

    public static Scheduler createScheduler(Callable<Scheduler> scheduler){
        if(scheduler== null){
            throw new NullPointerException("scheduler == null");
        }
        // Copying the volatile field once makes the null check and the call use the same hook.
        Function<Callable<Scheduler>, Scheduler> f = initHandler;
        if(f == null){
            return callDefaultScheduler(scheduler);
        }
        return applyInitFunction(f, scheduler);
    }
    public static Scheduler decorateScheduler(Scheduler scheduler){
        if(scheduler == null){
            throw new NullPointerException("scheduler == null");
        }
        Function<Scheduler, Scheduler> f = schedulerHandler;
        if(f == null){
            return scheduler;
        }
        return applyFunction(f, scheduler);
    }
    /**
     * The NullPointerException raised here is itself passed through propagate and rethrown
     * unchanged.
     */
    public static Scheduler callDefaultScheduler(Callable<Scheduler> scheduler){
        try{
            Scheduler result = scheduler.call();
            if(result == null){
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return result;
        }catch(Throwable ex){
            throw Exceptions.propagate(ex);
        }
    }
}

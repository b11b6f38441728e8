package scheduler;

import f2.s_2;

import io.reactivex.exceptions.Exceptions;

import function.o_2;

import java.util.concurrent.Callable;

/**
 * Hooks for initializing and decorating schedulers.
 */
public final class SchedulerPlugins {
    /**
     * Handlers are volatile and read once into a local, so a concurrent change cannot land between
     * the null check and the call.
     */
    public static volatile o_2<Callable<s_2>, s_2> initHandler;
    public static volatile o_2<s_2, s_2> schedulerHandler;

    /**
     * Checked exceptions are wrapped in a RuntimeException by Exceptions.propagate, and unchecked
     * ones are rethrown as is.
     */
    public static <T, R> R applyFunction(o_2<T, R> f, T value){
        try{
            return f.apply(value);
        }catch(Throwable ex){
            throw Exceptions.propagate(ex);
        }
    }
    public static s_2 applyInitFunction(o_2<Callable<s_2>, s_2> f, Callable<s_2> c){
        s_2 result = applyFunction(f, c);
        if(result == null){
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return result;
    }

    /**
     * With no init handler the Callable is called directly. Both paths reject a null scheduler.
     */
    public static s_2 createScheduler(Callable<s_2> scheduler){
        if(scheduler== null){
            throw new NullPointerException("scheduler == null");
        }
        o_2<Callable<s_2>, s_2> f = initHandler;
        if(f == null){
            return callDefaultScheduler(scheduler);
        }
        return applyInitFunction(f, scheduler);
    }
    /**
     * With no handler, the same instance is returned.
     */
    public static s_2 decorateScheduler(s_2 scheduler){
        if(scheduler == null){
            throw new NullPointerException("scheduler == null");
        }
        o_2<s_2, s_2> f = schedulerHandler;
        if(f == null){
            return scheduler;
        }
        return applyFunction(f, scheduler);
    }
    public static s_2 callDefaultScheduler(Callable<s_2> scheduler){
        try{
            s_2 result = scheduler.call();
            if(result == null){
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return result;
        }catch(Throwable ex){
            throw Exceptions.propagate(ex);
        }
    }
}

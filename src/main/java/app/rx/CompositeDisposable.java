/*
 * Container that tracks Disposable items in an OpenHashSet and disposes them together, guarded by
 * its own monitor. Each mutation checks the volatile disposed flag first, then checks it again
 * inside synchronized(this), and the set is created lazily on the first add. dispose and clear
 * detach the set under the lock and dispose its items outside it, so callbacks run without holding
 * the monitor. dispose also marks the container finished, after which add disposes each incoming
 * item at once.
 */
package app.rx;

import container.DisposableHolder;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.internal.functions.ObjectHelper;

/**
 * 可容纳多个Disposable的容器
 */
public final class CompositeDisposable implements Disposable, DisposableHolder {

    /** 待做任务集合 */
    public OpenHashSet<Disposable> disposables;
    /** 是否结束 */
    public volatile boolean disposed; // represents done status

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        OpenHashSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = disposables;
            disposables = null;
        }
        disposeAll(set);
    }

    /**
     * 清空所有任务项
     */
    public void clear() {
        // Unlike dispose, this leaves disposed false, so the container accepts new items
        // afterwards.
        if (disposed) {
            return;
        }
        OpenHashSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            set = disposables;
            disposables = null;
        }

        disposeAll(set);
    }

    /**
     * 新增一项任务项
     * @param disposables 任务项
     * @return 是否新增成功
     */
    @Override
    public boolean add(Disposable disposables) {
        ObjectHelper.requireNonNull(disposables, "disposable is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet<Disposable> set = this.disposables;
                    if (set == null) {
                        set = new OpenHashSet<Disposable>();
                        this.disposables = set;
                    }
                    set.add(disposables);
                    return true;
                }
            }
        }
        // Reached only when the container is already disposed: the item is disposed immediately,
        // and false tells the caller it was not stored.
        disposables.dispose();
        return false;
    }

    /**
     * 删除任务项中的一项任务项
     * @param disposable 任务项
     * @return 是否删除成功
     */
    @Override
    public boolean remove(Disposable disposable) {
        // contains removes the item from the set when it is present, so a true result here means
        // the item was detached and then disposed.
        if (contains(disposable)) {
            disposable.dispose();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 从集合中移除该任务项（不调用dispose）
     * @param disposable 任务项
     * @return 是否移除成功
     */
    @Override
    public boolean contains(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "disposables is null");
        if (disposed) {
            return false;
        }

        synchronized (this) {
            if (disposed) {
                return false;
            }
            OpenHashSet<Disposable> set = disposables;
            // Returns false both when the set was never created and when the item is absent.
            return set != null && set.remove(disposable);
        }
    }

    /**
     * 获取任务项数量
     */
    public int size() {
        if (disposed) {
            return 0;
        }
        synchronized (this) {
            if (disposed) {
                return 0;
            }

            OpenHashSet<Disposable> set = this.disposables;
            return set != null ? set.size() : 0;
        }
    }

    public void disposeAll(OpenHashSet<Disposable> set) {
        if (set == null) {
            return;
        }

        List<Throwable> errors = null;

        // The instanceof check also skips null entries in the returned array.
        Object[] array = set.keys();
        for (Object o : array) {
            if (o instanceof Disposable) {
                try {
                    ((Disposable)o).dispose();
                } catch (Throwable ex) {
                    // Fatal errors are rethrown at once; others are collected so that every
                    // remaining item still gets disposed.
                    Exceptions.throwIfFatal(ex);
                    if (errors ==null) {
                        errors = new ArrayList<Throwable>();
                    }
                    errors.add(ex);
                }
            }
        }
        if (errors != null) {
            // A single failure is rethrown directly, with a checked exception wrapped in a
            // RuntimeException; two or more failures become one CompositeException.
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

}

package container;

import app.rx.Disposable;

/**
 * A set of {@link Disposable}s that items can be added to and taken out of.
 */
public interface DisposableHolder {

    /** Adds the item, or disposes it at once when the holder is already disposed. */
    boolean add(Disposable disposable);

    /** Takes the item out and disposes it. */
    boolean remove(Disposable disposable);

    /** Takes the item out without disposing it. */
    boolean contains(Disposable disposable);
}

/*
 * Declares a source that hands out one value of type T on request.
 */
package app.functional;

public interface ValueProvider<T> {
    T getValue();
}

/*
 * Marker type for a three-argument function; it declares no method of its own.
 */
package function;

public interface TriFunction<T1, T2, T3, R> {
}

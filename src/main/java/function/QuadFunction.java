/*
 * Marker type for a four-argument function; it declares no method of its own.
 */
package function;

public interface QuadFunction<T1, T2, T3, T4, R> {
}

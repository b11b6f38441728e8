/*
 * Marker type for a five-argument function; it declares no method of its own.
 */
package function;

public interface PentaFunction<T1, T2, T3, T4, T5, R> {
}

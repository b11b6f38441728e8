/*
 * Marker type for a seven-argument function; it declares no method of its own.
 */
package function;

public interface HeptaFunction<T1, T2, T3, T4, T5, T6, T7, R> {
}

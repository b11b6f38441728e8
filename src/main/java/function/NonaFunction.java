/*
 * Marker type for a nine-argument function; it declares no method of its own.
 */
package function;

public interface NonaFunction<T1, T2, T3, T4, T5, T6, T7, T8, T9, R> {
}

/*
 * Marker type for a six-argument function; it declares no method of its own.
 */
package function;

public interface HexaFunction<T1, T2, T3, T4, T5, T6, R> {
}

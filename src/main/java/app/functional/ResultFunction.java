package app.functional;

/**
 * Marker for function types returning R, like Kotlin's Function.
 */
public interface ResultFunction<R> {
}

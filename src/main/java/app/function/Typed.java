package app.function;

/**
 * Marker for a function type without parameters returning V, like Kotlin's Function0.
 */
public interface Typed<V> {
}

package app.function;

/**
 * Marker for a function type taking receivers D and E and returning V, like Kotlin's Function2.
 */
public interface ReceiverTyped<D, E, V> {
}

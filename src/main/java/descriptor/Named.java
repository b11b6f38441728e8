package descriptor;

/**
 * Marker for descriptors that carry a name.
 */
public interface Named {
}

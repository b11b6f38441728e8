package descriptor;

/**
 * Marker for descriptor types.
 */
public interface Descriptor {
}

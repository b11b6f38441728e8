/*
 * Named descriptor exposing a name, a path and a test for candidate values.
 */
package descriptor;

public interface ValueDescriptor<T> extends Descriptor, Named {

    String getName();

    String getPath();

    boolean matches(Object value);
}

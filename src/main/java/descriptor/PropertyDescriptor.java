/*
 * Declaration of a property that reports lateinit and const flags; its getter is a
 * FunctionDescriptor.
 */
package descriptor;

public interface PropertyDescriptor<V> extends Declaration<V> {

    boolean isLateinit();

    boolean isConst();

    interface Getter<V> extends FunctionDescriptor<V> {

    }
}

/*
 * Property descriptor that also exposes its delegate object and a getter that is itself Typed.
 */
package descriptor;

import app.function.Typed;

public interface DelegatedPropertyDescriptor<V>
        extends PropertyDescriptor<V>, Typed<V> {

    Object getDelegate();

    Getter<V> getGetter();

    interface Getter<V>
            extends PropertyDescriptor.Getter<V>, Typed<V> {

    }

}

/*
 * Property descriptor read through a dispatch receiver and an extension receiver; the delegate is
 * looked up for each receiver pair, and the getter is also ReceiverTyped.
 */
package descriptor;

import app.function.ReceiverTyped;

public interface ExtensionPropertyDescriptor<D, E, V>
        extends PropertyDescriptor<V>, ReceiverTyped<D, E, V> {

    Object getDelegate(D dispatchReceiver, E extensionReceiver);

    Getter<D, E, V> getGetter();

    interface Getter<D, E, V>
            extends PropertyDescriptor.Getter<V>, ReceiverTyped<D, E, V> {

    }

}

/*
 * Callback that derives a V value from a T object and a given property descriptor.
 */
package app.property;

import descriptor.PropertyDescriptor;

public interface ValueProvider<T, V> {
    public V getValue(T value, PropertyDescriptor<?> property);
}

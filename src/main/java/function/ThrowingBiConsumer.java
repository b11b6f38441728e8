/*
 * Two-argument consumer whose accept may throw IOException; it can be the target of a lambda.
 */
package function;

import java.io.IOException;

@FunctionalInterface
public interface ThrowingBiConsumer<T1, T2> {
    void accept(T1 t1, T2 t2) throws IOException;
}

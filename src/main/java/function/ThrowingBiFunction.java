package function;

import java.io.IOException;

/**
 * A two-argument function that may throw IOException, which java.util.function.BiFunction cannot
 * propagate.
 */
@FunctionalInterface
public interface ThrowingBiFunction<T1, T2, R> {
    /**
     * Applies this function to the given arguments.
     *
     * @param t1 the first input argument
     * @param t2 the second input argument
     * @return the function result
     * @throws IOException if an error occurs during function application
     */
    R apply(T1 t1, T2 t2) throws IOException;
}

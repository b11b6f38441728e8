package function;

import java.io.IOException;

/**
 * A one-argument function that may throw IOException, unlike java.util.function.Function.
 */
@FunctionalInterface
public interface ThrowingFunction<T, R> {
    /**
     * Applies this function to the given argument.
     *
     * @param t the function argument
     * @return the function result
     * @throws IOException if an error occurs during function application
     */
    R apply(T t) throws IOException;
}

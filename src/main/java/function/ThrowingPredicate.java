package function;

/**
 * test declares no checked exception, unlike ThrowingFunction, so only unchecked exceptions can
 * escape.
 */
@FunctionalInterface
public interface ThrowingPredicate<T>{
    /**
     * Evaluates this predicate on the given argument.
     *
     * @param t the input argument
     * @return {@code true} if the input argument matches the predicate,
     * otherwise {@code false}
     */
    boolean test(T t);
}

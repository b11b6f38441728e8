package descriptor;

/**
 * A declaration whose use yields R, like Kotlin's KCallable.
 */
public interface Declaration<R> {

    boolean isSuspend();
}

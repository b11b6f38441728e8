/*
 * Declaration that is also a ResultFunction and reports modifier flags such as infix, operator,
 * inline, external and suspend.
 */
package descriptor;

import app.functional.ResultFunction;

public interface FunctionDescriptor<R> extends Declaration<R>, ResultFunction<R> {

    boolean isInfix();

    boolean isOperator();

    boolean isInline();

    boolean isExternal();

    @Override
    boolean isSuspend();
}

/*
 * Declares a callback taking three arguments and returning a value of type R.
 */
package app.function;

import app.functional.ResultFunction;

/**
 * 说明：三个参数的回调函数，有返回值
 */
public interface Function3<P1, P2, P3, R> extends ResultFunction<R> {

    R invoke(P1 p1, P2 p2, P3 p3);

}

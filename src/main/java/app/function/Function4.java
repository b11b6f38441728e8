package app.function;

import app.functional.ResultFunction;

/**
 * 说明：四个参数的回调函数，有返回值
 */
public interface Function4<P1, P2, P3, P4, R> extends ResultFunction<R> {

    /**
     * @param p1 参数1
     * @param p2 参数2
     * @param p3 参数3
     * @param p4 参数4
     * @return 返回值
     */
    R invoke(P1 p1, P2 p2, P3 p3, P4 p4);

}

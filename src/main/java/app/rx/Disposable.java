package app.rx;

/**
 * 结束回调接口
 */
public interface Disposable {
    /**
     * 结束
     */
    void dispose();

    /**
     * 是否结束
     * @return boolean
     */
    boolean isDisposed();
}

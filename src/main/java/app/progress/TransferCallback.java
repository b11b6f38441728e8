/*
 * Declares callbacks that report a byte count or a failure.
 */
package app.progress;

public interface TransferCallback {
    void onBytes(long bytes);

    void onFailure(Throwable throwable);
}

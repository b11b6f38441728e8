package core;

/**
 * Called by AppStartupManager once its background startup work has finished.
 */
public interface InitCallback {
    void onInitialized();
}

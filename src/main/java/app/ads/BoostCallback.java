/*
 * Receives whether a boost succeeded and how it was earned, such as "rewarded" or "share".
 */
package app.ads;

public interface BoostCallback {
    void onBoostResult(boolean result, String speedType);
}

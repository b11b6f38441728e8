// Stand-in for the AdColony SDK (an ad network service, not rebuilt): only the members this app calls.
package com.adcolony.sdk;

/** The outcome of a rewarded view. */
public class AdColonyReward {
    private final boolean success;

    public AdColonyReward(boolean success) {
        this.success = success;
    }

    public boolean success() {
        return success;
    }
}

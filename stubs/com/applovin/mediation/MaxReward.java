// Stand-in for the AppLovin MAX SDK (an ad network service, not rebuilt): only the members this app calls.
package com.applovin.mediation;

/** The reward a user earned. The app reads nothing from it. */
public interface MaxReward {
}

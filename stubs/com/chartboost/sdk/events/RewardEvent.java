// Stand-in for the Chartboost SDK (an ad network service, not rebuilt): only the members this app calls.
package com.chartboost.sdk.events;

/** A rewarded ad earned its reward. */
public class RewardEvent {
}

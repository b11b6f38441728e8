// Stand-in for the Chartboost SDK (an ad network service, not rebuilt): only the members this app calls.
package com.chartboost.sdk.privacy.model;

/** A user's consent under one privacy standard. */
public abstract class DataUseConsent {
}

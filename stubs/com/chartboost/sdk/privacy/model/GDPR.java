// Stand-in for the Chartboost SDK (an ad network service, not rebuilt): only the members this app calls.
package com.chartboost.sdk.privacy.model;

/** Consent under the GDPR. */
public class GDPR extends DataUseConsent {
    public GDPR(GDPR_CONSENT consent) {
    }

    public enum GDPR_CONSENT {
        NON_BEHAVIORAL,
        BEHAVIORAL
    }
}

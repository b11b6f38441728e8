// Stand-in for the Chartboost SDK (an ad network service, not rebuilt): only the members this app calls.
package com.chartboost.sdk.privacy.model;

/** Consent under the CCPA. */
public class CCPA extends DataUseConsent {
    public CCPA(CCPA_CONSENT consent) {
    }

    public enum CCPA_CONSENT {
        OPT_OUT_SALE,
        OPT_IN_SALE
    }
}

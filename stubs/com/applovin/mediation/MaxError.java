// Stand-in for the AppLovin MAX SDK (an ad network service, not rebuilt): only the members this app calls.
package com.applovin.mediation;

/** Why a load or a display failed. */
public interface MaxError {
    int getCode();

    String getMessage();
}

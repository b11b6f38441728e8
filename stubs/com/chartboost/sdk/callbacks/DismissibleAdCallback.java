// Stand-in for the Chartboost SDK (an ad network service, not rebuilt): only the members this app calls.
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.DismissEvent;

/** Events of a full-screen ad. */
public interface DismissibleAdCallback extends AdCallback {
    void onAdDismiss(DismissEvent event);
}

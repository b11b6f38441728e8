/*
 * Source-only int constants for the full-screen formats that Magnet switches on.
 */
package com.priraro.ssp;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FullScreenAdFormat {
    int INTERSTITIAL = 1;
    int REWARDED = 2;
    int APP_OPEN = 3;
}

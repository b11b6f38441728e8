/*
 * Source-only int constants naming the ad platform that supplies a native layout.
 */
package com.priraro.ssp;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NativeLayoutPlatform {
    int GOOGLE = 1;
    int FACEBOOK = 2;
    int MAGNET = 3;
    int APPLOVIN_MAX = 4;
    int VUNGLE = 5;
}

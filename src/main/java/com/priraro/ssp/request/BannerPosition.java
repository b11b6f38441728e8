/*
 * Source-only int annotation for banner placement: top is 1, bottom is 2.
 */
package com.priraro.ssp.request;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BannerPosition {
    int TOP = 1;
    int BOTTOM = 2;
}

package com.drasavik.vidtubeapp.util;

import android.content.Context;

import com.priraro.ssp.util.SystemUtils;

/**
 * dp to pixel conversion, shared with the ad library's SystemUtils.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return SystemUtils.dpToPx(context, dp);
    }
}

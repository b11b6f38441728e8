package com.priraro.ssp;

import java.util.HashMap;

/**
 * Host listener for the events the SDK forwards to the app (ad impression, click, revenue and the
 * revenue thresholds).
 */
public interface OnThunderTrackListener {
    void onTrack(String funcName, HashMap<String, Object> params);
}

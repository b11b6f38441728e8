package com.brarinex.base.tracker;

import com.brarinex.base.model.TrackEvent;

import java.util.HashMap;

/**
 * Turns a tracking call into a TrackEvent and hands it to the channel that uploads it.
 */
public class EventTracker {

    /**
     * Goes to the main channel.
     */
    public static void track(String eventPage, String eventId, String eventValue,
                             HashMap<String, Object> items, boolean normalOp) {
        track(eventPage, eventId, eventValue, items, normalOp, false);
    }

    /**
     * outChannel true sends the event through RedChannelOutTracker, false through
     * RedChannelTracker.
     */
    public static void track(String eventPage, String eventId, String eventValue,
                             HashMap<String, Object> items, boolean normalOp, boolean outChannel) {
        TrackEvent event = new TrackEvent(eventPage, eventId, eventValue, items, normalOp);
        if (outChannel) {
            RedChannelOutTracker.getInstance().addEvent(event);
        } else {
            RedChannelTracker.getInstance().addEvent(event);
        }
    }
}

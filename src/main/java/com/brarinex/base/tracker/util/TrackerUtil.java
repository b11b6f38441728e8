/*
 * Static entry points that write tracking settings and user fields into SdkConfig and send events
 * through EventTracker after an init check.
 */
package com.brarinex.base.tracker.util;

import com.brarinex.base.MagCoreChecker;
import com.brarinex.base.SdkConfig;
import com.brarinex.base.tracker.EventTracker;

import java.util.HashMap;

public class TrackerUtil
{
    public static void initTrackerType(int trackerType)
    {
        SdkConfig.trackerType = trackerType;
    }

    /**
     * Shorthand that passes checkInit as true.
     */
    public static void me(String action, String category, String label, HashMap<String, Object> extra)
    {
        me(action, category, label, extra, true);
    }

    public static void setTrackExtend(String extend)
    {
        SdkConfig.trackExtend = extend;
    }

    public static void setUserInfo(String id, String sex)
    {
        SdkConfig.userId = id;
        SdkConfig.userToken = sex;
    }

    public static void me(String action, String category, String label, HashMap<String, Object> extra, boolean checkInit)
    {

        // assertInit runs before every event; checkInit is passed on to EventTracker together with
        // a fixed true.
        MagCoreChecker.assertInit();
        EventTracker.track(action, category, label, extra, checkInit, true);
    }

}

/*
 * Holds five one-day ad LTV thresholds, for the top 10 to top 50 percent tiers, as strings read
 * from a JSON object. fromJson fills every tier with optString. RevenueTracker parses the strings
 * into numbers when it checks accumulated daily revenue against each tier.
 */
package com.priraro.ssp.taichi;

import org.json.JSONObject;

public class LtvThresholds {
    private String top10Percent;
    private String top20Percent;
    private String top30Percent;
    private String top40Percent;
    private String top50Percent;


    public static LtvThresholds fromJson(JSONObject jsonObject) {
        // A null object yields null rather than an empty instance.
        if (jsonObject == null) return null;
        LtvThresholds ltv = new LtvThresholds();
        // optString returns an empty string for a missing key, so an absent tier is stored as
        // empty text, not null.
        ltv.setTop10Percent(jsonObject.optString("adLTVOneDayTop10Percent"));
        ltv.setTop20Percent(jsonObject.optString("adLTVOneDayTop20Percent"));
        ltv.setTop30Percent(jsonObject.optString("adLTVOneDayTop30Percent"));
        ltv.setTop40Percent(jsonObject.optString("adLTVOneDayTop40Percent"));
        ltv.setTop50Percent(jsonObject.optString("adLTVOneDayTop50Percent"));
        return ltv;
    }

    public String getTop20Percent() {
        return top20Percent;
    }

    public String getTop30Percent() {
        return top30Percent;
    }

    public String getTop40Percent() {
        return top40Percent;
    }

    public String getTop50Percent() {
        return top50Percent;
    }

    public void setTop20Percent(String top20Percent) {
        this.top20Percent = top20Percent;
    }

    public void setTop30Percent(String top30Percent) {
        this.top30Percent = top30Percent;
    }

    public void setTop40Percent(String top40Percent) {
        this.top40Percent = top40Percent;
    }

    public void setTop50Percent(String top50Percent) {
        this.top50Percent = top50Percent;
    }

    public String getTop10Percent() {
        return top10Percent;
    }

    public void setTop10Percent(String top10Percent) {
        this.top10Percent = top10Percent;
    }
}

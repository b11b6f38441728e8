/*
 * Parses an ad's tap action JSON into three fields. fromJson throws JSONException when the text is
 * not a JSON object, and missing keys get the defaults set below.
 */
package com.priraro.ssp.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a tap on an ad opens: {"type": 1 external browser, 2 in-app web page, 3 deep link,
 * "url": ..., "title": ...}.
 */
public class AdAction {
    public static final int TYPE_BROWSER = 1;
    public static final int TYPE_WEB_PAGE = 2;
    public static final int TYPE_DEEP_LINK = 3;

    private int type;
    private String url;
    private String title;

    public static AdAction fromJson(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        AdAction action = new AdAction();
        // A missing or non-number type falls back to TYPE_BROWSER; a missing url or title becomes
        // an empty string.
        action.type = jo.optInt("type", TYPE_BROWSER);
        action.url = jo.optString("url");
        action.title = jo.optString("title");
        return action;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}

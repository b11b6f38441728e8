/*
 * Public-field bean built on BaseMedia that overrides none of its getters, so MediaInfo calls
 * still return the defaults (getTitle gives "" even when title is set), while items holds
 * label/value pairs.
 */
package com.bp.extractor.bean;

import com.bp.extractor.BaseMedia;

import java.util.List;

public class LiveBean extends BaseMedia {
    public String time;
    public String team1;
    public String team2;
    public String title;
    public String imurl;
    public List<LiveItem> items;
    public int status;
    public String date1 = "";
    public String date2 = "";

    public static class LiveItem {
        public String label;
        public String value;
    }
}

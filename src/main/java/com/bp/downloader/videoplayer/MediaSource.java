/*
 * Holds one media URL plus an enabled flag; copy keeps the URL but starts with enabled false.
 */
package com.bp.downloader.videoplayer;

import android.text.TextUtils;

public class MediaSource {
    public boolean enabled = false;
    public final String url;

    public MediaSource(String s) {
        url = s;
    }

    public MediaSource copy() {
        return new MediaSource(url);
    }

    public String getUrl() {
        return url;
    }

    public boolean isUrlEmpty(){
        return TextUtils.isEmpty(url);
    }
}

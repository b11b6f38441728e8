/*
 * Holds one browser window entry: its id, title, cover image path, add time and link, plus the
 * page source and fragment used while the window is live. fromCursor fills only the stored
 * columns, so source and fragment stay null until a caller sets them.
 */
package com.drasavik.vidtubeapp.model;

import android.database.Cursor;

import com.drasavik.vidtubeapp.base.fragment.BaseFragment;

import java.io.Serializable;

public class MultiWindowInfo implements Serializable {

    private String uuid;
    private String title;
    private String webCoverPath;
    private long addTime;
    private String linkUrl;
    private String source;//当前窗口显示的网页

    private BaseFragment fragment;//多窗口

    /**
     * Reads the uuid, title, link, web_cover and add_time columns from the cursor's current row.
     * The cursor must already sit on a row. getColumnIndexOrThrow throws IllegalArgumentException
     * if any column is missing, so the query has to select all five.
     */
    public static MultiWindowInfo fromCursor(Cursor cursor) {
        String uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String linkUrl = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        String webCoverPath = cursor.getString(cursor.getColumnIndexOrThrow("web_cover"));
        long addTime = cursor.getLong(cursor.getColumnIndexOrThrow("add_time"));
        MultiWindowInfo multiWindowInfo = new MultiWindowInfo();
        multiWindowInfo.setUuid(uuid);
        multiWindowInfo.setTitle(title);
        multiWindowInfo.setLinkUrl(linkUrl);
        multiWindowInfo.setWebCoverPath(webCoverPath);
        multiWindowInfo.setAddTime(addTime);
        return multiWindowInfo;
    }

    public long getAddTime() {
        return addTime;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getUuid() {
        return uuid;
    }

    public String getWebCoverPath() {
        return webCoverPath;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWebCoverPath(String webCoverPath) {
        this.webCoverPath = webCoverPath;
    }
}

/*
 * Serializable record of one visited page: id, title, host, link, a visit time as a long, and date
 * and hour-minute strings. It is filled from a database row by fromCursor or through the setters.
 */
package com.drasavik.vidtubeapp.model;

import android.database.Cursor;

import java.io.Serializable;

public class BrowserHistory implements Serializable {
    private String id;
    private String title;
    private String host;
    private String link;
    private long browseTime;
    private String browseDate;
    private String browseHM;

    /**
     * Reads the row the cursor currently points at, by column name; it neither moves nor closes
     * the cursor. getColumnIndexOrThrow throws on a missing column, and that or any other
     * exception is swallowed, so the method returns null. Fields are copied only after every read
     * succeeds, so a caller gets either a full record or null, never a partial one.
     */
    public static BrowserHistory fromCursor(Cursor cursor) {
        BrowserHistory history = null;
        try {
            String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
            String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            String host = cursor.getString(cursor.getColumnIndexOrThrow("host"));
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            // browse_time is read as a long, while browse_date and browse_hm stay strings as
            // stored.
            long browseTime = cursor.getLong(cursor.getColumnIndexOrThrow("browse_time"));
            String browseDate = cursor.getString(cursor.getColumnIndexOrThrow("browse_date"));
            String browseHM = cursor.getString(cursor.getColumnIndexOrThrow("browse_hm"));
            history = new BrowserHistory();
            history.id = id;
            history.title = title;
            history.host = host;
            history.link = link;
            history.browseTime = browseTime;
            history.browseDate = browseDate;
            history.browseHM = browseHM;
        }catch (Exception ignore){}
        return history;
    }

    public String getBrowseDate() {
        return browseDate;
    }

    public String getBrowseHM() {
        return browseHM;
    }

    public long getBrowseTime() {
        return browseTime;
    }

    public String getHost() {
        return host;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public void setBrowseDate(String browseDate) {
        this.browseDate = browseDate;
    }

    public void setBrowseHM(String browseHM) {
        this.browseHM = browseHM;
    }

    public void setBrowseTime(long browseTime) {
        this.browseTime = browseTime;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

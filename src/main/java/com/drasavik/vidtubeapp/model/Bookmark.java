/*
 * Serializable record of a saved site: its name, its address and the path of its icon file, each
 * read and written through plain accessors that do no checking; a new Bookmark has all three null.
 */
package com.drasavik.vidtubeapp.model;

import java.io.Serializable;

public class Bookmark implements Serializable {
    private String SiteName;
    private String SiteAdress;

    private String iconFilePath;

    public Bookmark() {
    }

    public String getIconFilePath() {
        return iconFilePath;
    }

    public String getSiteAdress() {
        return SiteAdress;
    }

    public String getSiteName() {
        return SiteName;
    }

    public void setIconFilePath(String iconFilePath) {
        this.iconFilePath = iconFilePath;
    }

    public void setSiteAdress(String siteAdress) {
        SiteAdress = siteAdress;
    }

    public void setSiteName(String siteName) {
        SiteName = siteName;
    }
}

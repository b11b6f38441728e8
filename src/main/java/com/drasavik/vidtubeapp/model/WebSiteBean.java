package com.drasavik.vidtubeapp.model;

import java.io.Serializable;

/**
 * One site on the home grid, as served by /website/list and cached as JSON.
 */
public class WebSiteBean implements Serializable {
    private String name;
    private String link;
    private String iconUrl;

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}

/*
 * Plain serializable holder for one search keyword entry: an id, the keyword text, a link to jump
 * to and an integer position, each read and written through a getter and setter with no checks.
 */
package com.drasavik.vidtubeapp.model;

import java.io.Serializable;

public class SearchKeywordInfo implements Serializable{

    private String id;
    private String keyword;
    private String jumpLink;
    private int position;

    public String getId() {
        return id;
    }

    public String getJumpLink() {
        return jumpLink;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getPosition() {
        return position;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJumpLink(String jumpLink) {
        this.jumpLink = jumpLink;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

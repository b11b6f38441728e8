/*
 * Holds display data for one permission row: a style code that is set at construction and can be
 * changed through its setter, a title, a description and whether the permission is opened. The
 * title and description stay null until set, and isOpened starts false.
 */
package com.drasavik.vidtubeapp.ui.filetransfer.bean;

import java.io.Serializable;

public class PermissionInfoBean implements Serializable {

    private int permissionStyle;

    private String title;

    private String desc;

    private boolean isOpened;

    public PermissionInfoBean(int permissionStyle) {
        this.permissionStyle = permissionStyle;
    }

    public String getDesc() {
        return desc;
    }

    public int getPermissionStyle() {
        return permissionStyle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isOpened() {
        return isOpened;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setOpened(boolean opened) {
        isOpened = opened;
    }

    public void setPermissionStyle(int permissionStyle) {
        this.permissionStyle = permissionStyle;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

/*
 * Holds a network name and password given at construction, plus optional details of a device: its
 * address, primary type, name and avatar key. All fields are plain mutable values, and the class
 * is Serializable with a fixed serialVersionUID, so it can be written out as one object.
 */
package com.drasavik.vidtubeapp.ui.filetransfer.bean;

import java.io.Serializable;

public class HotspotQrCodeBean implements Serializable {

    private String ssid;

    private String password;

    private String deviceAddress;

    private String primaryDeviceType;

    private String deviceName;

    /**
     * Stays -1 until setDeviceAvatarKey is called; the string fields other than ssid and password
     * stay null until their setters run.
     */
    private int deviceAvatarKey = -1;

    private static final long serialVersionUID = -5636070828420052384L;

    public HotspotQrCodeBean(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public int getDeviceAvatarKey() {
        return deviceAvatarKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getPassword() {
        return password;
    }

    public String getPrimaryDeviceType() {
        return primaryDeviceType;
    }


    public String getSsid() {
        return ssid;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setDeviceAvatarKey(int deviceAvatarKey) {
        this.deviceAvatarKey = deviceAvatarKey;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPrimaryDeviceType(String primaryDeviceType) {
        this.primaryDeviceType = primaryDeviceType;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}

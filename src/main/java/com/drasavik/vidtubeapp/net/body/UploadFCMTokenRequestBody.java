/*
 * Carries the three fields of a push token upload; each setter stores its value unchanged, and a
 * field never set stays null.
 */
package com.drasavik.vidtubeapp.net.body;

/**
 * JSON body of POST /fcm/registryToken.
 */
public class UploadFCMTokenRequestBody {
    private String token;
    private String model;
    private String deviceId;

    public void setToken(String token) {
        this.token = token;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}

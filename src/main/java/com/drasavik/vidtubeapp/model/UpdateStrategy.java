/*
 * Serializable holder for an update rule, made of a type, a frequency, a version code and a
 * version name, with equality based on the numeric fields.
 */
package com.drasavik.vidtubeapp.model;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class UpdateStrategy implements Serializable {

    private int type;
    private int frequency;
    private int versionCode;
    private String versionName;

    /**
     * Two strategies are equal when versionCode, type and frequency all match; versionName is
     * ignored. For example, code 12 named "1.2" equals code 12 named "1.2.1" if type and frequency
     * agree. Any other kind of object falls back to Object.equals, which compares identity.
     */
    @Override
    public boolean equals(@Nullable Object obj) {

        if (obj instanceof UpdateStrategy) {
            UpdateStrategy updateStrategy = (UpdateStrategy) obj;
            return versionCode == updateStrategy.versionCode && type == updateStrategy.type && frequency == updateStrategy.frequency;
        }

        return super.equals(obj);
    }

    public int getFrequency() {
        return frequency;
    }

    public int getType() {
        return type;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}

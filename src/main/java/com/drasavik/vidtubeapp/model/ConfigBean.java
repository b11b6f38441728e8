/*
 * Serializable wrapper for a config with one nested VidConfig, which holds a source domain, an H5
 * domain and a boost limit; getConfigs returns null until a VidConfig is set.
 */
package com.drasavik.vidtubeapp.model;

import java.io.Serializable;

public class ConfigBean implements Serializable {
    private VidConfig configs;

    /**
     * Plain holder with no validation: the strings start null and boostLimit starts at 0.
     */
    public static class VidConfig implements Serializable{
        private String sourceDomain;
        private String h5Domain;
        private int boostLimit;

        public int getBoostLimit() {
            return boostLimit;
        }

        public String getH5Domain() {
            return h5Domain;
        }

        public String getSourceDomain() {
            return sourceDomain;
        }

        public void setBoostLimit(int boostLimit) {
            this.boostLimit = boostLimit;
        }

        public void setH5Domain(String h5Domain) {
            this.h5Domain = h5Domain;
        }

        public void setSourceDomain(String sourceDomain) {
            this.sourceDomain = sourceDomain;
        }
    }

    public VidConfig getConfigs() {
        return configs;
    }

    public void setConfigs(VidConfig configs) {
        this.configs = configs;
    }
}

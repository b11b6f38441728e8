// Stand-in for Unity Ads (an ad network service, not rebuilt): only the members this app calls.
package com.unity3d.services.banners;

/** Why a banner failed to load. */
public class BannerErrorInfo {
    public final String errorCode;
    public final String errorMessage;

    public BannerErrorInfo(String errorMessage, String errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }
}

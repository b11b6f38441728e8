// Stand-in for Meta Audience Network (an ad network service, not rebuilt): only the members this app calls.
package com.facebook.ads;

public enum AdExperienceType {
    AD_EXPERIENCE_TYPE_REWARDED
}

// Stand-in for the Liftoff Vungle SDK (an ad network service, not rebuilt): only the members this app calls.
package com.vungle.ads;

import android.content.Context;

/** A banner ad; its view exists once it has loaded. */
public class BannerAd extends BaseAd {
    private final BannerAdSize size;
    private BannerView bannerView;

    public BannerAd(Context context, String placementId, BannerAdSize size) {
        super(context, placementId);
        this.size = size;
    }

    @Override
    void onLoaded() {
        bannerView = new BannerView(context, this, size);
    }

    public BannerView getBannerView() {
        return bannerView;
    }

    public void finishAd() {
        bannerView = null;
    }
}

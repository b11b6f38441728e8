// Stand-in for the Liftoff Vungle SDK (an ad network service, not rebuilt): only the members this app calls.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Shared by the stand-in's formats, on the main looper: an empty placement id fails, any other
 * loads. A full-screen play runs start, impression, the reward for a rewarded listener, end.
 */
public abstract class BaseAd {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    final Context context;
    private final String placementId;
    BaseAdListener adListener;
    private boolean loaded;

    BaseAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(BaseAdListener listener) {
        adListener = listener;
    }

    /** The ad markup only matters to a bidding network; the stand-in loads the same ad. */
    public void load(String adMarkup) {
        MAIN.post(() -> {
            if (adListener == null) {
                return;
            }
            if (TextUtils.isEmpty(placementId)) {
                adListener.onAdFailedToLoad(this, new VungleError(201, "placement id is empty"));
                return;
            }
            loaded = true;
            onLoaded();
            adListener.onAdLoaded(this);
        });
    }

    /** Builds what a loaded ad shows; nothing for full-screen ads. */
    void onLoaded() {
    }

    public boolean canPlayAd() {
        return loaded;
    }

    void playFullscreen() {
        boolean wasLoaded = loaded;
        loaded = false;
        MAIN.post(() -> {
            BaseAdListener l = adListener;
            if (l == null) {
                return;
            }
            if (!wasLoaded) {
                l.onAdFailedToPlay(this, new VungleError(210, "ad is not loaded"));
                return;
            }
            l.onAdStart(this);
            l.onAdImpression(this);
            if (l instanceof RewardedAdListener) {
                ((RewardedAdListener) l).onAdRewarded(this);
            }
            l.onAdEnd(this);
        });
    }

    /** Reports the start and impression of an ad shown in the app's own layout. */
    void reportShown() {
        MAIN.post(() -> {
            if (adListener != null) {
                adListener.onAdStart(this);
                adListener.onAdImpression(this);
            }
        });
    }

    void reportClick() {
        if (adListener != null) {
            adListener.onAdClicked(this);
        }
    }
}

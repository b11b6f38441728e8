// Stand-in for the Google Mobile Ads SDK (an ad network service, not rebuilt): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.internal.FullScreenAd;

/**
 * A banner. A load with an ad unit id shows a plain "Ad" label; the impression (and its paid
 * event) is recorded once the loaded banner is attached to a window.
 */
public abstract class BaseAdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private ResponseInfo responseInfo;
    private boolean loaded;
    private boolean impressed;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        final String unitId = adUnitId;
        FullScreenAd.post(() -> {
            if (TextUtils.isEmpty(unitId)) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(FullScreenAd.invalidUnitError());
                }
                return;
            }
            TextView label = new TextView(getContext());
            label.setText("Ad");
            label.setGravity(Gravity.CENTER);
            label.setOnClickListener(v -> {
                if (adListener != null) {
                    adListener.onAdClicked();
                    adListener.onAdOpened();
                }
            });
            float density = getResources().getDisplayMetrics().density;
            int heightDp = adSize != null ? adSize.getHeight() : AdSize.BANNER.getHeight();
            removeAllViews();
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (heightDp * density)));
            responseInfo = FullScreenAd.newResponseInfo();
            loaded = true;
            impressed = false;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            recordImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recordImpression();
    }

    private void recordImpression() {
        if (!loaded || impressed || !isAttachedToWindow()) {
            return;
        }
        impressed = true;
        FullScreenAd.post(() -> {
            if (adListener != null) {
                adListener.onAdImpression();
            }
            if (paidListener != null) {
                paidListener.onPaidEvent(FullScreenAd.paidValue());
            }
        });
    }

    public void destroy() {
        adListener = null;
        paidListener = null;
        loaded = false;
        removeAllViews();
    }

    /**
     * pause() and resume() do nothing in this stub. In the SDK, they pause and resume the banner's
     * extra processing, such as refreshing.
     */
    public void pause() {
    }

    public void resume() {
    }
}

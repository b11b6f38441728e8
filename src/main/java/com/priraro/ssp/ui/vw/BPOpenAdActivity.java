/*
 * Shows an app-open ad taken from OpenAdManager's stored response. onCreate builds a
 * RelativeLayout root, renders the AppOpenAd2 with the layout registered for key 10 and "BP",
 * moves the ad's view into the root and puts a skip button over its top end corner. A countdown
 * then closes the screen when it runs out, or on any tick after the ad reports a reward; tapping
 * skip closes it at once. finish and onDestroy both cancel the timer. onDestroy also calls
 * pauseRequest, destroys the ad and releases OpenAdManager.
 */
package com.priraro.ssp.ui.vw;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.priraro.ssp.LayoutRegistry;
import com.priraro.ssp.MagnetCore;
import com.priraro.ssp.R;
import com.priraro.ssp.platform.nativeads.AppOpenAd2;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.ui.AdcView;
import com.priraro.ssp.util.OpenAdManager;
import com.priraro.ssp.util.SystemUtils;

public class BPOpenAdActivity extends BaseActivity {
    private AppOpenAd2 bpAd;
    private TextView skipButton;

    private CountDownTimer skipTimer;
    private AdcView adView;

    public static TextView getSkipButton(BPOpenAdActivity activity) {
        return activity.skipButton;
    }

    public static AppOpenAd2 getBpAd(BPOpenAdActivity activity) {
        return activity.bpAd;
    }

    /**
     * Cancels any earlier timer, so that calling this again never leaves two countdowns calling
     * finish.
     */
    private void startSkipCountdown() {
        if (skipTimer != null) {
            skipTimer.cancel();
            skipTimer = null;
        }

        skipButton.setVisibility(View.VISIBLE);

        // 获取跳过时间配置（单位：秒）
        int countdownSeconds = MagnetCore.getInstance().getConfigVersion();

        // With zero or a negative value the button shows plain skip text and no timer runs, so the
        // screen stays until the user taps skip or the activity is finished another way.
        if (countdownSeconds <= 0) {
            // 如果配置无效，只显示"跳过"，不启动倒计时
            skipButton.setText(R.string.adc_skip);
            return;
        }

        skipButton.setText(getString(R.string.adc_seconds_skip, countdownSeconds));

        // 启动倒计时
        skipTimer = new CountDownTimer(countdownSeconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once finishing, ticks stop touching the button and do not call finish a second
                // time.
                if (isFinishing()) {
                    return;
                }

                int secondsRemaining = (int) (millisUntilFinished / 1000);
                skipButton.setText(getString(R.string.adc_seconds_skip, secondsRemaining));
                if (getBpAd(BPOpenAdActivity.this) != null) {
                    boolean rewardEarned = getBpAd(BPOpenAdActivity.this).isRewardEarned();
                    if (rewardEarned) {
                        finish();
                    }
                }
            }

            @Override
            public void onFinish() {
                // The guard keeps onFinish from calling finish again if the activity is already
                // closing.
                if (!isFinishing()) {
                    // 倒计时结束，禁用按钮
                    skipButton.setEnabled(false);
                    // 直接跳过广告处理
                    finish();
                }
            }
        };
        skipTimer.start();
    }

    @Override
    public void finish() {
        // The timer is cancelled here as well as in onDestroy, so no tick runs between finish and
        // destruction; the null check makes the second cancel a no-op.
        super.finish();
        if (skipTimer != null) {
            skipTimer.cancel();
            skipTimer = null;
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.adc_color_f1f1f1));
        setContentView(rootLayout);

        AdResponse response = OpenAdManager.getInstance().getResponse();
        if (response == null) {
            finish();
            return;
        }
        // A missing response or a different ad type leaves bpAd null, which the lifecycle methods
        // check for.
        if (!(response.getUniformAd() instanceof AppOpenAd2)) {
            finish();
            return;
        }
        bpAd = (AppOpenAd2) response.getUniformAd();

        int openLayoutId = LayoutRegistry.getLayoutResId(10, "BP");

        // The ad's view is only fetched after this render call, which gets the placement's space
        // id and the registered layout.
        bpAd.onRenderAdWithParams(this, bpAd.getPlacementConfig().getSpaceId(), openLayoutId, null);
        adView = bpAd.getAdView();

        // dp5 is the unit used below: 15 by 5 dp padding, a 40 dp top margin and a 15 dp end
        // margin.
        int dp5 = SystemUtils.dpToPx(this, 5.0F);
        skipButton = new TextView(this);
        skipButton.setVisibility(View.GONE);
        skipButton.setGravity(Gravity.CENTER);
        skipButton.setTextColor(Color.WHITE);
        skipButton.setTextSize(12.0F);
        skipButton.setPaddingRelative(dp5 * 3, dp5, dp5 * 3, dp5);
        skipButton.setCompoundDrawablePadding(dp5);
        skipButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.adc_icon_skip_right, 0);
        skipButton.setBackgroundResource(R.drawable.adc_guide_ad_bg);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.topMargin = 8 * dp5;
        layoutParams.setMarginEnd(dp5 * 3);
        skipButton.setLayoutParams(layoutParams);

        // 将广告视图移入根布局并铺满
        if (adView != null) {
            ViewGroup parent = (ViewGroup) adView.getParent();
            // A view that already has a parent cannot be added elsewhere. Note that removeAllViews
            // clears all of the old parent's children, not only adView.
            if (parent != null) parent.removeAllViews();
            rootLayout.removeAllViews();
            RelativeLayout.LayoutParams adLp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            adView.setLayoutParams(adLp);
            rootLayout.addView(adView);
        }
        // Added after the ad view, so the RelativeLayout draws the skip button on top of it.
        rootLayout.addView(skipButton);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        startSkipCountdown();
        bpAd.resumeRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bpAd != null) {
            bpAd.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bpAd != null) {
            bpAd.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (skipTimer != null) {
            skipTimer.cancel();
            skipTimer = null;
        }
        if (bpAd != null) {
            bpAd.pauseRequest();
        }
        adView = null;
        MagnetCore.getInstance().destroyUniformAd(bpAd);
        OpenAdManager.getInstance().releaseAll();
    }
}

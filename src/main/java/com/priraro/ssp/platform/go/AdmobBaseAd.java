/*
 * Base for the Google Mobile Ads formats, holding process-wide initialization and the behavior
 * every format shares. initAdmob starts the Mobile Ads SDK when its class and app id are present,
 * and once initialization completes it sets up the other mediation networks on a background
 * executor. Without the class or app id, it sets up only those networks. The static flags it
 * writes are read by show, which refuses to load until initialization has been requested, and by
 * isActivityRequired. Reporting names come from the adapter class name each subclass supplies, and
 * pause and resume reach the shared container view.
 */
package com.priraro.ssp.platform.go;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.priraro.ssp.LayoutRegistry;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.platform.adcolony.AdColonyAd;
import com.priraro.ssp.platform.al.PlatformActivityChecker;
import com.priraro.ssp.platform.chartboost.ChartboostAd;
import com.priraro.ssp.platform.is.IronSourceAd;
import com.priraro.ssp.platform.mintegral.MintegralBaseAd;
import com.priraro.ssp.platform.unity.UnityBaseAd;
import com.priraro.ssp.platform.vungle.VungleAdBase;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.util.SystemUtils;

import java.util.Objects;

public abstract class AdmobBaseAd extends UniformAd {

  // Set once MobileAds.initialize has been called
  protected static volatile boolean sdkInitialized;
  /**
   * Records whether the MobileAds class is on the classpath; it stays false until initAdmob runs.
   */
  private static volatile boolean mobileAdsAvailable;

  public AdmobBaseAd(
      AdGroupConfig adConfig,
      AdSourceConfig placement,
      MagnetRequest request) {
    super(adConfig, placement, request);
  }

  private static void initPlatformSdks(Context context) {
    // Each network's setup runs on the background executor. An exception from one network is
    // logged and the networks listed after it still run.
    LayoutRegistry.backgroundExecutor.execute(
        new Runnable() {
          @Override
          public void run() {
            try {
              PlatformActivityChecker.initSdk(context);
            } catch (Exception e) {
              Log.w("AdmobBaseAd", "PlatformActivityChecker init failed", e);
            }
            try {
              MintegralBaseAd.initSdk(context);
            } catch (Exception e) {
              Log.w("AdmobBaseAd", "Mintegral init failed", e);
            }
            try {
              ChartboostAd.initSdk(context);
            } catch (Exception e) {
              Log.w("AdmobBaseAd", "Chartboost init failed", e);
            }
            try {
              IronSourceAd.initSdk(context);
            } catch (Exception e) {
              Log.w("AdmobBaseAd", "IronSource init failed", e);
            }
            try {
              AdColonyAd.configureSdk(context);
            } catch (Exception e) {
              Log.w("AdmobBaseAd", "AdColony init failed", e);
            }
            try {
              VungleAdBase.initVungle(context);
            } catch (Exception e) {
              Log.w("AdmobBaseAd", "Vungle init failed", e);
            }
            try {
              UnityBaseAd.initSdk(context);
            } catch (Exception e) {
              Log.w("AdmobBaseAd", "Unity init failed", e);
            }
          }
        });
  }

  @Override
  public String getAdFormat() {
    return null;
  }

  @Override
  public String getAdNetwork() {
    return null;
  }

  @Override
  public String getEVLAdMediationSource() {
    // Only mediated placements report a network. The adapter class name is matched in order,
    // case-sensitively, and the first hit wins. For example,
    // com.google.ads.mediation.vungle.VungleMediationAdapter contains ".vungle" and yields Vungle.
    // An unmatched name is returned as is, and an empty one gives null.
    if ("GM".equals(placement.getAdSource())) {
      String className = getAdapterClassName();
      if (!TextUtils.isEmpty(className)) {
        if (className.contains("admob")) {
          return "Admob";
        } else if (className.contains(".vungle")) {
          return "Vungle";
        } else if (className.contains(".adcolony")) {
          return "Adcolony";
        } else if (className.contains(".facebook")) {
          return "FAN";
        } else if (className.contains(".unity")) {
          return "Unity";
        } else if (className.contains(".mintegral")) {
          return "Mintegral";
        } else if (className.contains(".applovin")) {
          return "Applovin";
        } else if (className.contains(".chartboost")) {
          return "Chartboost";
        } else if (className.contains(".ironsource")) {
          return "IronSource";
        } else if (className.contains("smaato")) {
          return "Smaato";
        } else if (className.contains("verve")) {
          return "Verve Group";
        } else if (className.contains("pangle")) {
          return "Pangle";
        } else if (className.contains("fyber")) {
          return "DT Exchange";
        }
        return className;
      }
    }
    return null;
  }

  @Override
  public String getEVLAdSource() {
    // Placements with ad source "GM" report as Admob Mediation; all others report as plain Admob.
    return "GM".equals(placement.getAdSource()) ? "Admob Mediation" : "Admob";
  }

  /**
   * Returns the mediation adapter class name of the loaded ad, or null when none is known;
   * getEVLAdMediationSource depends on it.
   */
  public abstract String getAdapterClassName();

  @Override
  public void onPause() {
    if (adView != null) {
      adView.pause();
    }
  }

  @Override
  public void onResume() {
    if (adView != null) {
      adView.resume();
    }
  }

  /**
   * Sets up only the other networks; the Mobile Ads SDK itself is started by initAdmob.
   */
  public static void initSdk(Context context) {
    initPlatformSdks(context);
  }

  public static void initAdmob(final Context context) {
    String appId =
        SystemUtils.getMetaDataValue(context, "com.google.android.gms.ads.APPLICATION_ID");
    mobileAdsAvailable = SystemUtils.isClassAvailable("com.google.android.gms.ads.MobileAds");
    if (!mobileAdsAvailable || TextUtils.isEmpty(appId)) {
      // Admob SDK or app id missing, only init the other platforms
      initPlatformSdks(context);
      // Returning here leaves sdkInitialized false, so every later show call fails with code -15.
      return;
    }
    // The other networks are set up only after Mobile Ads reports completion, and they receive the
    // original context rather than the application context.
    MobileAds.initialize(
        context.getApplicationContext(),
        new OnInitializationCompleteListener() {
          @Override
          public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
            AdapterStatus status =
                initializationStatus.getAdapterStatusMap().get("com.google.android.gms.ads.MobileAds");
            Objects.toString(status != null ? status.getInitializationState() : null);
            initSdk(context);
          }
        });

    sdkInitialized = true;
  }

  /**
   * True only when the Mobile Ads class was found and the given activity is the SDK's own
   * AdActivity.
   */
  public static boolean isActivityRequired(Activity activityContext) {
    if (!mobileAdsAvailable) {
      return false;
    }

    return activityContext instanceof AdActivity;
  }

  @Override
  public void show(Activity activity) {
    requestStartTime = SystemClock.elapsedRealtime();

    // Full-screen formats need a live activity, and a destroyed one fails with -19 before the SDK
    // state is checked. Both failures pass false, and a call that passes the checks starts a load
    // rather than displaying anything.
    if (isFullScreen() && SystemUtils.isActivityDestroyed(activity)) {
      deliverFailure(-19, "requires an Activity context", false);
      return;
    }

    if (!sdkInitialized) {
      deliverFailure(-15, "SDK init not complete", false);
      return;
    }

    load(activity);
  }

  public void adjustNativeAdView(Activity activityContext, NativeAdView nativeAdView) {
    // Only right-to-left layouts are changed. The walk covers three levels: FrameLayout children
    // of the ad view, their RelativeLayout children, and every view inside those. Each innermost
    // view gets ALIGN_PARENT_END, which lines it up with the end edge, the left side in RTL.
    if (!SystemUtils.isRtl(activityContext)) {
      return;
    }

    int count = nativeAdView.getChildCount();
    for (int i = 0; i < count; ++i) {
      View container = nativeAdView.getChildAt(i);
      if (container instanceof FrameLayout) {
        FrameLayout layout = (FrameLayout) container;
        int childCount = layout.getChildCount();
        for (int j = 0; j < childCount; ++j) {
          View child = layout.getChildAt(j);
          if (child instanceof RelativeLayout) {
            RelativeLayout relativeLayout = (RelativeLayout) child;
            int cnt = relativeLayout.getChildCount();
            for (int k = 0; k < cnt; ++k) {
              View view = relativeLayout.getChildAt(k);
              // The cast relies on the views being direct children of a RelativeLayout, whose
              // children carry RelativeLayout.LayoutParams.
              RelativeLayout.LayoutParams layoutParams =
                  (RelativeLayout.LayoutParams) view.getLayoutParams();
              layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
              view.setLayoutParams(layoutParams);
            }
          }
        }
      }
    }
  }

  @Override
  public boolean onBackPressed() {
    return false;
  }
}

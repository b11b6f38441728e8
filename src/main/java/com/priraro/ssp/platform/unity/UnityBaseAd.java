/*
 * Shared base for the Unity ad formats. It initializes Unity Ads through static flags, gates every
 * show on that initialization, and supplies fixed metadata plus pause and resume for adView.
 * initSdk checks that the Unity class is present and that a game id is set in manifest metadata.
 * Once the SDK is ready, it sets sdkInitialized and flushes PreloadManager's pending "UT"
 * requests. show checks the activity and the init state; before init it queues the space id under
 * "UT" and fails with -15, otherwise it calls the subclass's load.
 */
package com.priraro.ssp.platform.unity;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.util.PreloadManager;
import com.priraro.ssp.util.SystemUtils;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import java.util.Objects;
import java.util.UUID;

public abstract class UnityBaseAd extends UniformAd {

	/**
	 * A random id is made once per instance and returned as the ad unit name.
	 */
	private final String requestId = UUID.randomUUID().toString();
	private static volatile boolean unityEnabled;
	/**
	 * Static, so one initialization covers every Unity ad instance. volatile makes the write from
	 * the init callback visible to threads that call show.
	 */
	protected static volatile boolean sdkInitialized;

	public UnityBaseAd(AdGroupConfig config, AdSourceConfig placement, MagnetRequest request) {
		super(config, placement, request);
	}

	@Override
	public String getAdNetwork() {
		return null;
	}

	@Override
	public String getEVLAdSource() {
		return "Unity";
	}

	@Override
	public String getEVLAdMediationSource() {
		return null;
	}

	@Override
	public String getAdUnitName() {
		return requestId;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public String getAdFormat() {
		return null;
	}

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

	public static void initSdk(Context context) {
		unityEnabled = SystemUtils.isClassAvailable("com.unity3d.ads.UnityAds");
		// Without the Unity class, sdkInitialized stays false and every show fails with -15.
		if (!unityEnabled) {
			return;
		}

		String gameId = SystemUtils.getMetaDataValue(context, "com.priraro.ssp.UNITY_GAME_ID");
		// An empty or absent game id also skips initialization and leaves sdkInitialized false.
		if (TextUtils.isEmpty(gameId)) {
			return;
		}

		// If the SDK is already initialized, the flag is set and pending requests are flushed
		// right away, without waiting for a callback.
		if (UnityAds.isInitialized()) {
			sdkInitialized = true;
			PreloadManager.flushPlatform("UT");
		} else {
			long start = System.currentTimeMillis();
			UnityAds.initialize(context, gameId, false, new IUnityAdsInitializationListener() {
				@Override
				public void onInitializationComplete() {
					System.currentTimeMillis();
					Looper.getMainLooper();
					Looper.myLooper();
					// The flag is set before the flush, so anything flushed sees the SDK as ready.
					sdkInitialized = true;
					PreloadManager.flushPlatform("UT");
				}

				@Override
				public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
					Objects.toString(unityAdsInitializationError);
				}
			});
		}
	}

	@Override
	public void show(Activity activity) {
		// The start time is recorded before any early return.
		requestStartTime = SystemClock.elapsedRealtime();
		// Only full-screen formats need a live activity here. A destroyed one fails with -19 and
		// release set to false.
		if (isFullScreen() && SystemUtils.isActivityDestroyed(activity)) {
			deliverFailure(-19, "requires an Activity context", false);
			return;
		}
		if (!sdkInitialized) {
			PreloadManager.addPending(placementConfig.getSpaceId(), "UT");
			deliverFailure(-15, "SDK init not complete", false);
			return;
		}
		load(activity);
	}

	public static boolean isMgOpenAdActivity(Activity activity) {
		return false;
	}


}

/*
 * Loads a Mintegral splash (app-open) ad with a bounded countdown and shows it inside
 * MGOpenAdActivity. loadAdUnit creates the handler, attaches a load listener and preloads either
 * by bid token or plainly. onRenderAd checks readiness, attaches a show listener and starts
 * MGOpenAdActivity, while showInto displays the ad into a given container. Dismissal and any show
 * failure both finish the current MGOpenAdActivity and release OpenAdManager. onPause, onResume
 * and onDestroy pass lifecycle events on to the handler.
 */
package com.priraro.ssp.platform.mintegral;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.priraro.ssp.MagnetCore;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.ui.vw.MGOpenAdActivity;
import com.priraro.ssp.util.AppAdUtils;
import com.priraro.ssp.util.OpenAdManager;
import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeSDKFactory;

import java.lang.ref.WeakReference;

public class MintegralSplashAd extends MintegralBaseAd {
	private MBSplashHandler splashHandler;

	public MintegralSplashAd(AdGroupConfig config, AdSourceConfig placement, MagnetRequest request) {
		super(config, placement, request);
	}

	@Override
	public String getEVLAdFormat() {
		return "APP Open";
	}

	@Override
	public String getAdUnitName() {
		return splashHandler != null ? splashHandler.getRequestId() : null;
	}

	@Override
	public void onDestroy() {
		if (splashHandler != null) {
			// The handler gets its own onDestroy before the reference is dropped. onPause and
			// onResume forward in the same way.
			splashHandler.onDestroy();
		}
		splashHandler = null;
		showCallback = null;
		loadListener = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (splashHandler != null) {
			splashHandler.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (splashHandler != null) {
			splashHandler.onResume();
		}
	}

	@Override
	public void loadAdUnit(String appId, String appKey) {
		// The config version is used directly as the countdown length.
		int time = MagnetCore.getInstance().getConfigVersion();
		// Values of 2 or lower become 3, and Math.min below caps the result at 10, so versions 1,
		// 7 and 15 give 3, 7 and 10.
		if (time <= 2) {
			time = 3;
		}

		// Countdown is kept between 3 and 10
		splashHandler = new MBSplashHandler(appId, appKey,
				true, Math.min(time, 10));
		// The load listener is attached before either preload call below, so the load result is
		// not missed.
		splashHandler.setSplashLoadListener(new MBSplashLoadListener(){

			@Override
			public void isSupportZoomOut(MBridgeIds mBridgeIds, boolean b) {

			}

			@Override
			public void onLoadSuccessed(MBridgeIds mBridgeIds, int i) {
				deliverResponse(AdResponse.createSuccess(placementConfig, placement, MintegralSplashAd.this));
			}

			@Override
			public void onLoadFailed(MBridgeIds mBridgeIds, String s, int i) {
				// A load failure uses the same -17 code as the other loaders here, with the SDK's
				// message.
				deliverFailure(-17, s, true);
			}
		});

		// The bidding choice must match the one in onRenderAd's isReady and in showInto's show.
		// Both pass bidToken when bidding.
		if (placement.isBidding()) {
			splashHandler.preLoadByToken(bidToken);
		} else {
			splashHandler.preLoad();
		}
	}

	@Override
	public void onRenderAd(Activity activity, String placementId, int backupCs) {
		super.onRenderAd(activity, placementId, backupCs);
		if (splashHandler != null) {
			// showCallback is only fetched when a handler exists. With no handler, render does
			// nothing and reports no failure.
			showCallback = getShowCallback();
			boolean canShow = placement.isBidding() ? splashHandler.isReady(bidToken) : splashHandler.isReady();
			if (canShow) {
				// The show listener is attached at render time, and only once the ad is ready.
				splashHandler.setSplashShowListener(new MBSplashShowListener(){
					@Override
					public void onShowSuccessed(MBridgeIds mBridgeIds) {
						if (showCallback != null) {
							showCallback.onAdImpression();
						}
					}

					@Override
					public void onShowFailed(MBridgeIds mBridgeIds, String s) {
						MintegralSplashAd.this.onShowFailed2(0, s, true);
					}

					@Override
					public void onZoomOutPlayStart(MBridgeIds mBridgeIds) {

					}

					@Override
					public void onZoomOutPlayFinish(MBridgeIds mBridgeIds) {

					}

					@Override
					public void onDismiss(MBridgeIds mBridgeIds, int i) {
						if (showCallback != null) {
							showCallback.onAdClosed();
						}
						// Closes the hosting open-ad screen only if AppAdUtils reports it as the
						// current activity.
						Activity activity = AppAdUtils.getInstance().getActivity();
						if (activity instanceof MGOpenAdActivity) {
							activity.finish();
						}
						OpenAdManager.getInstance().releaseAll();
					}

					@Override
					public void onAdClicked(MBridgeIds mBridgeIds) {
						if (showCallback != null) {
							showCallback.onAdClicked();
						}
					}

					@Override
					public void onAdTick(MBridgeIds mBridgeIds, long l) {

					}
				});
				AdTracker.trackFilled(placementConfig, placement, this);
				Intent intent = new Intent(activity, MGOpenAdActivity.class);
				// Only the hosting activity is started here. The ad appears when showInto is given
				// a container.
				activity.startActivity(intent);
			} else {
				// Reports failure with release set to true, so the override below also finishes
				// MGOpenAdActivity and releases OpenAdManager.
				onShowFailed2(-1, "Mintegral open ad is not ready when render", true);
			}
		}
	}

	@Override
	public void onShowFailed2(int errorCode, String errorMsg, boolean release) {
		super.onShowFailed2(errorCode, errorMsg, release);
		Activity activity = AppAdUtils.getInstance().getActivity();
		if (activity instanceof MGOpenAdActivity) {
			activity.finish();
		}
		if (release) {
			OpenAdManager.getInstance().releaseAll();
		}
	}

	public void showInto(ViewGroup view) {
		if (splashHandler != null) {
			// The container must sit in an Activity context, because its context is cast to
			// Activity.
			Activity activity = (Activity) view.getContext();
			// Points the SDK's dialog reference at the container's activity before the ad is
			// shown.
			MBridgeSDKFactory.getMBridgeSDK().updateDialogWeakActivity(new WeakReference<>(activity));
			if (placement.isBidding()) {
				splashHandler.show(view, bidToken);
			} else {
				splashHandler.show(view);
			}
		}
	}
}

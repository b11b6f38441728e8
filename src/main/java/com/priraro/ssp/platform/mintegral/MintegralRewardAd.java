/*
 * Loads and shows a Mintegral rewarded video through one of two handler types, picked by whether
 * the placement is bidding. loadAdUnit builds a single listener and attaches it to either a
 * bidding handler, which loads from bidToken, or a plain handler. The listener reports the load
 * result through deliverResponse or deliverFailure. onRenderAd runs after a load: it fetches
 * showCallback and shows whichever handler exists, or reports a show failure if that handler is
 * not ready. Listener callbacks pass impression, click, reward and close to showCallback, and each
 * checks it for null because onDestroy clears it.
 */
package com.priraro.ssp.platform.mintegral;

import android.app.Activity;

import com.brarinex.base.AppThread;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.util.AppAdUtils;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

public class MintegralRewardAd extends MintegralBaseAd {
	/**
	 * Only one of the two handlers is created per load, chosen by placement.isBidding().
	 * getAdUnitName and onRenderAd both depend on that choice.
	 */
	private MBRewardVideoHandler rewardVideoHandler;
	private MBBidRewardVideoHandler bidRewardVideoHandler;

	public MintegralRewardAd(AdGroupConfig config, AdSourceConfig placement, MagnetRequest request) {
		super(config, placement, request);
	}

	@Override
	public String getEVLAdFormat() {
		return "Rewarded";
	}

	@Override
	public void onDestroy() {
		bidRewardVideoHandler = null;
		rewardVideoHandler = null;
		showCallback = null;
		loadListener = null;
	}

	@Override
	public void loadAdUnit(String appId, String appKey) {
		RewardVideoListener listener = new RewardVideoListener(){
			@Override
			public void onLoadSuccess(MBridgeIds mBridgeIds) {

			}

			@Override
			public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
				// Success is reported when the video itself has loaded. The empty onLoadSuccess
				// above reports nothing.
				deliverResponse(AdResponse.createSuccess(placementConfig, placement, MintegralRewardAd.this));
			}

			@Override
			public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
				deliverFailure(-17, errorMsg, true);
			}

			@Override
			public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
				onShowFailed2(0, errorMsg, true);
			}

			@Override
			public void onVideoAdClicked(MBridgeIds mBridgeIds) {
				if (showCallback != null) {
					showCallback.onAdClicked();
				}
			}

			@Override
			public void onVideoComplete(MBridgeIds mBridgeIds) {

			}

			@Override
			public void onEndcardShow(MBridgeIds mBridgeIds) {
				AppAdUtils.getInstance().markNeedsReload();
			}

			@Override
			public void onAdShow(MBridgeIds mBridgeIds) {
				AdTracker.trackRewardedPlayBegin(placementConfig, placement, MintegralRewardAd.this);
				if (showCallback != null) {
					showCallback.onAdImpression();
				}
			}

			@Override
			public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
				// The reward is sent only for a completed view, and before onAdClosed, so the
				// callback sees the reward before the close.
				if (rewardInfo.isCompleteView()) {
					if (showCallback != null) {
						showCallback.onAdRewarded();
					}
				}
				if (showCallback != null) {
					showCallback.onAdClosed();
				}
			}
		};
		if (placement.isBidding()) {
			bidRewardVideoHandler = new MBBidRewardVideoHandler(AppThread.getMainContext(), appId, appKey);
			bidRewardVideoHandler.playVideoMute(1);
			// The listener is attached before the load call, so no load callback can arrive
			// without it.
			bidRewardVideoHandler.setRewardVideoListener(listener);
			bidRewardVideoHandler.loadFromBid(bidToken);
		} else {
			rewardVideoHandler = new MBRewardVideoHandler(AppThread.getMainContext(), appId, appKey);
			rewardVideoHandler.playVideoMute(1);
			rewardVideoHandler.setRewardVideoListener(listener);
			rewardVideoHandler.load();
		}
	}

	@Override
	public String getAdUnitName() {
		if (placement.isBidding()) {
			// Returns null before loadAdUnit has created the handler and after onDestroy has
			// cleared it.
			return bidRewardVideoHandler != null ? bidRewardVideoHandler.getRequestId() : null;
		} else {
			return rewardVideoHandler != null ? rewardVideoHandler.getRequestId() : null;
		}
	}

	@Override
	public void onRenderAd(Activity activity, String placementId, int backupCs) {
		super.onRenderAd(activity, placementId, backupCs);
		// showCallback is fetched only at render time, so listener events before this point find
		// it null and forward nothing.
		showCallback = getShowCallback();
		// The bidding handler is checked first. If neither handler exists, for example after
		// onDestroy, nothing is shown and no failure is reported.
		if (bidRewardVideoHandler != null) {
			if (bidRewardVideoHandler.isBidReady()) {
				// Filled is tracked only once the handler reports ready, just before the show
				// call.
				AdTracker.trackFilled(placementConfig, placement, this);
				bidRewardVideoHandler.showFromBid();
			} else {
				onShowFailed2(-1, "Mintegral reward ad is not ready when render", true);
			}
		} else if (rewardVideoHandler != null) {
			if (rewardVideoHandler.isReady()) {
				AdTracker.trackFilled(placementConfig, placement, this);
				rewardVideoHandler.show();
			} else {
				onShowFailed2(-1, "Mintegral reward ad is not ready when render", true);
			}
		}
	}
}

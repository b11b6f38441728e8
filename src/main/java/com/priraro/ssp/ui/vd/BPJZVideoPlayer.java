/*
 * Drives an ad video view: taps on the surface or thumbnail either open the ad's target action or
 * start playback, and in screen state 1 a close, a pause and a sound button are laid out over the
 * surface. Playback progress arrives through onProgress, is stored as the current position and
 * duration, and becomes one-shot tracking events kept in trackedEvents until onCompletion clears
 * them. A handled ad action sends a click, marks the reward earned and then lets event 10 fire at
 * once. The buttons are placed only through scheduleLayout, which locks taps for 500 ms until
 * layoutControls runs, and the keep-screen-on window flag follows onPlay, onPause and onStop.
 */
package com.priraro.ssp.ui.vd;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brarinex.base.AppThread;
import com.priraro.ssp.Callback2;
import com.priraro.ssp.R;
import com.priraro.ssp.bean.AdAction;
import com.priraro.ssp.bean.AdDetail;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.platform.nativeads.BpBaseAd;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.util.SystemUtils;

/**
 * 播放器 自定义 view
 * 流程： progressbar 播放比例 onProgress
 * 全屏则显示静音、暂停和关闭
 */
public class BPJZVideoPlayer extends BaseVideoPlayer {

    /**
     * Called through onDone after exitFullscreen has returned the view to normal; clearReferences
     * sets it back to null.
     */
    public Callback2 exitListener;
    /**
     * Each button is created the first time layoutControls runs with a contextRef, then reused and
     * re-added on every later layout; until then it is null, so every use outside the layout code
     * checks for null.
     */
    public ImageView closeButton, soundButton, pauseButton;

    public AdDetail.Creative adData;
    private BpBaseAd uniformAd;

    /**
     * When true, a tap on the surface outside screen state 1 opens the ad action instead of
     * starting playback.
     */
    private boolean openAdSpace;
    /**
     * Last position in milliseconds reported to onProgress; getCurrentPosition, saveProgress and
     * the click tracking all read this stored value, not the player's live position.
     */
    private long currentPosition;
    /**
     * Last positive duration in milliseconds seen by onProgress, so a later report of 0 keeps the
     * earlier value.
     */
    private long duration;

    /**
     * Set by scheduleLayout and cleared by layoutControls, so taps are ignored while the buttons
     * wait to be repositioned.
     */
    private boolean clickLocked = false;
    /**
     * Ids of events already sent; SparseBooleanArray.get returns false for ids never put, so each
     * event fires once until onCompletion clears the array.
     */
    private final SparseBooleanArray trackedEvents = new SparseBooleanArray();


    public BPJZVideoPlayer(Context context) {
        super(context);
    }

    public BPJZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the surface's position and size at the moment it runs, which is why it is reached only
     * through the delayed post in scheduleLayout, after the container has been measured.
     */
    private void layoutControls() {
        int left = (int) surfaceContainer.getX(),
                top = (int) surfaceContainer.getY();
        int width = surfaceContainer.getWidth(),
                height = surfaceContainer.getHeight();

        layoutCloseButton(left, top, width, height);
        layoutPauseButton(left, top, width, height);
        layoutSoundButton(left, top, width, height);
        updateIcons();
        // Re-enables the taps that scheduleLayout locked.
        clickLocked = false;
    }

    private void layoutCloseButton(int leftPadding, int topPadding, int containerWidth, int containerHeight) {
        if(closeButton == null && contextRef != null){
            closeButton = new ImageView(contextRef.get());
        }
        if(closeButton == null){ return; }

        // Hidden while its image and params change, and made visible again only if it could be
        // added to container.
        closeButton.setVisibility(View.INVISIBLE);
        closeButton.setImageResource(R.drawable.adc_icon_fs_self_close);

        int iconSize = SystemUtils.dpToPx(AppThread.getMainContext(), 20),
                edgeGap = SystemUtils.dpToPx(AppThread.getMainContext(), 6);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconSize, iconSize);
        params.topMargin = topPadding + edgeGap;
        params.bottomMargin = 0;
            params.setMarginStart(iconSize - edgeGap);
        params.setMarginEnd(edgeGap);
        if(container != null){
            // Removing before adding keeps a repeated layout from attaching the same button twice.
            container.removeView(closeButton);
            container.addView(closeButton, params);
            closeButton.setVisibility(View.VISIBLE);
        }
        closeButton.setOnClickListener(v -> onCloseClick(v));
    }

    private void layoutSoundButton(int leftPadding, int topPadding, int containerWidth, int containerHeight) {
        if(soundButton == null && contextRef != null){
            soundButton = new ImageView(contextRef.get());
        }
        if(soundButton == null){ return; }

        soundButton.setVisibility(View.INVISIBLE);
        soundButton.setImageResource(R.drawable.adc_icon_sound_close);

        int iconSize = SystemUtils.dpToPx(AppThread.getMainContext(), 20),
                rightOffset = SystemUtils.dpToPx(AppThread.getMainContext(), 14),
                edgeGap = SystemUtils.dpToPx(AppThread.getMainContext(), 6);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconSize, iconSize);
        // Places the button in the bottom-right corner of the surface: with a 1080 by 600 px
        // surface at top 0, a 60 px icon, an 18 px gap and a 42 px offset, topMargin is 522 and
        // marginStart is 978.
        params.topMargin = topPadding + containerHeight - iconSize - edgeGap;
        params.bottomMargin = 0;
        params.setMarginStart(containerWidth - iconSize  - rightOffset);
        params.setMarginEnd(rightOffset);

        if(container != null){
            container.removeView(soundButton);
            container.addView(soundButton, params);
            soundButton.setVisibility(View.VISIBLE);
        }
        soundButton.setOnClickListener(v -> onSoundClick((View) v));
    }

    private void layoutPauseButton(int leftPadding, int topPadding, int containerWidth, int containerHeight) {
        if(pauseButton == null && contextRef != null){
            pauseButton = new ImageView(contextRef.get());
        }
        if(pauseButton == null){ return; }

        pauseButton.setVisibility(View.INVISIBLE);
        // The icon reflects the state at layout time: state 3 gets the pause image, every other
        // state the start image.
        if (playState == 3) {
            pauseButton.setImageResource(R.drawable.adc_icon_fs_self_pause);
        } else {
            pauseButton.setImageResource(R.drawable.adc_icon_fs_self_start);
        }

        int iconSize = SystemUtils.dpToPx(com.brarinex.base.AppThread.getMainContext(), 25),
                rightOffset = SystemUtils.dpToPx(AppThread.getMainContext(), 14),
                topOffset = SystemUtils.dpToPx(AppThread.getMainContext(), 6);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconSize, iconSize);
        // Bottom-left corner: the same bottom gap as the sound button but with a 25-unit icon, and
        // the 14-unit offset taken from the start edge.
        params.topMargin = topPadding + containerHeight - iconSize - topOffset;
        params.bottomMargin = 0;
        params.setMarginStart(rightOffset);
        params.setMarginEnd(0);

        if(container != null){
            container.removeView(pauseButton);
            container.addView(pauseButton, params);
            pauseButton.setVisibility(View.VISIBLE);
        }
        pauseButton.setOnClickListener(v -> onPauseClick((View) v));
    }

    /**
     * Moves between states 3 and 5 by calling the player directly and then the view's own hooks,
     * so onPause and onPlay also clear or set the keep-screen-on flag; in state 6 it restarts,
     * which also schedules a new layout, and any other state does nothing.
     */
    private void onPauseClick(View v) {
        if (playState == 3) {
            playerBase.pause();
            onPause();
            pausePlayback();
            pauseButton.setImageResource(R.drawable.adc_icon_fs_self_start);
        } else if (playState == 5) {
            playerBase.start();
            onPlay();
            pauseButton.setImageResource(R.drawable.adc_icon_fs_self_pause);
            resumePlayback();
        } else if (playState == 6) {
            restartPlayback();
        }
    }

    private void onCloseClick(View v){
        exitFullscreen();
    }

    /**
     * Acts only when adPlayer is set; the icon and volume flip according to muted, which this
     * method reads but does not itself change.
     */
    private void onSoundClick(View v){
        if (!adPlayer) {
            return;
        }
        if (muted) {
            soundButton.setImageResource(R.drawable.adc_icon_sound_open);
            setVolume(1.0F, 1.0F);
            if(isPlaybackActive()) {
                resumePlayback();
            }
        } else {
            soundButton.setImageResource(R.drawable.adc_icon_sound_close);
            setVolume(0.0F, 0.0F);
            if(isPlaybackActive()) {
                pausePlayback();
            }
        }
    }

    /**
     * The position is stored before tracking so trackEvent and handleAdClick see the same value;
     * the raw duration, even 0, is passed on to trackProgress, which then returns early.
     */
    @Override
    public void onProgress(int progress, long seekProgress, long duration) {
        this.currentPosition = seekProgress;
        if(duration > 0){
            this.duration = duration;
        }
        trackProgress(progress, seekProgress, duration);
    }

    /**
     * Saves the last reported position under the current URL; nothing is saved when there is no
     * mediaSource.
     */
    public void saveProgress() {
        long position = getCurrentPosition();
        if (mediaSource != null) {
            VideoCache.saveProgress(getContext(), mediaSource.getCurrentUrl(), position);
        }
    }

    /**
     * Public hook to re-place the buttons after the surface has moved or resized; it has effect
     * only in screen state 1.
     */
    public void onLayoutChanged(){
        scheduleLayout();
    }

    /**
     * Acts only in screen state 1, where the buttons are laid out; states other than 3 and 5 leave
     * the pause icon as it was.
     */
    public void updateIcons() {
        if (screenState != 1) {
            return;
        }

        // Update sound icon
        if(muted){
            if(soundButton != null) soundButton.setImageResource(R.drawable.adc_icon_sound_close);
        }else{
            if(soundButton != null) soundButton.setImageResource(R.drawable.adc_icon_sound_open);
        }

        if (playState == 3) {
            if(pauseButton != null) pauseButton.setImageResource(R.drawable.adc_icon_fs_self_pause);
        } else if (playState == 5) {
            if(pauseButton != null) pauseButton.setImageResource(R.drawable.adc_icon_fs_self_start);
        }
    }

    public void setAdData(AdDetail.Creative adData) {
        this.adData = adData;
    }

    public void setUniformAd(BpBaseAd uniformAd) {
        this.uniformAd = uniformAd;
    }

    public void setAdPlayer(boolean adPlayer) {
        this.adPlayer = adPlayer;
    }

    public void setVideoExitFullScreenListener(Callback2 exitFullScreenListener) {
        this.exitListener = exitFullScreenListener;
    }

    /**
     * Every tap is dropped while clickLocked is set. A surface tap falls through to super.onClick
     * after its own handling unless the state is 6, while a thumbnail tap in screen state 1 and
     * state 6 is handled here alone.
     */
    @Override
    public void onClick(View v) {
        if (clickLocked) {
            return;
        }

        int id = v.getId();

        if (id == R.id.surface_container) {
            if (playState == 6) {
                return;
            }

            // In screen state 1 a surface tap both tries the ad action and leaves that screen
            // state, whether or not the action was handled.
            if (screenState == 1) {
                handleAdClick();
                exitFullscreen();
            } else {
                if (openAdSpace) {
                    handleAdClick();
                } else {
                    startPlayback();
                    // Has effect only if the view is in screen state 1 after playback starts,
                    // since scheduleLayout ignores every other state.
                    scheduleLayout();
                }
            }
        } else if (id == R.id.thumb) {
            if (screenState == 1 && playState == 6) {
                handleAdClick();
                exitFullscreen();
                return;
            }
        }

        super.onClick(v);
    }

    @Override
    public void onPlay() {
        super.onPlay();
        // Keeps the screen awake during play; onPause and onStop clear the same flag.
        VideoCache.getActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        updateIcons();
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        // Event 14 gets the stored duration in seconds as both values, e.g. 15000 ms gives 15.0
        // and 15.0; it is skipped when no positive duration was ever reported.
        float dt = duration / 1000f;
        if(dt > 0){
            AdTracker.trackVideoProgress(14, uniformAd, dt, dt, muted);
        }

        // Clearing lets every progress event and event 10 fire again if the video loops or
        // restarts, and the reward flag starts false for the next run.
        trackedEvents.clear();
        if (uniformAd != null) uniformAd.setRewardEarned(false);

        // After completion the pause icon is matched to the state; states other than 3, 5 and 6
        // leave it unchanged.
        if(screenState == 1){
            Integer resId = null;
            if(playState == 3){
                resId = R.drawable.adc_icon_fs_self_pause;
            }else if(playState == 5 || playState == 6){
                resId = R.drawable.adc_icon_fs_self_start;
            }
            if(resId != null && pauseButton != null)     pauseButton.setImageResource(resId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoCache.getActivity(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onRenderingStart() {
        super.onRenderingStart();
        updateIcons();
    }

    @Override
    public void onStop() {
        super.onStop();
        VideoCache.getActivity(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void restartPlayback() {
        super.restartPlayback();
        scheduleLayout();
    }

    /**
     * Parses the creative's action JSON and hands it to AdActionHandler with contextRef's referent
     * cast to an Activity; a parse error, a failed cast or a false result all count as not
     * handled, and then nothing is tracked.
     */
    private void handleAdClick() {
        if (adData == null) {
            return;
        }

        String adActionJson = adData.getAdTargetRA();
        if (TextUtils.isEmpty(adActionJson)) {
            return;
        }

        boolean handled = false;
        try {
            AdAction action = AdAction.fromJson(adActionJson);
            if (contextRef != null) {
                handled = com.priraro.ssp.ui.wv.AdActionHandler.handleAction((android.app.Activity) contextRef.get(), action);
            }
        } catch (Exception e) {
            // JSON 解析或其他错误，视为未处理
        }

        if (!handled) {
            return;
        }

        if (uniformAd != null) {
            AdTracker.trackUserClick(uniformAd.getAdConfig(), uniformAd.getPlacement(), uniformAd);
            // Marking the reward earned before the call below makes trackEvent send event 10 at
            // once, as long as it was not already sent and a positive duration is known.
            uniformAd.setRewardEarned(true);

            trackEvent(10,
                    getCurrentPosition() / 1000f, getDurationTime() / 1000f);
        }
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public UniformAd getUniformAd() {
        return uniformAd;
    }

    public long getDurationTime() {
        return duration;
    }

    /**
     * Only event 10 is handled; other ids return without sending. Despite the parameter names,
     * callers pass the played seconds first and the total seconds second. For a 60 s video the
     * threshold is 30 s of play, for a 20 s video all 20 s must be played, and an earned reward
     * skips the threshold. Synchronized so two calls cannot both pass the tracked check and send
     * it twice.
     */
    public synchronized void trackEvent(int event, float duration, float completed){
        if(isEventTracked(event)) return;

        if(event == 10){
            if(completed <= 0){ return; }
            // 视频超过 30 秒时播放满 30 秒即可，否则需播放完
            boolean isComplete;
            if(completed >= 30.0f){
                isComplete = duration >= 30.0f;
            }else{
                isComplete = duration >= completed;
            }

            boolean isReward = uniformAd != null && uniformAd.isRewardEarned();

            if(isComplete || isReward){
                setEventTracked(event, true);
                AdTracker.trackVideoProgress(event, uniformAd, duration, completed, muted);
            }
        }
    }

    /**
     * Runs only for adPlayer and a positive total. Each threshold is sent once: event 8 on the
     * first report past 0 ms, event 9 at 2 s, and 11, 12 and 13 at a quarter, half and three
     * quarters. Example: 7500 ms of a 30000 ms video gives 7.5 s of 30 s, a ratio of 0.25, so 8, 9
     * and 11 fire on that report if not yet sent; a seek past several thresholds sends them all in
     * one call.
     */
    private void trackProgress(int progress, long seekProgress, long duration){
        if (!adPlayer) {
            return;
        }

        float dt = seekProgress / 1000.0f;
        float ct = duration / 1000.0f;

        if (ct <= 0) {
            return;
        }

        if (seekProgress > 0 && !isEventTracked(8)) {
            setEventTracked(8, true);
            AdTracker.trackVideoProgress(8, uniformAd, 0, ct, muted);
        }

        if (dt >= 2.0f && !isEventTracked(9)) {
            setEventTracked(9, true);
            AdTracker.trackVideoProgress(9, uniformAd, 2.0f, ct, muted);
        }

        double pg = dt / ct;
        if (pg >= 0.25 && !isEventTracked(11)) {
            setEventTracked(11, true);
            AdTracker.trackVideoProgress(11, uniformAd, dt, ct, muted);
        }
        if (pg >= 0.5 && !isEventTracked(12)) {
            setEventTracked(12, true);
            AdTracker.trackVideoProgress(12, uniformAd, dt, ct, muted);
        }
        if (pg >= 0.75 && !isEventTracked(13)) {
            setEventTracked(13, true);
            AdTracker.trackVideoProgress(13, uniformAd, dt, ct, muted);
        }

        // Event 10 is checked on every report, so it fires on the first report that crosses its
        // threshold.
        trackEvent(10, dt, ct);
    }

    /**
     * Sets the flag that JZMediaSystem.onPrepared reads to pause the prepared player instead of
     * starting it.
     */
    public void setPaused(boolean paused) {
        if (playerBase != null) {
            playerBase.isOnPaused = paused;
        }
    }

    public boolean isEventTracked(int eventId) {
        return trackedEvents.get(eventId);
    }

    public void setEventTracked(int eventId, boolean isTracked) {
        trackedEvents.put(eventId, isTracked);
    }

    /**
     * Shows or hides adImageView with the ad's drawable; without an ad the visibility is left
     * unchanged.
     */
    public void setAdImageVisibility(int visibility) {
        if (uniformAd == null) return;
        adImageView.setImageDrawable(uniformAd.getDrawable());
        adImageView.setVisibility(visibility);
    }

    /**
     * Drops the ad, the listeners and the outline provider so the view holds no reference to them;
     * a null SAVED_SURFACE makes JZMediaSystem treat the next available surface as new and prepare
     * again.
     */
    public void clearReferences() {
        this.setOutlineProvider(null);
        this.adData = null;
        this.uniformAd = null;
        this.exitListener = null;
        setVideoSizeChangeListener(null);
        if (playerBase != null) {
            playerBase.SAVED_SURFACE = null;
        }
    }

    /**
     * Waits 500 ms so surfaceContainer has its final position and size, and locks taps until
     * layoutControls has run; calls outside screen state 1 or without a surfaceContainer return
     * before locking, so they never leave the lock set.
     */
    public void scheduleLayout() {
        if (screenState != 1 || surfaceContainer == null) { return; }
        clickLocked = true;
        surfaceContainer.postDelayed(() -> {
            layoutControls();
        }, 500L);
    }

    /**
     * Returns false and changes nothing unless the view is in screen state 1, has a contextRef and
     * returnToNormal succeeds. On success the three buttons are set to GONE, the thumbnail is
     * shown again if playback is not active, and exitListener is told.
     */
    public boolean exitFullscreen() {
        if (screenState != 1) {
            return false;
        }

        if (contextRef == null) { return false;  }
        boolean success = returnToNormal(contextRef.get());
        if (success) {
            if(closeButton != null) closeButton.setVisibility(View.GONE);
            if(soundButton != null) soundButton.setVisibility(View.GONE);
            if(pauseButton != null) pauseButton.setVisibility(View.GONE);

            if(!isPlaybackActive()){
                thumbView.setVisibility(View.VISIBLE);
            }
            if(exitListener != null){
                exitListener.onDone();
            }
            return true;
        }

        return false;
    }

    public interface VoiceListener {

    }

    public void setVoiceListener(VoiceListener listener) {
    }

    public void setOpenAdSpace(boolean openSpace) {
        this.openAdSpace = openSpace;
    }
}

/*
 * Adds auto-hiding top and bottom control bars to the base player view. Taps on the surface
 * container show or toggle the bars and restart a five-second hide timer. Seek-bar drags pause
 * that timer until release. Most state callbacks then call updateUiForState, which maps the
 * current state to a value for the abstract applyPlayerState and a bottom progress-bar visibility,
 * and sets or clears the window's keep-screen-on flag. init must run before any of this, because
 * the bars are looked up there.
 */
package com.bp.downloader.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import utils.TimeFormatter;

import java.util.Timer;
import java.util.TimerTask;

public abstract class JzvdStd extends Jzvd {
    public View topOperation;
    public View bottomOperation;
    /**
     * Both are replaced on each startHideTimer call and cancelled together by cancelTimers; they
     * are null until the first countdown starts.
     */
    public Timer hideTimer;
    public HideControlsTask hideTask;

    /**
     * Runs on the Timer's own thread, not the UI thread, which is why hideControlsNow posts its
     * view changes.
     */
    public class HideControlsTask extends TimerTask {
        @Override
        public void run() {
            onHideTimerTick(JzvdStd.this);
        }
    }

    public JzvdStd(Context c) {
        this(c, null);
    }

    public JzvdStd(Context c, AttributeSet attrs) {
        this(c, attrs, 0);
    }

    public JzvdStd(@NonNull Context c, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(c, attrs, defStyleAttr);
    }

    public static void onHideTimerTick(JzvdStd jzvd) {
        jzvd.hideControlsNow();
    }

    /**
     * Subclasses supply this; it receives the value updateUiForState picks, e.g. 3 when state is
     * 1.
     */
    public abstract void applyPlayerState(int state);

    @Override
    public void init(Context context) {
        super.init(context);
        // Both bars must exist in the layout, since setControlsVisible and hideControlsNow use
        // them without null checks.
        topOperation = findViewById(R.id.vd_top_operation);
        bottomOperation = findViewById(R.id.vd_bottom_operation);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.vd_surface_container) {
            int playState = state;
            boolean show;
            // Outside state 3, state 5 always shows the bars; otherwise a tap toggles them. E.g.
            // state 5 with bars visible keeps them, while state 3 with bars visible hides them.
            if (playState != 3) {
                show = playState == 5 || bottomOperation.getVisibility() != VISIBLE;
            } else {
                show = bottomOperation.getVisibility() != VISIBLE;
            }
            setControlsVisible(show);
            // The countdown restarts on every tap, even one that just hid the bars.
            startHideTimer();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        // Keeps the bars from hiding mid-drag; onStopTrackingTouch restarts the countdown.
        cancelTimers();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        startHideTimer();
    }

    @Override
    public void setScreenFullscreen() {
        super.setScreenFullscreen();
    }

    @Override
    public void setScreenNormal() {
        super.setScreenNormal();
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        updateUiForState();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        updateUiForState();
    }

    @Override
    public void onStateResume() {
        super.onStateResume();
        updateUiForState();
    }

    @Override
    public void onStateError() {
        super.onStateError();
        // Forces the bars visible on error instead of keeping their current visibility.
        setControlsVisible(true);
        updateUiForState();
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        updateUiForState();
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        updateUiForState();
    }

    @Override
    public void onStateReset() {
        super.onStateReset();
        cancelTimers();
    }

    @Override
    public void onStateStart() {
        super.onStateStart();
        updateUiForState();
        startHideTimer();
    }

    /**
     * Timer.cancel discards pending tasks and leaves that Timer unusable, so startHideTimer always
     * builds a new one.
     */
    public final void cancelTimers() {
        if (hideTimer != null) hideTimer.cancel();
        if (hideTask != null) hideTask.cancel();
    }

    public final void setControlsVisible(boolean show) {
        if (show) {
            topOperation.setVisibility(VISIBLE);
            bottomOperation.setVisibility(VISIBLE);
        } else {
            topOperation.setVisibility(GONE);
            bottomOperation.setVisibility(GONE);
        }
        // With screenType 1 the system bars follow the control bars.
        if (screenType == 1) {
            if (show) {
                TimeFormatter.showSystemUi(getContext());
            } else {
                TimeFormatter.hideSystemUi(getContext());
            }
        }
    }

    public final void updateUiForState() {
        switch (state) {
            case 0:
            case 6:
                setStateAndVisibility(1, VISIBLE);
                TimeFormatter.getActivity(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (state == 6) {
                    cancelTimers();
                }
                break;
            case 1:
                setStateAndVisibility(3, VISIBLE);
                break;
            case 2:
                setStateAndVisibility(1, VISIBLE);
                break;
            case 3:
                setStateAndVisibility(2, GONE);
                // Only state 3 keeps the screen on; states 0, 6, 5 and 7 clear the flag, and other
                // states leave it unchanged.
                TimeFormatter.getActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case 5:
            case 7:
                setStateAndVisibility(1, GONE);
                TimeFormatter.getActivity(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                cancelTimers();
                break;
            case 8:
                setStateAndVisibility(1, GONE);
                break;
            default:
                break;
        }
    }

    public final void hideControlsNow() {
        int playState = state;
        // In states 0, 6 and 7 a timer tick does nothing, so the bars stay as they are.
        if (playState == 0 || playState == 7 || playState == 6) return;
        post(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the bars' layout space, unlike the GONE used by
                // setControlsVisible.
                bottomOperation.setVisibility(INVISIBLE);
                topOperation.setVisibility(INVISIBLE);
                if (screenType == 1) {
                    TimeFormatter.hideSystemUi(getContext());
                }
            }
        });
    }

    public final void setStateAndVisibility(int playerState, int bottomProgressVisibility) {
        bottomProgressBar.setVisibility(bottomProgressVisibility);
        applyPlayerState(playerState);
    }

    // Hides the controls after 5 seconds unless restarted.
    public final void startHideTimer() {
        // Cancels any running countdown first, so only one hide task is ever pending.
        cancelTimers();
        hideTimer = new Timer();
        hideTask = new HideControlsTask();
        hideTimer.schedule(hideTask, 5000);
    }
}

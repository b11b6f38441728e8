/*
 * Posted by ProgressListener onto the speed view. It writes speedText there on every run, and uses
 * the listener's speedApplied flag to decide whether to pass the speed to refreshSpeedTip.
 */
package com.drasavik.vidtubeapp.ui.dialog;

public class SpeedUpdater implements Runnable {
    public final ProgressListener progressListener;
    public final String speedText;
    public final float speed;

    public SpeedUpdater(ProgressListener progressListener, String speedText, float speed) {
        this.progressListener = progressListener;
        this.speedText = speedText;
        this.speed = speed;
    }

    @Override
    public void run() {
        progressListener.dialog.tvCurrentSpeed.setText(speedText);
        // Only the first speed update refreshes the hint text
        if (!progressListener.speedApplied) {
            progressListener.speedApplied = true;
            DownloadTipDialog.refreshSpeedTip(progressListener.dialog, speed);
        }
    }
}

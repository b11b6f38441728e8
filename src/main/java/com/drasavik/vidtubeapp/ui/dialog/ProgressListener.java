/*
 * Feeds download events for one DownloadTipDialog into its views. Each callback first drops events
 * whose file is not the dialog's own instance. It then updates progress and size, posts a
 * SpeedUpdater for the speed, or closes the dialog when the download finishes.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import com.drasavik.vidtubeapp.model.DownloadFile;
import com.drasavik.vidtubeapp.util.AppUtils;

import app.download2.DownloadListener;

public class ProgressListener implements DownloadListener {
  /**
   * Shared with SpeedUpdater, which sets it on the first hint refresh.
   */
  public boolean speedApplied;
  public final DownloadTipDialog dialog;

  public ProgressListener(DownloadTipDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onDownloadProgress(DownloadFile downloadFile, long current, long total) {
    if (DownloadTipDialog.getDownloadFile(dialog) != downloadFile) {
      return;
    }
    // Multiplying before dividing keeps integer precision: current 1 of total 3 gives 100 / 3 =
    // 33, where 1 / 3 * 100 would be 0.
    dialog.pbProgress.setProgress((int) (100L * current / total));
    String mediaSizeInfo = String.format("%s/%s", AppUtils.formatSize(current), AppUtils.formatSize(total));
    dialog.tvMediaSizeInfo.setText(mediaSizeInfo);
  }

  @Override
  public void onPercentChanged(DownloadFile downloadFile, float downloadPercent) {
    if (DownloadTipDialog.getDownloadFile(dialog) != downloadFile) {
      return;
    }
    String percentSpeed = AppUtils.formatSpeed(downloadPercent);
    // Posting on the speed view runs the update on the UI thread.
    dialog.tvCurrentSpeed.post(new SpeedUpdater(this, percentSpeed, downloadPercent));
  }

  @Override
  public void onDownloadFinished(DownloadFile downloadFile) {
    // Like the other callbacks, only the dialog's own file counts.
    if (DownloadTipDialog.getDownloadFile(dialog) != downloadFile) {
      return;
    }
    dialog.dismissAllowingStateLoss();
  }
}

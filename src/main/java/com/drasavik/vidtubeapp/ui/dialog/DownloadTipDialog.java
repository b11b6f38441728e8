/*
 * Shows a non-cancelable dialog with the cover, title, progress and current speed of one download,
 * plus a hint offering a faster download. The DownloadFile comes in as a serialized argument, and
 * setupViews reads it and fills the static views. A ProgressListener, registered with
 * DownloadController in onResume and removed in onPause, pushes progress, size and speed into the
 * bound views, and its SpeedUpdater rewrites the hint once through updateTipHint. The dialog
 * closes itself when that listener reports the file finished, when onResume finds cached status 3,
 * or when the status bus reports index 6 for the same file.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.OnClick;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.model.DownloadFile;
import com.drasavik.vidtubeapp.ui.widget.VipProgressBar;
import com.drasavik.vidtubeapp.util.AppUtils;
import com.drasavik.vidtubeapp.util.DensityUtils;
import com.drasavik.vidtubeapp.util.ToastUtils;

import app.ads.BoostCallback;
import app.ads.BoostManager;
import app.download2.DownloadController;
import app.download2.DownloadListener;
import app.imageload.ImageLoader;
import app.library.cache.DownloadCache;
import app.library.cache.DownloadStatusBus;
import event.DownloadHolder;

public class DownloadTipDialog extends BaseDialogFragment {
    @BindView(R.id.v_content)
    View vContent;
    @BindView(R.id.riv_cover)
    ImageView rivCover;
    @BindView(R.id.tv_media_title)
    TextView tvMediaTitle;
    @BindView(R.id.tv_media_size_info)
    TextView tvMediaSizeInfo;
    @BindView(R.id.pb_progress)
    VipProgressBar pbProgress;
    @BindView(R.id.tv_current_speed)
    TextView tvCurrentSpeed;
    @BindView(R.id.tv_tip_hint)
    TextView tvTipHint;

    /**
     * Chooses between the share hint and the rewarded hint in updateTipHint. It is set in
     * setupViews from BoostManager.isAllowed, using the same "vt-download-speed" key the boost
     * button sends.
     */
    public boolean shareRewardEnabled;
    public DownloadFile downloadFile;
    /**
     * One listener per dialog, so its speedApplied flag limits the hint refresh to once per dialog
     * instance.
     */
    public DownloadListener downloadListener = new ProgressListener(this);

    /**
     * Static accessors used by ProgressListener and SpeedUpdater. They compare files against this
     * value by reference.
     */
    public static DownloadFile getDownloadFile(DownloadTipDialog dialog) {
        return dialog.downloadFile;
    }

    public static void refreshSpeedTip(DownloadTipDialog dialog, float speed) {
        dialog.updateTipHint(speed);
    }

    /**
     * The file is stored in the arguments bundle under "downloadFile", the key setupViews reads
     * back.
     */
    public static DownloadTipDialog newInstance(DownloadFile downloadFile) {
        DownloadTipDialog downloadTipDialog = new DownloadTipDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("downloadFile", downloadFile);
        downloadTipDialog.setArguments(bundle);
        return downloadTipDialog;
    }

    @Override
    public String getDialogTag() {
        return "download_tip_dialog";
    }

    /**
     * Both buttons end in dismiss, and tv_no does nothing else. The boost button passes the
     * activity to BoostManager. Whatever success value the callback reports, it then finishes the
     * task for this download id with the returned message.
     */
    @OnClick({R.id.tv_no, R.id.fl_boost_now})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_no:
                break;
            case R.id.fl_boost_now:
                BoostManager.getInstance().onBoostRequest(getActivity(), "vt-download-speed", new BoostCallback() {
                    @Override
                    public void onBoostResult(boolean success, String message) {
                        DownloadController.getInstance().finishTask(downloadFile.getDownloadId(), message);
                    }
                });
                break;
        }
        dismiss();
    }

    /**
     * Unregisters the listener one last time and drops the field, so the dialog no longer holds
     * it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        DownloadController.getInstance().removeListener(downloadListener);
        downloadListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        DownloadController.getInstance().removeListener(downloadListener);
    }

    /**
     * Cached status 3 closes the dialog instead of listening, and dismissAllowingStateLoss allows
     * that even after state is saved. Otherwise the same listener is registered again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (DownloadCache.getInstance().getStatus(downloadFile.getDownloadId()) == 3) {
            dismissAllowingStateLoss();
        } else {
            DownloadController.getInstance().addListener(downloadListener);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_download_tip;
    }

    @Override
    public void setupViews(Dialog dialog, View contentView) {
        // Outside touches and the back press are both ignored, so the buttons and download events
        // close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        gd.setCornerRadius(DensityUtils.dpToPx(AppThread.getMainContext(), 8.0F));
        vContent.setBackground(gd);

        Bundle arguments = getArguments();
        // Missing arguments or a missing file close the dialog before any view is filled, so the
        // code below can rely on a non-null file.
        this.downloadFile = (DownloadFile) (arguments != null ? arguments.getSerializable("downloadFile") : null);
        if (downloadFile == null) {
            dismissAllowingStateLoss();
            return;
        }

        ImageLoader.loadImage(rivCover, downloadFile.getCoverUrl(), R.drawable.icon_video_cover_default);
        tvMediaTitle.setText(downloadFile.getTitle());

        shareRewardEnabled = BoostManager.getInstance().isAllowed("vt-download-speed");
        updateTipHint(0f);
        // Status events are tied to this fragment as owner. Events for other file instances are
        // dropped, and index 6 on this dialog's own file closes it with the failure toast.
        DownloadStatusBus.observeDownloadStatus(this, new Observer<DownloadHolder>() {
            @Override
            public void onChanged(DownloadHolder downloadHolder) {
                if (downloadFile != downloadHolder.getDownloadFile()) {
                    return;
                }
                if (downloadHolder.getIndex() == 6 &&
                        downloadHolder.getDownloadFile() == downloadFile) {
                    dismiss();
                    ToastUtils.showToastRes(R.string.download_failed_tip);
                }
            }
        });
    }

    /**
     * Builds HTML from the chosen base string followed by an orange "600%". A zero speed stops
     * there. Any other speed appends, in red, download_speed_dialog_tip filled with
     * formatSpeed(speed * 6), so a speed of 50 is shown as formatSpeed(300). Html.fromHtml turns
     * the font tags into colored text.
     */
    public final void updateTipHint(float speed) {
        int speedTipRes = shareRewardEnabled ? R.string.download_speed_share_tip_hint : R.string.download_speed_rewarded_tip_hint;

        String speedTip;
        if (speed == 0) {
            speedTip = AppThread.getMainContext().getString(speedTipRes) +  " <font color=\"#FF7B00\">600%</font> ! ";
        } else {
            String downloadSpeed = AppUtils.formatSpeed(speed * 6);
            String appendTxt = AppThread.getMainContext().getString(R.string.download_speed_dialog_tip, downloadSpeed);
            speedTip = AppThread.getMainContext().getString(speedTipRes) +  " <font color=\"#FF7B00\">600%</font> ! " + "<font color=\"#FF2241\">" + appendTxt + "</font>";
        }

        tvTipHint.setText(Html.fromHtml(speedTip));
    }

    @Override
    public int getThemeResId() {
        return R.style.alert_dialog_theme;
    }
}

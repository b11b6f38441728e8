/*
 * Non-cancelable prompt that offers to boost a download. The title depends on whether BoostManager
 * allows the "vt-download-speed" key, and the boost button hands the request to BoostManager,
 * whose callback finishes the download task for the stored link. The link arrives through
 * newInstance, which keeps it both in a field and in the arguments. setupViews refills the field
 * from the arguments when a recreated instance starts with it null.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.util.DensityUtils;

import app.download2.DownloadController;

import app.ads.BoostCallback;
import app.ads.BoostManager;

public class DownloadSpeedDialog extends BaseDialogFragment {

    @BindView(R.id.ll_content)
    View llContent;
    @BindView(R.id.tv_tip_title)
    TextView tvTipTitle;

    /**
     * Null when the dialog is created without newInstance; the arguments then hold no link either.
     */
    public String downloadLink;

    /**
     * The link is kept in a field and in fragment arguments, so a recreated instance restores it.
     */
    public static DownloadSpeedDialog newInstance(String data) {
        DownloadSpeedDialog dialog = new DownloadSpeedDialog();
        dialog.downloadLink = data;
        Bundle args = new Bundle();
        args.putString("download_link", data);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public int getThemeResId() {
        return R.style.alert_dialog_theme;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_download_speed;
    }

    @Override
    public void setupViews(@NonNull Dialog dialog, @NonNull View rootView) {
        // This runs before any click can happen, so onClick's callback sees the restored link
        // whenever the arguments carry one.
        if (downloadLink == null && getArguments() != null) {
            downloadLink = getArguments().getString("download_link");
        }
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(DensityUtils.dpToPx(AppThread.getMainContext(), 8f));
        llContent.setBackground(bg);

        boolean allow = BoostManager.getInstance().isAllowed("vt-download-speed");
        // true shows the share wording and false the watch wording.
        tvTipTitle.setText(allow?R.string.download_speed_dialog_share:R.string.download_speed_dialog_watch);
    }

    @OnClick({R.id.tv_no, R.id.fl_boost_now})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_no) {
        } else if (id == R.id.fl_boost_now) {
            // The same key used for the title check is passed here, so the wording and the request
            // refer to the same boost.
            BoostManager.getInstance().onBoostRequest(getActivity(), "vt-download-speed", new BoostCallback() {
                @Override
                public void onBoostResult(boolean success, String msg) {
                    // finishTask runs for both outcomes; success is not checked, and msg is passed
                    // on as it is.
                    DownloadController.getInstance().finishTask(downloadLink, msg);
                }
            });
        }
        // Dismiss happens right away, before the boost result arrives; the callback still reads
        // downloadLink through this instance.
        dismiss();
    }

    @NonNull
    @Override
    public String getDialogTag() {
        return "download_speed_dialog";
    }
}

/*
 * Offers a single button that asks ActivityNavigator to request the camera permission for the host
 * activity and then closes; touching outside also closes it, without making a request.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.util.ActivityNavigator;
import com.drasavik.vidtubeapp.util.DensityUtils;

public class CameraPermissionDialog extends BaseDialogFragment {

    @BindView(R.id.ll_root_view)
    View llRootView;

    @OnClick({R.id.tv_authorize_now})
    public void onClick(View v) {
        // The request goes through getActivity(), so this must run while the fragment is attached;
        // 120 is passed along as the second argument.
        ActivityNavigator.requestCameraPermission(this.getActivity(), 120);
        dismiss();
    }

    @Override
    public int getThemeResId() {
        return R.style.alert_dialog_theme;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_camera_permission;
    }

    @Override
    public void setupViews(@NonNull Dialog dialog, @NonNull View rootView) {
        // This repeats the base default explicitly; setCancelable is left at its default, so the
        // back key also dismisses.
        dialog.setCanceledOnTouchOutside(true);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        // Rounds llRootView's corners by 8dp, which is 16 px at density 2.
        bg.setCornerRadius(DensityUtils.dpToPx(AppThread.getMainContext(), 8f));
        llRootView.setBackground(bg);
    }

    @NonNull
    @Override
    public String getDialogTag() {
        return "camera_permission";
    }
}

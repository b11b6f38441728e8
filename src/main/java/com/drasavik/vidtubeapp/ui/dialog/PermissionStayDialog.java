/*
 * Presents a fixed-width, centred, non-cancelable prompt with accept and refuse buttons, each tied
 * to its own optional callback. The caller chains setAcceptListener and setRefuseListener before
 * showing. onClick runs the matching callback and then dismisses for either button. setupViews
 * only sets up the window placement and the rounded white background.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.util.DensityUtils;

public class PermissionStayDialog extends BaseDialogFragment {

    @BindView(R.id.tv_privacy_tip)
    TextView tvPrivacyTip;

    public ActionListener2 acceptListener;
    public ActionListener2 refuseListener;

    @Override
    public String getDialogTag() {
        return "app_privacy";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_permission_stay;
    }

    @Override
    public int getThemeResId() {
        return R.style.alert_dialog_theme;
    }

    @Override
    public void setupViews(Dialog dialog, View rootView) {
        dialog.setCanceledOnTouchOutside(false);
        // This uses the fragment's own setCancelable rather than the dialog's, so back press
        // cannot close the prompt without a choice.
        setCancelable(false);

        WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
        attr.gravity = Gravity.CENTER;
        // The width is converted from dp, so at a density of 3.0 the 300 dp width becomes 900 px.
        attr.width = DensityUtils.dpToPx(AppThread.getMainContext(), 300);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtils.dpToPx(AppThread.getMainContext(), 10));
        drawable.setColor(Color.WHITE);
        rootView.setBackground(drawable);
    }

    @OnClick({R.id.tv_accept, R.id.tv_refuse})
    public void onClick(View v) {
        // A null callback is skipped, but the dialog still dismisses after either button.
        switch (v.getId()) {
            case R.id.tv_accept://同意
                if (acceptListener != null) {
                    acceptListener.onAction(this);
                }
                break;
            case R.id.tv_refuse://不同意
                if (refuseListener != null) {
                    refuseListener.onAction(this);
                }
                break;
        }
        dismiss();
    }

    public PermissionStayDialog setAcceptListener(ActionListener2 listener) {
        this.acceptListener = listener;
        return this;
    }

    public PermissionStayDialog setRefuseListener(ActionListener2 listener) {
        this.refuseListener = listener;
        return this;
    }
}

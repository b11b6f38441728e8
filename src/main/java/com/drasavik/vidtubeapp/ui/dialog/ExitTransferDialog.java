/*
 * Asks the user to confirm leaving a transfer. Only the exit button notifies the listener set
 * through setConfirmListener, passing the dialog itself, and each of the three buttons then
 * dismisses.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import butterknife.OnClick;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.util.DensityUtils;

public class ExitTransferDialog extends BaseDialogFragment {
    /**
     * May stay null, which onClick checks for. As a plain field it is not restored when the dialog
     * is recreated.
     */
    public ActionListener2 listener;

    @Override
    public String getDialogTag() {
        return "exit_transfer";
    }

    @OnClick({R.id.iv_close, R.id.tv_exit, R.id.tv_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_exit:
                if (listener != null) {
                    listener.onAction(this);
                }
                break;
        }
        dismiss();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_exit_transfer;
    }

    @Override
    public void setupViews(Dialog dialog, View contentView) {
        // The cancel rules are set on the Dialog itself here. The background goes on rl_root,
        // found through the dialog rather than through a bound field.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        gd.setCornerRadius(DensityUtils.dpToPx(AppThread.getMainContext(), 8.0F));
        dialog.findViewById(R.id.rl_root).setBackground(gd);
    }

    public void setConfirmListener(ActionListener2 listener) {
        this.listener = listener;
    }

    @Override
    public int getThemeResId() {
        return R.style.alert_dialog_theme;
    }
}

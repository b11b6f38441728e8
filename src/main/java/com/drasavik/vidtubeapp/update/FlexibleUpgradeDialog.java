/*
 * Shows a centered upgrade prompt that cannot be cancelled. Both of its buttons close it, and only
 * the reload button also reports back through the listener, passing the dialog itself. The base
 * fragment takes the tag, layout and theme from the overrides below, and the click wiring comes
 * from the generated binding class.
 */
package com.drasavik.vidtubeapp.update;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.OnClick;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.ui.dialog.BaseDialogFragment;
import com.drasavik.vidtubeapp.util.DensityUtils;

/**
 * 应用升级提示
 */
public class FlexibleUpgradeDialog extends BaseDialogFragment {

    @Override
    public String getDialogTag() {
        return "UpgradeDialog";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_upgrade;
    }

    @Override
    public void setupViews(Dialog dialog, View view) {
        // Outside touches and the back key are both turned off, so the two buttons are the only
        // way to close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = DensityUtils.dpToPx(AppThread.getMainContext(), 280.0F);
    }

    @OnClick({R.id.tv_reload, R.id.close})
    public void onClick(View view) {
        // The listener runs before dismiss, and only for reload; with a null listener either
        // button just closes the dialog.
        if(view.getId() == R.id.tv_reload){
            if(listener != null){
                listener.onAction(this);
            }
        }
        dismiss();
    }

    @Override
    public int getThemeResId() {
        return R.style.alert_dialog_theme;
    }

    public ActionListener2 listener;
    public void setListener(ActionListener2 listener) {
        this.listener = listener;
    }
}

/*
 * Runs a two-step, non-cancelable prompt. show stores the current time in prefs. The first tap on
 * get runs BrandAdapterManager.init with the activity and relabels go, while the dialog stays
 * open. A later tap on get, or any tap on close, stores the guided_new_float flag and dismisses.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.util.BrandAdapterManager;
import com.drasavik.vidtubeapp.util.PrefsUtils;

public class GuideFloatDialog extends BaseDialogFragment {
    @BindView(R.id.go)
    TextView go;
    /**
     * Not saved with instance state, so a recreated dialog starts again at the first step.
     */
    public boolean isFirstClick = true;

    @Override
    public String getDialogTag() {
        return "guide_float_dialog";
    }

    @OnClick({R.id.get, R.id.close})
    public void onClick(View view) {
        if (view.getId() == R.id.get && isFirstClick) {
            isFirstClick = false;
            BrandAdapterManager.getInstance().init(getActivity());
            go.setText(R.string.close);
            return;
        }
        PrefsUtils.putBoolean("guided_new_float", true);
        dismiss();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_float;
    }

    @Override
    public void setupViews(Dialog dialog, View contentView) {
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public boolean show(Activity activity) {
        // The time is written before super.show, whatever show returns.
        PrefsUtils.putLong("flat_dialog_show_time", System.currentTimeMillis());
        return super.show(activity);
    }

    @Override
    public int getThemeResId() {
        return R.style.alert_dialog_theme;
    }
}

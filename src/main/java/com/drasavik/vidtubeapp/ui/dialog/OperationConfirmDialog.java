/*
 * Shows a non-cancelable confirmation for deleting or unlocking some number of items, and calls
 * back the caller only when the confirm button is pressed. The caller sets the mode and the
 * listener, then shows the dialog through showInActivity or showInFragment, each of which stores
 * the item count before showing. setupViews reads the bound views, so binding must come before it;
 * it uses mode and count to pick the tip text. Either button dismisses the dialog afterwards.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.util.DensityUtils;

public class OperationConfirmDialog extends BaseDialogFragment {

    @BindView(R.id.v_content)
    View vContent;
    @BindView(R.id.tv_count_tip)
    TextView tvCountTip;

    /**
     * setupViews reads mode to pick the tip string; any other value leaves the tip text as the
     * layout defines it.
     */
    public int mode;//1 delete, 2 unlock
    public int count;
    public ActionListener2 listener;

    @Override
    public String getDialogTag() {
        return "delete_confirm";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_delete_confirm;
    }

    @Override
    public int getThemeResId() {
        return R.style.alert_dialog_theme;
    }

    @Override
    public void setupViews(Dialog dialog, View rootView) {
        // With outside-touch and back-press cancel both off, the user can only leave through
        // Cancel or Delete.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(DensityUtils.dpToPx(AppThread.getMainContext(), 8));
        vContent.setBackground(drawable);

        if (mode == 1){
            // A count of exactly 1 uses a singular string with no number; any other count, for
            // example 3, is formatted into the plural string.
            if (count == 1){
                tvCountTip.setText(R.string.my_files_delete_tip_1);
            } else {
                tvCountTip.setText(AppThread.getMainContext().getString(R.string.my_files_delete_tip, count));
            }
        } else if (mode == 2){
            if (count == 1){
                tvCountTip.setText(R.string.my_files_unlock_tip_1);
            } else {
                tvCountTip.setText(AppThread.getMainContext().getString(R.string.my_files_unlock_tip, count));
            }
        }
    }

    @OnClick({R.id.tv_cancel, R.id.tv_delete})
    public void onClick(View v) {
        // Cancel only dismisses. The listener runs before dismiss, so it can still read the
        // dialog's fields.
        if (v.getId() == R.id.tv_delete && listener != null) {
            listener.onAction(this);
        }
        dismiss();
    }

    public OperationConfirmDialog setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public void setListener(ActionListener2 listener) {
        this.listener = listener;
    }

    public void showInActivity(Activity activity, int count) {
        // count must be set before show so that setupViews sees it when it builds the tip.
        this.count = count;
        show(activity);
    }

    public void showInFragment(Fragment fragment, int count) {
        this.count = count;
        showFromFragment(fragment);
    }
}

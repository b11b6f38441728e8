/*
 * Non-cancelable popup offering two choices, download or later. Either button logs the choice,
 * dismisses the popup and overwrites the clipboard; download also initialises BrandAdapterManager
 * with the host activity. setupViews blocks outside-touch and back cancellation, so only these
 * buttons close it, and it logs a floating_popup page visit.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.util.BrandAdapterManager;
import com.drasavik.vidtubeapp.util.DensityUtils;

import stats.AppEvents;

public class OpenFlatDialog extends BaseDialogFragment {

    @BindView(R.id.v_content)
    View vContent;
    @BindView(R.id.tv_link_content)
    TextView tvLinkContent;

    @Override
    public String getDialogTag() {
        return "check_link_dialog";
    }

    @OnClick({R.id.fl_download, R.id.tv_later})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_later) {
            AppEvents.logFloatingButtonClick("no");
        } else if (id == R.id.fl_download) {
            AppEvents.logFloatingButtonClick("yes");
            // Runs before dismiss, while getActivity still returns the host.
            BrandAdapterManager.getInstance().init(getActivity());
        }
        dismiss();
        clearClipboard();
    }

    /**
     * Sets the primary clip to a new plain-text clip, replacing whatever was copied before;
     * getActivity must be non-null here.
     */
    private void clearClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", "");
        clipboard.setPrimaryClip(clip);
    }


    @Override
    public int getLayoutResId() {
        return R.layout.dialog_open_flat;
    }

    @Override
    public void setupViews(Dialog dialog, View contentView) {
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Unlike the bottom sheets, all four corners get the same radius.
        int r = DensityUtils.dpToPx(AppThread.getMainContext(), 8);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0xffffffff);
        gd.setCornerRadius(r);
        vContent.setBackground(gd);

        AppEvents.logPageVisit("floating_popup");
    }

    @Override
    public int getThemeResId() {
        return R.style.alert_dialog_theme;
    }
}

/*
 * Non-cancelable prompt that shows a link, with one button that opens it in MainActivity's web
 * fragment and one that skips it. The link is set with setLink before showing, saved into the
 * instance state and restored in onCreate. onCreate runs before onCreateDialog, so setupViews can
 * display the link after recreation. Either button dismisses the dialog and then replaces the
 * clipboard contents with an empty clip.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.util.DensityUtils;

public class CheckEnterLinkDialog extends BaseDialogFragment {

    /**
     * Not final, so an assignment elsewhere changes the tag that every instance is shown under.
     */
    public static String DIALOG_TAG = "check_link_dialog";

    @BindView(R.id.v_content)
    View vContent;
    @BindView(R.id.tv_link_content)
    TextView tvLinkContent;

    public String link;

    public static CheckEnterLinkDialog newInstance() {
        return new CheckEnterLinkDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only while link is still null, so a value set through setLink before onCreate
        // wins over the saved one.
        if (savedInstanceState != null && link == null) {
            link = savedInstanceState.getString("link");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("link", link);
    }

    @OnClick({R.id.fl_download, R.id.tv_later})
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.tv_later) {

        } else if(id == R.id.fl_download) {
            ((MainActivity)getContext()).openUrlInWebFragment(link,"search",null);
        }

        dismiss();
        // Both buttons reach this, so the link is removed from the clipboard whichever choice is
        // made.
        clearClipboard();
    }

    @Override
    public int getThemeResId() {
        return R.style.alert_dialog_theme;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_check_enter_link;
    }

    @Override
    public void setupViews(@NonNull Dialog dialog, @NonNull View rootView) {
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        int radius = DensityUtils.dpToPx(AppThread.getMainContext(), 8f);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(radius);
        vContent.setBackground(bg);

        GradientDrawable bg2 = new GradientDrawable();
        bg2.setColor(ContextCompat.getColor(AppThread.getMainContext(), R.color.color_ebebeb));
        // The link box gets half the outer radius; 8dp at density 2 is 16 px outside and 8 px
        // here.
        bg2.setCornerRadius(radius>>1);
        // Shows whatever link holds when the dialog is built; a later setLink does not update the
        // text.
        tvLinkContent.setText(link);
        tvLinkContent.setBackground(bg2);
    }

    @NonNull
    @Override
    public String getDialogTag() {
        return DIALOG_TAG;
    }

    public final void clearClipboard(){
        ClipboardManager clipboardManager = (ClipboardManager) (getActivity().getSystemService(Context
                .CLIPBOARD_SERVICE));
        // An empty plain-text clip replaces the previous primary clip.
        ClipData clip = ClipData.newPlainText("","");
        clipboardManager.setPrimaryClip(clip);
    }

    public void setLink(String link) {
        this.link = link;
    }
}

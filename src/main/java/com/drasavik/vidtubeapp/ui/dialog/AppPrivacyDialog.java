/*
 * Shows a non-cancelable, centered privacy prompt whose tip text carries links to the terms and
 * privacy pages built from AdConfig2's web URLs. setupViews styles the window and fills the tip
 * once. It then watches the "config_request_success" event on LiveEventBus and rebuilds the tip
 * when the host reported by AdConfig2 differs from the one read at setup. Both buttons call their
 * listener, if set, and then dismiss, so the dialog closes only through them.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.OnClick;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.util.DensityUtils;
import com.drasavik.vidtubeapp.util.HtmlUtils;

import config.AdConfig2;

public class AppPrivacyDialog extends BaseDialogFragment {

    @BindView(R.id.tv_privacy_tip)
    TextView tvPrivacyTip;

    /**
     * Callers set these through the chaining setters before showing; each is called with this
     * dialog just before it dismisses.
     */
    public ActionListener2 onAcceptListener;
    public ActionListener2 onRefuseListener;

    @NonNull
    @Override
    public String getDialogTag() {
        return "app_privacy";
    }

    @OnClick({R.id.tv_accept, R.id.tv_refuse})
    public void onClick(View v) {
        // The listener runs before dismiss, so it still sees the dialog attached; a missing
        // listener is skipped, but the dialog still closes.
        int id = v.getId();
        if (id == R.id.tv_accept) {
            if (onAcceptListener != null) {
                onAcceptListener.onAction(this);
            }
        } else if (id == R.id.tv_refuse) {
            if (onRefuseListener != null) {
                onRefuseListener.onAction(this);
            }
        }
        dismiss();
    }

    @Override
    public int getThemeResId() {
        return R.style.alert_dialog_theme;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_app_privacy;
    }

    @Override
    public void setupViews(@NonNull Dialog dialog, @NonNull View rootView) {
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // The width is fixed at 300dp. For example, at density 2.0 dpToPx gives 600 px.
        params.width = DensityUtils.dpToPx(AppThread.getMainContext(), 300f);

        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(DensityUtils.dpToPx(AppThread.getMainContext(), 10f));
        bg.setColor(Color.WHITE);
        rootView.setBackground(bg);

        // The host captured here stays fixed for the observer's whole life, so after one change
        // every later event whose host still differs from this first value rebuilds the tip again.
        String privacyUrl = AdConfig2.getInstance().getWebHost();
        setupPrivacyTip();
        // Rebuild the tip links once the remote config changes the host
        LiveEventBus.get("config_request_success")
                .observe(this, new Observer<Object>() {
                    @Override
                    public void onChanged(Object o) {
                        String privacyUrl2 = AdConfig2.getInstance().getWebHost();
                        if (!TextUtils.equals(privacyUrl, privacyUrl2)) {
                            refreshPrivacyTip(AppPrivacyDialog.this);
                        }
                    }
                });
    }

    public static void refreshPrivacyTip(AppPrivacyDialog dialog) {
        dialog.setupPrivacyTip();
    }

    public AppPrivacyDialog setOnAcceptListener(ActionListener2 onAcceptListener) {
        this.onAcceptListener = onAcceptListener;
        return this;
    }

    public AppPrivacyDialog setOnRefuseListener(ActionListener2 onRefuseListener) {
        this.onRefuseListener = onRefuseListener;
        return this;
    }

    /**
     * Needs tvPrivacyTip to be bound, which onCreateDialog does before setupViews. privacy_tip is
     * formatted with the terms URL as its first argument and the privacy policy URL as its second.
     */
    public final void setupPrivacyTip() {
        String tips = this.getString(R.string.privacy_tip, AdConfig2.getInstance().getWebUrl("term/"), AdConfig2.getInstance().getWebUrl("privacyPolicy/"));
        HtmlUtils.setHtmlWithLinks(tvPrivacyTip, tips, new HtmlUtils.LinkClickListener() {
            @Override
            public void onLinkClick(String link, String title) {
                // The dialog's context is cast to Activity to host the web view, so the dialog
                // must be shown from an Activity.
                HtmlUtils.openWebView((Activity) getContext(), link, title);
            }
        });
    }
}

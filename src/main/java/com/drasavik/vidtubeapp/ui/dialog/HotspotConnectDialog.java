/*
 * Shows a full-screen dialog of this device connecting to a named peer device; a tap outside it
 * does not close it. newInstance puts the peer name and avatar id into the fragment arguments.
 * setupViews receives the dialog and its view, makes the window edge-to-edge with a transparent
 * status bar, then reads those arguments back to fill the tip text, both device labels and both
 * avatar icons, and logs a page visit. The three bound text views must be set before setupViews
 * runs.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.util.AvatarHelper;
import com.drasavik.vidtubeapp.util.DensityUtils;

import stats.AppEvents;

public class HotspotConnectDialog extends BaseDialogFragment {

    @BindView(R.id.tv_connect_tip) TextView tvConnectTip;
    @BindView(R.id.tv_my_device) TextView tvMyDevice;
    @BindView(R.id.tv_your_device) TextView tvYourDevice;


    /**
     * The keys "deviceName" and "deviceAvatarKey" must match the ones setupViews reads. Passing
     * them through arguments rather than fields lets the values survive fragment re-creation.
     */
    public static HotspotConnectDialog newInstance(String peerName, int peerAvatarId) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceName", peerName);
        bundle.putInt("deviceAvatarKey", peerAvatarId);
        HotspotConnectDialog instance = new HotspotConnectDialog();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_hotspot_connect;
    }

    @Override
    public int getThemeResId() {
        return R.style.main_guide_dialog_fullscreen;
    }

    @Override
    public String getDialogTag() {
        return "hotspot_connect";
    }

    @Override
    public void setupViews(Dialog dialog, View view) {
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // layoutInDisplayCutoutMode exists only from API 28, so older devices skip drawing into
        // the cutout area.
        if (Build.VERSION.SDK_INT >= 28) {
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(attributes);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets the content extend under the status
        // bar, which the next line makes fully transparent.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);//全透明

        Bundle arguments = getArguments();
        // Without arguments the name falls back to "" and the avatar id to -1, and the -1 selects
        // the default peer avatar below.
        String peerName = arguments == null? "" : arguments.getString("deviceName");
        int peerAvatarId = arguments == null? -1 : arguments.getInt("deviceAvatarKey");

        // The peer name is HTML-escaped before it is embedded, so markup characters in it show as
        // text. For example, "A&B" becomes "A&amp;B" and renders as A&B next to the green
        // "Connecting".
        String deviceStr =  "<font color=\"#05A931\">Connecting</font> to " + Html.escapeHtml(String.valueOf(peerName));
        tvConnectTip.setText(Html.fromHtml(deviceStr));
        tvMyDevice.setText(android.os.Build.MODEL);
        tvMyDevice.setCompoundDrawablesRelativeWithIntrinsicBounds(0, AvatarHelper.getAvatarRes(), 0, 0);

        tvYourDevice.setText(peerName);
        // A negative id, such as the -1 fallback, gives the fixed default drawable. Any other id
        // is mapped through AvatarHelper.getAvatarResById.
        int peerAvatarRes = peerAvatarId < 0? R.drawable.icon_transfer_left_avatar_52 :
                AvatarHelper.getAvatarResById(peerAvatarId);
        // setCompoundDrawablesRelative uses the bounds as set rather than the drawable's intrinsic
        // size, so the peer icon is sized explicitly to 52 dp. On a 3x-density screen that is
        // roughly 156 px square.
        int endIconSize = DensityUtils.dpToPx(AppThread.getMainContext(), 52.0F);
        Drawable endIconDrawable = ContextCompat.getDrawable(AppThread.getMainContext(), peerAvatarRes);
        endIconDrawable.setBounds(0, 0, endIconSize, endIconSize);
        tvYourDevice.setCompoundDrawablesRelative(null, endIconDrawable,
                null, null);

        AppEvents.logPageVisit("connecting");
    }

}

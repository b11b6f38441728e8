/*
 * Shows one guide image chosen by guideType and records completion when the user taps the button.
 * guideType is set on the instance before showing, and onSaveInstanceState and onCreate carry it
 * across recreation. setupViews picks the image, and onClick logs the event and stores a per-type
 * flag in prefs.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.util.PrefsUtils;

import stats.AppEvents;

public class GuideDialog extends BaseDialogFragment {
    @BindView(R.id.iv_guide)
    ImageView iv_guide;
    // 6 shows the TikTok guide, 4 the Instagram guide
    public int guideType;

    private static final String KEY_GUIDE_TYPE = "guide_type";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no saved state, the field keeps whatever was assigned. The getInt default does the
        // same when the key is absent.
        if (savedInstanceState != null) {
            guideType = savedInstanceState.getInt(KEY_GUIDE_TYPE, guideType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_GUIDE_TYPE, guideType);
    }

    @Override
    public String getDialogTag() {
        return "guide_dialog";
    }

    @OnClick(R.id.get)
    public void onClick(View view) {
        // Type 6 logs 4 and type 4 logs 3. Any other type logs nothing but still writes its flag,
        // for example "guided6" for type 6.
        if (guideType == 6) {
            AppEvents.logGuideCompleted(4);
        } else if (guideType == 4) {
            AppEvents.logGuideCompleted(3);
        }
        PrefsUtils.putBoolean("guided" + guideType, true);
        dismiss();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_guide;
    }

    @Override
    public void setupViews(Dialog dialog, View contentView) {
        // With outside touches and back both blocked, the button is the way out.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        // guideType is a plain field, not an argument. It is kept in the saved instance state,
        // so a recreated dialog gets the same type back.
        switch (guideType) {
            case 6:
                iv_guide.setImageResource(R.drawable.guide_tiktok);
                break;
            case 4:
                iv_guide.setImageResource(R.drawable.guide_instagram);
                break;
            // Any other type leaves iv_guide untouched.
            default:
                break;
        }
    }

    @Override
    public int getThemeResId() {
        return R.style.alert_dialog_theme;
    }
}

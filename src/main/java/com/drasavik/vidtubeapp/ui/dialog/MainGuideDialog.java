/*
 * Full-screen guide overlay that closes on any tap and records that it was shown; its layout is
 * chosen by the "scene" argument. getLayoutResId reads the scene (web by default), derives statKey
 * from it and returns the matching layout. setupViews relies on the scene and statKey set there.
 * It makes the window edge-to-edge, dismisses on a tap of the root view, logs completion with the
 * scene number and stores true under statKey in preferences.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.util.PrefsUtils;

import stats.AppEvents;

public class MainGuideDialog extends BaseDialogFragment {

    public static final int SCENE_HOME = 1;
    public static final int SCENE_WEB= 2;
    public String statKey;
    public int scene = SCENE_WEB;

    /**
     * Maps a scene to the preference key that marks its guide as seen. For example, SCENE_HOME (1)
     * gives "home_guide_show3". Any value other than 1 or 2 throws IllegalArgumentException.
     */
    public static String getSceneStatKey(int scene) {
        switch (scene) {
            case SCENE_WEB:
                return "web_guide_show";
            case SCENE_HOME:
                return "home_guide_show3";
            default:
                throw new IllegalArgumentException("wrong scene !");
        }
    }

    @Override
    public int getThemeResId() {
        return R.style.main_guide_dialog_fullscreen;
    }

    @Override
    public String getDialogTag() {
        return "main_guide_dialog";
    }

    @Override
    public int getLayoutResId() {
        // This method also sets scene and statKey, so it must run before setupViews for PrefsUtils
        // to receive a real key.
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key keeps SCENE_WEB. An unknown value makes getSceneStatKey throw before
            // the layout switch is reached.
            scene = arguments.getInt("scene", SCENE_WEB);
        }

        statKey = getSceneStatKey(scene);

        switch (scene) {
            case SCENE_WEB:
                return R.layout.viewstub_webmain_guide;
            case SCENE_HOME:
                return R.layout.view_main_guide_home;
            default:
                throw new IllegalArgumentException("wrong scene !");
        }
    }

    @Override
    public void setupViews(Dialog dialog, View view) {
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (Build.VERSION.SDK_INT >= 28) {
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(attributes);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);//全透明

        // The listener is on the root view, so a tap anywhere on the guide closes it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The logged number equals the scene constant: 1 for home and 2 for web.
        if (scene == SCENE_HOME) {
            AppEvents.logGuideCompleted(1);
        } else if (scene == SCENE_WEB) {
            AppEvents.logGuideCompleted(2);
        }

        // Stores the key from getSceneStatKey, such as "web_guide_show", to record that this guide
        // was shown.
        PrefsUtils.putBoolean(statKey, true);
    }

}

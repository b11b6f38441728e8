/*
 * Bottom sheet that switches the server environment between two choices and then restarts the app
 * at WelcomeActivity. setupViews pins the window to the bottom at full width. onClick stores the
 * choice through ServerConfig, closes the dialog and relaunches.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.WelcomeActivity;
import com.drasavik.vidtubeapp.util.DensityUtils;

import app.net.ServerConfig;

public class ChangeApiDialog extends BaseDialogFragment {

    @BindView(R.id.cl_content)
    View clContent;

    @Override
    public int getThemeResId() {
        return R.style.alert_dialog_theme_bottom;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_change_api;
    }

    @Override
    public void setupViews(@NonNull Dialog dialog, @NonNull View rootView) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // setAttributes applies the edited gravity and size to the window.
        window.setAttributes(params);

        int radius = DensityUtils.dpToPx(AppThread.getMainContext(), 12);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        // Radii go in pairs for top-left, top-right, bottom-right and bottom-left, so only the top
        // two corners are rounded; 12dp at density 3 gives 36 px each.
        bg.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        clContent.setBackground(bg);
    }

    @OnClick({R.id.tv_product, R.id.tv_test})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_product) {
            // tv_product stores 0 and tv_test stores 1; any other id leaves the environment as it
            // was, yet the restart below still runs.
            ServerConfig.setEnvironment(0);
        } else if (id == R.id.tv_test) {
            ServerConfig.setEnvironment(1);
        }
        try {
            // Using dismissAllowingStateLoss and dropping its exceptions lets the restart proceed
            // even if the state was already saved.
            dismissAllowingStateLoss();
        } catch (Exception e) {
        }

        // Restart the app so the new environment takes effect
        Intent intent = new Intent(AppThread.getMainContext(), WelcomeActivity.class);
        // CLEAR_TASK together with NEW_TASK finishes the task's existing activities before
        // WelcomeActivity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Killing the process right after queuing the launch discards all in-memory state built
        // under the old environment, and WelcomeActivity comes up in a new process.
        Process.killProcess(Process.myPid());
    }

    @NonNull
    @Override
    public String getDialogTag() {
        return "change_api";
    }
}

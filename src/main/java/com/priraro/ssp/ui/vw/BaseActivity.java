/*
 * Base class for these screens. Each subclass calls super.onCreate first, so the window is set up
 * to lay content out under the status bar before any layout is set.
 */
package com.priraro.ssp.ui.vw;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    /**
     * FLAG_TRANSLUCENT_STATUS is added and then cleared in the next step, so in the end both
     * translucent flags are off. Full-screen layout then comes only from the system UI visibility
     * flags.
     */
    public void setFullScreenFlags() {
        Window decorView = getWindow();
        // 设置系统栏不影响布局 设置内容延伸到状态栏区域
        decorView.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 清除透明状态栏与透明导航栏标志
        decorView.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // 布局延伸到状态栏下方，并保持布局稳定
        decorView.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreenFlags();
    }
}

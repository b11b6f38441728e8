/*
 * A one-item popup whose reset-password entry reports position 0 to the listener.
 */
package com.drasavik.vidtubeapp.ui.popwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.drasavik.vidtubeapp.R;

public class ResetPasswordWindow extends BasePopupWindow {

    public ResetPasswordWindow(Context context) {
        super(context);
    }

    public ResetPasswordWindow(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public int getLayoutId() {
        return R.layout.window_private_files_reset_psw;
    }

    @Override
    public void setupContentViews(View contentView) {
        // setupContentViews runs after the base class made the window focusable, so this call
        // overrides that setting for this popup only.
        setFocusable(false);
        View setPswBtn = contentView.findViewById(R.id.tv_reset_psw);
        setPswBtn.setTag(0);
        setPswBtn.setOnClickListener(this);
    }

}

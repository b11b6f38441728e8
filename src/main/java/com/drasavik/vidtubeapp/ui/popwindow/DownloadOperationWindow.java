/*
 * A popup offering pause all, resume all and delete actions on downloads, each reported to the
 * listener by position.
 */
package com.drasavik.vidtubeapp.ui.popwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.drasavik.vidtubeapp.R;

public class DownloadOperationWindow extends BasePopupWindow implements View.OnClickListener {

    public DownloadOperationWindow(Context context) {
        super(context);
    }

    public DownloadOperationWindow(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public int getLayoutId() {
        return R.layout.window_download_operation;
    }

    @Override
    public void setupContentViews(View contentView) {
        View pauseBtn = contentView.findViewById(R.id.tv_pause_all);
        // Positions follow item order: pause all is 0, resume all 1 and delete 2, and the
        // listener's caller must use the same numbers.
        pauseBtn.setTag(0);
        pauseBtn.setOnClickListener(this);

        View resumeBtn = contentView.findViewById(R.id.tv_resume_all);
        resumeBtn.setTag(1);
        resumeBtn.setOnClickListener(this);

        View deleteBtn = contentView.findViewById(R.id.tv_delete);
        deleteBtn.setTag(2);
        deleteBtn.setOnClickListener(this);

    }

}

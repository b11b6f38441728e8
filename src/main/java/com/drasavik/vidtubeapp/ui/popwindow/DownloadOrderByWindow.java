/*
 * A popup for choosing the download list order: by date added, A to Z, or Z to A.
 */
package com.drasavik.vidtubeapp.ui.popwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.drasavik.vidtubeapp.R;

public class DownloadOrderByWindow extends BasePopupWindow implements View.OnClickListener {

    public DownloadOrderByWindow(Context context) {
        super(context);
    }

    public DownloadOrderByWindow(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public int getLayoutId() {
        return R.layout.window_download_order_by;
    }

    @Override
    public void setupContentViews(View contentView) {
        View byAddedBtn = contentView.findViewById(R.id.tv_by_added);
        // The tag is the position sent to the listener: 0 for order added, 1 for A to Z, 2 for Z
        // to A, so a caller switching on position must match these.
        byAddedBtn.setTag(0);
        byAddedBtn.setOnClickListener(this);

        View byAZBtn = contentView.findViewById(R.id.tv_by_a_z);
        byAZBtn.setTag(1);
        byAZBtn.setOnClickListener(this);

        View byZABtn = contentView.findViewById(R.id.tv_by_z_a);
        byZABtn.setTag(2);
        byZABtn.setOnClickListener(this);

    }

}

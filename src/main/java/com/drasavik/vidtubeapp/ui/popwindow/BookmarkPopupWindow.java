/*
 * A popup with rename and delete items, reported to the listener as positions 0 and 1.
 */
package com.drasavik.vidtubeapp.ui.popwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.drasavik.vidtubeapp.R;

public class BookmarkPopupWindow extends BasePopupWindow implements View.OnClickListener {

    public BookmarkPopupWindow(Context context) {
        super(context);
    }

    public BookmarkPopupWindow(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public int getLayoutId() {
        return R.layout.window_bookmark_pop_layout;
    }

    @Override
    public void setupContentViews(View contentView) {
        View renameBtn = contentView.findViewById(R.id.tv_rename);
        // The tag is the position BasePopupWindow.onClick passes to the listener, so callers
        // switch on 0 for rename and 1 for delete; changing the tags changes that contract.
        renameBtn.setTag(0);
        renameBtn.setOnClickListener(this);

        View deleteBtn = contentView.findViewById(R.id.tv_delete);
        deleteBtn.setTag(1);
        deleteBtn.setOnClickListener(this);

    }

}

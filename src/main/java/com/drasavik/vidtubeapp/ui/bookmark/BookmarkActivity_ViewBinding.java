/*
 * Assigns the bookmark screen's list and empty-state text to BookmarkActivity's fields by view id,
 * failing if either view is missing or of the wrong type. unbind clears those fields and the
 * stored target, so a second unbind throws IllegalStateException.
 */
package com.drasavik.vidtubeapp.ui.bookmark;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class BookmarkActivity_ViewBinding implements Unbinder {
    public BookmarkActivity target;

    @UiThread
    public BookmarkActivity_ViewBinding(BookmarkActivity target, View source) {
        this.target = target;

        target.listView = Utils.findRequiredViewAsType(source, R.id.bookmark_list, "field 'listView'", RecyclerView.class);
        target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BookmarkActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes any later unbind hit the check above.
        this.target = null;

        target.listView = null;
        target.tvNoData = null;
    }
}

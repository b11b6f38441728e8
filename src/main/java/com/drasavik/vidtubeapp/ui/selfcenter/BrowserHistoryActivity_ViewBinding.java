/*
 * Looks up the history list and the empty-view text in the inflated layout and assigns them to the
 * activity's fields; unbind sets them back to null. Utils.findRequiredViewAsType throws if a view
 * is missing or of the wrong type.
 */
package com.drasavik.vidtubeapp.ui.selfcenter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class BrowserHistoryActivity_ViewBinding implements Unbinder {

    public BrowserHistoryActivity target;

    @UiThread
    public BrowserHistoryActivity_ViewBinding(BrowserHistoryActivity target, View source) {
        this.target = target;

        target.rcvHistory = Utils.findRequiredViewAsType(source, R.id.rcv_history, "field 'rcvHistory'", RecyclerView.class);
        target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BrowserHistoryActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so a second unbind call fails at the check above.
        this.target = null;

        target.rcvHistory = null;
        target.tvNoData = null;
    }
}

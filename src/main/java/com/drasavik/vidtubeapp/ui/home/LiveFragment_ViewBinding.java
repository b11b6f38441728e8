/*
 * Connects LiveFragment to its layout. The constructor fills the list and refresh-layout fields
 * from the source view and sends debounced clicks on the title to the fragment's onClick. unbind
 * clears these fields and the listener, and throws if it is called again.
 */
package com.drasavik.vidtubeapp.ui.home;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.ui.widget.AutoSwipeRefreshLayout;

public class LiveFragment_ViewBinding implements Unbinder {
    public LiveFragment target;

    public View titleView;

    @UiThread
    public LiveFragment_ViewBinding(final LiveFragment target, View source) {
        this.target = target;

        View view;
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
        target.layFresh = Utils.findRequiredViewAsType(source, R.id.lay_refresh, "field 'layFresh'", AutoSwipeRefreshLayout.class);
        // The title is bound only for clicks, so it is kept in titleView for unbind and never set
        // as a field on the fragment.
        view = Utils.findRequiredView(source, R.id.tittle, "method 'onClick'");
        titleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LiveFragment target = this.target;
        // target is nulled on the first call, so a repeat call is caught here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
        target.layFresh = null;

        // Removes the listener so the title view no longer refers to the fragment.
        titleView.setOnClickListener(null);
        titleView = null;
    }
}

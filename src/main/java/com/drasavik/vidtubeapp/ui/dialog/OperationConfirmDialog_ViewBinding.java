/*
 * Connects OperationConfirmDialog to its inflated layout. The constructor fills the dialog's two
 * view fields and routes clicks on Cancel and Delete to its onClick; unbind undoes both steps.
 * Every lookup is required, so a layout that lacks one of these ids fails at bind time rather than
 * later with a null field.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class OperationConfirmDialog_ViewBinding implements Unbinder {
    public OperationConfirmDialog target;

    public View viewCancel;
    public View viewDelete;

    @UiThread
    public OperationConfirmDialog_ViewBinding(OperationConfirmDialog target, View source) {
        this.target = target;

        View view;
        target.vContent = Utils.findRequiredView(source, R.id.v_content, "field 'vContent'");
        target.tvCountTip = Utils.findRequiredViewAsType(source, R.id.tv_count_tip, "field 'tvCountTip'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
        viewCancel = view;
        // The debouncing listener drops a repeat click that comes right after one it handled, so a
        // double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_delete, "method 'onClick'");
        viewDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        OperationConfirmDialog target = this.target;
        // target is cleared first, so a second unbind throws at once instead of touching views
        // that are already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vContent = null;
        target.tvCountTip = null;

        // Detaching the listeners stops the buttons from keeping the dialog reachable after
        // unbind.
        viewCancel.setOnClickListener(null);
        viewCancel = null;
        viewDelete.setOnClickListener(null);
        viewDelete = null;
    }
}

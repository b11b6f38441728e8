/*
 * Binds ChangeApiDialog's content container and its two environment buttons, routing both buttons
 * to onClick, which tells them apart by id. unbind detaches the listeners and nulls the
 * references, and throws if called again.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class ChangeApiDialog_ViewBinding implements Unbinder {
    public ChangeApiDialog target;

    public View viewProduct;

    public View viewTest;

    @UiThread
    public ChangeApiDialog_ViewBinding(ChangeApiDialog target, View source) {
        this.target = target;

        View view;
        // clContent must exist in dialog_change_api, or the lookup throws with the field named;
        // setupViews paints its background.
        target.clContent = Utils.findRequiredView(source, R.id.cl_content, "field 'clContent'");
        view = Utils.findRequiredView(source, R.id.tv_product, "method 'onClick'");
        viewProduct = view;
        // The debounce matters here because each click restarts the process, so a double tap would
        // otherwise run onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_test, "method 'onClick'");
        viewTest = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ChangeApiDialog target = this.target;
        // Throws on a repeated unbind, because the first unbind cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the dialog's field releases its reference to the bound view.
        target.clContent = null;

        viewProduct.setOnClickListener(null);
        viewProduct = null;
        viewTest.setOnClickListener(null);
        viewTest = null;
    }
}

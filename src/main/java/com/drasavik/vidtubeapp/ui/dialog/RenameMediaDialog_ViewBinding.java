/*
 * Binds RenameMediaDialog to the same rename layout the bookmark dialog uses. The constructor
 * fills the content, name and counter views, sends Cancel and Done clicks to onClick, and resolves
 * the red and grey counter colours. unbind reverses the view and listener bindings, and a second
 * call throws.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class RenameMediaDialog_ViewBinding implements Unbinder {
    public RenameMediaDialog target;

    public View viewCancel;
    public View viewDone;

    @UiThread
    public RenameMediaDialog_ViewBinding(RenameMediaDialog target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is absent or, for typed lookups, if the view is the wrong
        // class, so layout errors surface at bind time.
        target.vContent = Utils.findRequiredView(source, R.id.v_content, "field 'vContent'");
        target.edtName = Utils.findRequiredViewAsType(source, R.id.edt_name, "field 'edtName'", EditText.class);
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_done, "method 'onClick'");
        viewDone = view;
        // Debouncing keeps a double tap on Done from starting two file moves.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // The colours are resolved once from the source view's context, not on each text change.
        Context context = source.getContext();
        target.color_ff2241 = ContextCompat.getColor(context, R.color.color_ff2241);
        target.color_999999 = ContextCompat.getColor(context, R.color.color_999999);
    }

    @Override
    @CallSuper
    public void unbind() {
        RenameMediaDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields so that a repeated unbind fails immediately.
        this.target = null;

        target.vContent = null;
        target.edtName = null;
        target.tvCount = null;

        // Removing the listeners drops their references to the dialog from the buttons.
        viewCancel.setOnClickListener(null);
        viewCancel = null;
        viewDone.setOnClickListener(null);
        viewDone = null;
    }
}

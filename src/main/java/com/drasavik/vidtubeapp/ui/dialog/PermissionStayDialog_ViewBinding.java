/*
 * Binds PermissionStayDialog to its layout. It fills the tip text field and sends clicks on accept
 * and refuse to the dialog's single onClick, which tells the two apart by view id. unbind reverses
 * both steps. A missing id, or a tip view that is not a TextView, throws in the constructor.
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

public class PermissionStayDialog_ViewBinding implements Unbinder {
    public PermissionStayDialog target;

    public View viewAccept;
    public View viewRefuse;

    @UiThread
    public PermissionStayDialog_ViewBinding(PermissionStayDialog target, View source) {
        this.target = target;

        View view;
        target.tvPrivacyTip = Utils.findRequiredViewAsType(source, R.id.tv_privacy_tip, "field 'tvPrivacyTip'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_accept, "method 'onClick'");
        viewAccept = view;
        // Debounced, so a quick double tap on accept reaches onClick, and the callback, only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_refuse, "method 'onClick'");
        viewRefuse = view;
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
        PermissionStayDialog target = this.target;
        // target is cleared before anything else, so a repeated unbind throws instead of running
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPrivacyTip = null;

        // Removing the listeners drops their references to the dialog, so the buttons no longer
        // keep it alive.
        viewAccept.setOnClickListener(null);
        viewAccept = null;
        viewRefuse.setOnClickListener(null);
        viewRefuse = null;
    }
}

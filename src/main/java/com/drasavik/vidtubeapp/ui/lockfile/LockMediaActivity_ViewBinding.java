/*
 * Connects LockMediaActivity's tv_do_lock view. The constructor finds the view, stores it in the
 * activity's tvDoLock field, and routes its clicks through a debouncing listener to onClick.
 * unbind clears the field, the listener, and both stored references.
 */
package com.drasavik.vidtubeapp.ui.lockfile;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class LockMediaActivity_ViewBinding implements Unbinder {
    public LockMediaActivity target;

    public View tvDoLockView;

    @UiThread
    public LockMediaActivity_ViewBinding(final LockMediaActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails if the layout lacks tv_do_lock. The description string names the
        // field and method for that failure.
        target.tvDoLock = Utils.castView(view = Utils.findRequiredView(source, R.id.tv_do_lock, "field 'tvDoLock' and method 'onClick'"), R.id.tv_do_lock, "field 'tvDoLock'", TextView.class);
        tvDoLockView = view;
        // This debounce is separate from the one-second check inside the activity's onClick; a tap
        // must pass both.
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
        LockMediaActivity target = this.target;
        // A second call to unbind fails here because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvDoLock = null;

        // Removing the listener drops its captured reference to the activity.
        tvDoLockView.setOnClickListener(null);
        tvDoLockView = null;
    }
}

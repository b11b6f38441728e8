/*
 * Wires MyPrivatePasswordFragment's annotated fields to views found in the inflated layout and
 * releases them again. The constructor must run before the fragment touches any of these fields.
 * unbind must run at most once, after which the fields are null.
 */
package com.drasavik.vidtubeapp.ui.lockfile;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class MyPrivatePasswordFragment_ViewBinding implements Unbinder {
    public MyPrivatePasswordFragment target;

    @UiThread
    public MyPrivatePasswordFragment_ViewBinding(MyPrivatePasswordFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has the wrong type, using
        // the quoted field name in its message.
        target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
        target.edtFirst = Utils.findRequiredViewAsType(source, R.id.edt_first, "field 'edtFirst'", EditText.class);
        target.edtSecond = Utils.findRequiredViewAsType(source, R.id.edt_second, "field 'edtSecond'", EditText.class);
        target.edtThird = Utils.findRequiredViewAsType(source, R.id.edt_third, "field 'edtThird'", EditText.class);
        target.edtForth = Utils.findRequiredViewAsType(source, R.id.edt_forth, "field 'edtForth'", EditText.class);
        target.resetTv = Utils.findRequiredViewAsType(source, R.id.reset_tv_hint, "field 'resetTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyPrivatePasswordFragment target = this.target;
        // A second unbind fails fast instead of silently succeeding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvHint = null;
        target.edtFirst = null;
        target.edtSecond = null;
        target.edtThird = null;
        target.edtForth = null;
        target.resetTv = null;
    }
}

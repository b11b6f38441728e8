/*
 * Binds FeedbackDialog to its layout. Three views go into the dialog's fields, the done button is
 * routed to onClick through a debounced listener, and the two counter colors are resolved. unbind
 * reverses the view and listener parts.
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

public class FeedbackDialog_ViewBinding implements Unbinder {
  public FeedbackDialog target;

  public View doneView;

  @UiThread
  public FeedbackDialog_ViewBinding(FeedbackDialog target, View source) {
    this.target = target;

    target.vContent = Utils.findRequiredView(source, R.id.v_content, "field 'vContent'");
    target.edtContent = Utils.findRequiredViewAsType(source, R.id.edt_content, "field 'edtContent'", EditText.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    doneView = Utils.findRequiredView(source, R.id.tv_done, "method 'onClick'");
    doneView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // ContextCompat.getColor resolves both colors against the source view's context. The color
    // ints stay on the dialog after unbind, which clears only views and the listener.
    Context context = source.getContext();
    target.color_ff2241 = ContextCompat.getColor(context, R.color.color_ff2241);
    target.color_999999 = ContextCompat.getColor(context, R.color.color_999999);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call throws IllegalStateException.
    FeedbackDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vContent = null;
    target.edtContent = null;
    target.tvCount = null;

    doneView.setOnClickListener(null);
    doneView = null;
  }
}

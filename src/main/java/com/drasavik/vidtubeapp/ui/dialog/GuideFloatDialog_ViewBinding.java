/*
 * Connects a GuideFloatDialog to its inflated view. The constructor stores the 'go' text view in
 * the dialog's field and routes clicks on the get and close views to the dialog's onClick. unbind
 * undoes all of this and may run only once after construction, because a second call finds target
 * already null and throws.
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

public class GuideFloatDialog_ViewBinding implements Unbinder {
  public GuideFloatDialog target;

  /**
   * Kept only so unbind can detach this view's listener later.
   */
  public View viewGet;

  public View viewClose;

  @UiThread
  public GuideFloatDialog_ViewBinding(final GuideFloatDialog target, View source) {
    this.target = target;

    View view;
    target.go = Utils.findRequiredViewAsType(source, R.id.go, "field 'go'", TextView.class);
    // findRequiredView throws when the layout has no view with this id, and the description string
    // names the missing binding in the error.
    view = Utils.findRequiredView(source, R.id.get, "method 'onClick'");
    viewGet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'onClick'");
    viewClose = view;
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
    GuideFloatDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a repeated unbind fails fast instead of touching
    // views twice.
    this.target = null;

    target.go = null;

    viewGet.setOnClickListener(null);
    viewGet = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}

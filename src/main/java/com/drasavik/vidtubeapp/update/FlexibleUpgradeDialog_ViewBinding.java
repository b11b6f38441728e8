/*
 * Connects the dialog's reload and close views to its onClick handler, and undoes that connection
 * on unbind. The constructor looks up both views and fails fast if either is missing from the
 * layout. Each handler is wrapped in a debouncing listener so rapid repeat taps collapse into one
 * call.
 */
package com.drasavik.vidtubeapp.update;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class FlexibleUpgradeDialog_ViewBinding implements Unbinder {
  public FlexibleUpgradeDialog target;

  public View reloadView;

  public View closeView;

  @UiThread
  public FlexibleUpgradeDialog_ViewBinding(final FlexibleUpgradeDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_reload, "method 'onClick'");
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'onClick'");
    closeView = view;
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
    // A second unbind throws, because target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    reloadView.setOnClickListener(null);
    reloadView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}

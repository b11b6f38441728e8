/*
 * Wires the three buttons of ExitTransferDialog to its onClick and unwires them in unbind. No
 * views are assigned to the dialog, since it has no bound fields.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class ExitTransferDialog_ViewBinding implements Unbinder {
  public ExitTransferDialog target;

  public View closeView;
  public View exitView;
  public View cancelView;

  @UiThread
  public ExitTransferDialog_ViewBinding(ExitTransferDialog target, View source) {
    this.target = target;

    // A layout without iv_close, tv_exit or tv_cancel makes findRequiredView throw
    // IllegalStateException during binding. Each listener is debounced, so rapid repeat taps reach
    // onClick once.
    closeView = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
    closeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    exitView = Utils.findRequiredView(source, R.id.tv_exit, "method 'onClick'");
    exitView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    cancelView = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
    cancelView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Throws if called twice. Otherwise it clears the target and each listener, so the buttons no
   * longer reach the dialog.
   */
  @Override
  @CallSuper
  public void unbind() {
    ExitTransferDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    closeView.setOnClickListener(null);
    closeView = null;
    exitView.setOnClickListener(null);
    exitView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}

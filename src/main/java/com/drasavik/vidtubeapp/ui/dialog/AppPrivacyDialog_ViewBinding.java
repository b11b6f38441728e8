/*
 * Wires AppPrivacyDialog to its layout. The constructor finds the tip text view and both buttons
 * in the given root and routes clicks on the accept and refuse buttons to the dialog's single
 * onClick, which tells them apart by view id. unbind reverses this and may run only once.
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

public class AppPrivacyDialog_ViewBinding implements Unbinder {
  public AppPrivacyDialog target;

  public View viewAccept;

  public View viewRefuse;

  @UiThread
  public AppPrivacyDialog_ViewBinding(AppPrivacyDialog target, View source) {
    this.target = target;

    View view;
    // A required lookup throws an exception naming the field if the id is absent, so the layout
    // must contain all three ids.
    target.tvPrivacyTip = Utils.findRequiredViewAsType(source, R.id.tv_privacy_tip, "field 'tvPrivacyTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_accept, "method 'onClick'");
    viewAccept = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until the main thread
    // runs the re-enabling post queued by the first click, so a double tap does not call a
    // listener and dismiss twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_refuse, "method 'onClick'");
    viewRefuse = view;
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
    AppPrivacyDialog target = this.target;
    // A second unbind finds target null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPrivacyTip = null;

    viewAccept.setOnClickListener(null);
    viewAccept = null;
    viewRefuse.setOnClickListener(null);
    viewRefuse = null;
  }
}

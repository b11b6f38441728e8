/*
 * Looks up the root view and the authorize button in the dialog's root and sends button clicks to
 * CameraPermissionDialog.onClick; unbind clears both and can be called once.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class CameraPermissionDialog_ViewBinding implements Unbinder {
  public CameraPermissionDialog target;

  public View viewAuthorizeNow;

  @UiThread
  public CameraPermissionDialog_ViewBinding(CameraPermissionDialog target, View source) {
    this.target = target;

    View view;
    // The lookup throws, naming llRootView, if the id is missing, so setupViews can rely on the
    // field being non-null.
    target.llRootView = Utils.findRequiredView(source, R.id.ll_root_view, "field 'llRootView'");
    view = Utils.findRequiredView(source, R.id.tv_authorize_now, "method 'onClick'");
    viewAuthorizeNow = view;
    // Debounced, so a quick double tap does not start two permission requests.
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
    CameraPermissionDialog target = this.target;
    // Guards against a second unbind, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llRootView = null;

    viewAuthorizeNow.setOnClickListener(null);
    viewAuthorizeNow = null;
  }
}

/*
 * Connects OpenFlatDialog to its layout. vContent and tvLinkContent are filled from source, and
 * the later and download buttons get debouncing listeners that call the dialog's onClick, which
 * tells them apart by view id. Both button views stay in this object for unbind, which nulls the
 * dialog fields, detaches the listeners and throws if bindings were already cleared.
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

public class OpenFlatDialog_ViewBinding implements Unbinder {
  public OpenFlatDialog target;

  public View viewLater;

  public View viewDownload;

  @UiThread
  public OpenFlatDialog_ViewBinding(OpenFlatDialog target, View source) {
    this.target = target;

    target.vContent = Utils.findRequiredView(source, R.id.v_content, "field 'vContent'");
    target.tvLinkContent = Utils.findRequiredViewAsType(source, R.id.tv_link_content, "field 'tvLinkContent'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_later, "method 'onClick'");
    viewLater = view;
    // Both listeners forward to the same onClick; the debounce keeps a fast double tap from
    // logging and dismissing twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_download, "method 'onClick'");
    viewDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenFlatDialog target = this.target;
    // target doubles as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vContent = null;
    target.tvLinkContent = null;

    viewLater.setOnClickListener(null);
    viewLater = null;
    viewDownload.setOnClickListener(null);
    viewDownload = null;
  }
}

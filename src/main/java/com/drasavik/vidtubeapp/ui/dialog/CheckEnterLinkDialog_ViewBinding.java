/*
 * Finds CheckEnterLinkDialog's content panel, link text view and two buttons in the dialog root,
 * and connects the later and download buttons to the dialog's onClick. unbind removes the
 * listeners, nulls the bound fields and throws on a second call.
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

public class CheckEnterLinkDialog_ViewBinding implements Unbinder {
  public CheckEnterLinkDialog target;

  public View viewLater;

  public View viewDownload;

  @UiThread
  public CheckEnterLinkDialog_ViewBinding(CheckEnterLinkDialog target, View source) {
    this.target = target;

    View view;
    target.vContent = Utils.findRequiredView(source, R.id.v_content, "field 'vContent'");
    // This lookup is type-checked: a view with this id that is not a TextView makes binding fail
    // with the field name in the message.
    target.tvLinkContent = Utils.findRequiredViewAsType(source, R.id.tv_link_content, "field 'tvLinkContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_later, "method 'onClick'");
    viewLater = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_download, "method 'onClick'");
    viewDownload = view;
    // Debounced, so a quick double tap cannot call openUrlInWebFragment twice for the same link.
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
    CheckEnterLinkDialog target = this.target;
    // A repeated unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vContent = null;
    target.tvLinkContent = null;

    // Clearing the listeners drops their reference to the dialog.
    viewLater.setOnClickListener(null);
    viewLater = null;
    viewDownload.setOnClickListener(null);
    viewDownload = null;
  }
}

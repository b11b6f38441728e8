/*
 * Finds DownloadSpeedDialog's content panel, title text view and two buttons, and routes the no
 * and boost-now buttons to onClick. unbind clears listeners and fields and can be called only
 * once.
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

public class DownloadSpeedDialog_ViewBinding implements Unbinder {
  public DownloadSpeedDialog target;

  public View viewNo;

  public View viewBoostNow;

  @UiThread
  public DownloadSpeedDialog_ViewBinding(DownloadSpeedDialog target, View source) {
    this.target = target;

    View view;
    target.llContent = Utils.findRequiredView(source, R.id.ll_content, "field 'llContent'");
    // A TextView with this id must exist in dialog_download_speed, since setupViews sets its text
    // straight after binding.
    target.tvTipTitle = Utils.findRequiredViewAsType(source, R.id.tv_tip_title, "field 'tvTipTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_no, "method 'onClick'");
    viewNo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_boost_now, "method 'onClick'");
    viewBoostNow = view;
    // Debounced, so a double tap does not send two boost requests.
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
    DownloadSpeedDialog target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContent = null;
    target.tvTipTitle = null;

    // The listeners are removed before the fields are dropped, so the buttons no longer hold the
    // dialog.
    viewNo.setOnClickListener(null);
    viewNo = null;
    viewBoostNow.setOnClickListener(null);
    viewBoostNow = null;
  }
}

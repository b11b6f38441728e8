/*
 * Connects DownloadTipDialog to its inflated layout. The constructor looks up seven views by id
 * into the dialog's fields and routes clicks on its two buttons to onClick, and unbind undoes all
 * of it.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.ui.widget.VipProgressBar;

public class DownloadTipDialog_ViewBinding implements Unbinder {
  /**
   * Held until unbind. A null target marks the binding as already cleared.
   */
  public DownloadTipDialog target;

  /**
   * The two clickable views are kept so that unbind can remove their listeners.
   */
  public View noView;
  public View boostNowView;

  @UiThread
  public DownloadTipDialog_ViewBinding(DownloadTipDialog target, View source) {
    this.target = target;

    // findRequiredView throws IllegalStateException naming the field when the layout lacks that
    // id, so a layout missing any of these views fails here at binding time rather than later.
    target.vContent = Utils.findRequiredView(source, R.id.v_content, "field 'vContent'");
    target.rivCover = Utils.findRequiredViewAsType(source, R.id.riv_cover, "field 'rivCover'", ImageView.class);
    target.tvMediaTitle = Utils.findRequiredViewAsType(source, R.id.tv_media_title, "field 'tvMediaTitle'", TextView.class);
    target.tvMediaSizeInfo = Utils.findRequiredViewAsType(source, R.id.tv_media_size_info, "field 'tvMediaSizeInfo'", TextView.class);
    target.pbProgress = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'pbProgress'", VipProgressBar.class);
    target.tvCurrentSpeed = Utils.findRequiredViewAsType(source, R.id.tv_current_speed, "field 'tvCurrentSpeed'", TextView.class);
    target.tvTipHint = Utils.findRequiredViewAsType(source, R.id.tv_tip_hint, "field 'tvTipHint'", TextView.class);
    noView = Utils.findRequiredView(source, R.id.tv_no, "method 'onClick'");
    // DebouncingOnClickListener drops a click that follows another too quickly, so a fast double
    // tap reaches onClick once.
    noView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    boostNowView = Utils.findRequiredView(source, R.id.fl_boost_now, "method 'onClick'");
    boostNowView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * A second call throws. Fields are nulled and listeners removed so the views and the dialog stop
   * pointing at each other.
   */
  @Override
  @CallSuper
  public void unbind() {
    DownloadTipDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vContent = null;
    target.rivCover = null;
    target.tvMediaTitle = null;
    target.tvMediaSizeInfo = null;
    target.pbProgress = null;
    target.tvCurrentSpeed = null;
    target.tvTipHint = null;

    noView.setOnClickListener(null);
    noView = null;
    boostNowView.setOnClickListener(null);
    boostNowView = null;
  }
}

/*
 * Connects ReceiveFileListActivity to its layout. The constructor looks up each required view by
 * ID, stores it in the activity's fields, and routes clicks on the back and select-files views
 * through debouncing listeners to the activity's onClick. unbind reverses this, clearing the
 * fields and listeners, and may run only once.
 */
package com.drasavik.vidtubeapp.ui.filetransfer;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class ReceiveFileListActivity_ViewBinding implements Unbinder {
  private ReceiveFileListActivity target;

  /**
   * Kept so unbind can detach the click listener set on it.
   */
  private View viewTopBack;

  private View viewSelectFiles;

  @UiThread
  public ReceiveFileListActivity_ViewBinding(final ReceiveFileListActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description when the ID is absent, so a layout missing
    // any of these views fails at binding time.
    view = Utils.findRequiredView(source, R.id.tv_top_back, "field 'tvTopBack' and method 'onClick'");
    target.tvTopBack = Utils.castView(view, R.id.tv_top_back, "field 'tvTopBack'", TextView.class);
    viewTopBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rcvFileList = Utils.findRequiredViewAsType(source, R.id.rcv_file_list, "field 'rcvFileList'", RecyclerView.class);
    target.tvSecCount = Utils.findRequiredViewAsType(source, R.id.tv_sec_count, "field 'tvSecCount'", TextView.class);
    target.tvMBCount = Utils.findRequiredViewAsType(source, R.id.tv_mb_count, "field 'tvMBCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_select_files, "field 'tvSelectFiles' and method 'onClick'");
    target.tvSelectFiles = Utils.castView(view, R.id.tv_select_files, "field 'tvSelectFiles'", TextView.class);
    viewSelectFiles = view;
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
    ReceiveFileListActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTopBack = null;
    target.rcvFileList = null;
    target.tvSecCount = null;
    target.tvMBCount = null;
    target.tvSelectFiles = null;

    // Listeners are cleared so the views no longer hold references back to the activity.
    viewTopBack.setOnClickListener(null);
    viewTopBack = null;
    viewSelectFiles.setOnClickListener(null);
    viewSelectFiles = null;
  }
}

/*
 * Binds MyVideoFragment's list and empty-state views from the inflated layout, and clears them
 * again on unbind.
 */
package com.drasavik.vidtubeapp.ui.download;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class MyVideoFragment_ViewBinding implements Unbinder {
  public MyVideoFragment target;

  @UiThread
  public MyVideoFragment_ViewBinding(MyVideoFragment target, View source) {
    this.target = target;

    // Both views are required, so a missing id throws.
    target.rcvVideos = Utils.findRequiredViewAsType(source, R.id.rcv_videos, "field 'rcvVideos'", RecyclerView.class);
    target.tvNoData = Utils.findRequiredView(source, R.id.tv_no_data, "field 'tvNoData'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MyVideoFragment target = this.target;
    // A second unbind throws, because target is cleared after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcvVideos = null;
    target.tvNoData = null;
  }
}

/*
 * Assigns the fragment's list view and empty-state view from its inflated layout;
 * findRequiredViewAsType throws if either id is missing or has the wrong type. unbind clears those
 * fields and the target so the views are not kept afterwards.
 */
package com.drasavik.vidtubeapp.ui.download;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class DownloadQueueFragment_ViewBinding implements Unbinder {
  public DownloadQueueFragment target;

  @UiThread
  public DownloadQueueFragment_ViewBinding(DownloadQueueFragment target, View source) {
    this.target = target;

    target.rcvQueue = Utils.findRequiredViewAsType(source, R.id.rcv_queue, "field 'rcvQueue'", RecyclerView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadQueueFragment target = this.target;
    // A second unbind throws, because the first call sets the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcvQueue = null;
    target.tvNoData = null;
  }
}

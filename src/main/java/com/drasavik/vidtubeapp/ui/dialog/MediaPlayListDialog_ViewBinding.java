/*
 * Binds MediaPlayListDialog's root, title and list views by id and routes the close button through
 * a debouncing listener to the dialog's onClick. unbind clears those fields and the listener, and
 * throws if called a second time. The close view is held only here, since the dialog has no field
 * for it.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class MediaPlayListDialog_ViewBinding implements Unbinder {
  public MediaPlayListDialog target;

  public View viewClose;

  @UiThread
  public MediaPlayListDialog_ViewBinding(MediaPlayListDialog target, View source) {
    this.target = target;

    target.llPlaylistRoot = Utils.findRequiredView(source, R.id.ll_playlist_root, "field 'llPlaylistRoot'");
    target.tvQueueTitle = Utils.findRequiredViewAsType(source, R.id.tv_queue_title, "field 'tvQueueTitle'", TextView.class);
    target.rcv_playlist = Utils.findRequiredViewAsType(source, R.id.rcv_playlist, "field 'rcv_playlist'", RecyclerView.class);
    View view;
    // Binding fails at once if the layout lacks tv_close.
    view = Utils.findRequiredView(source, R.id.tv_close, "method 'onClick'");
    viewClose = view;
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
    MediaPlayListDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llPlaylistRoot = null;
    target.tvQueueTitle = null;
    target.rcv_playlist = null;

    // Detaching the listener drops its reference back to the dialog.
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}

/*
 * Attaches a MediaDialog to its inflated layout. The constructor fills the progress bar, recycler,
 * title, duration and cover fields, and sends clicks from the close, download and play views to
 * the dialog's single onClick, which tells them apart by view id. unbind clears those five fields,
 * detaches the three listeners and drops the dialog reference. It throws if called again.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class MediaDialog_ViewBinding implements Unbinder {
  public MediaDialog target;

  /**
   * Each clickable view is kept in its own field only so that unbind can remove its listener.
   */
  public View viewClose;

  public View viewDownload;

  public View viewPlay;

  @UiThread
  public MediaDialog_ViewBinding(final MediaDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not of the given class.
    // The description string names the field in the error.
    target.mainProgressBar = Utils.findRequiredViewAsType(source, R.id.prgrBar, "field 'mainProgressBar'", ProgressBar.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", RecyclerView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'onClick'");
    viewClose = view;
    // Each listener is debounced, so a quick double tap on play or download reaches onClick only
    // once and starts one playback or download.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.download, "method 'onClick'");
    viewDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.play, "method 'onClick'");
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaDialog target = this.target;
    // A second unbind finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are null, MediaDialog.updateMedia sees mainLayout as null and only stores its
    // arguments.
    target.mainProgressBar = null;
    target.mainLayout = null;
    target.title = null;
    target.duration = null;
    target.cover = null;

    viewClose.setOnClickListener(null);
    viewClose = null;
    viewDownload.setOnClickListener(null);
    viewDownload = null;
    viewPlay.setOnClickListener(null);
    viewPlay = null;
  }
}

/*
 * Binds a LiveItemDialog to its inflated layout. The constructor assigns the progress bar, the
 * recycler view and the three text fields, and routes clicks on the close view to the dialog's
 * onClick. unbind nulls those fields, detaches the listener and drops the dialog reference. The
 * constructor throws if a required id is absent, and unbind may run only once.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class LiveItemDialog_ViewBinding implements Unbinder {
  public LiveItemDialog target;

  public View viewClose;

  @UiThread
  public LiveItemDialog_ViewBinding(final LiveItemDialog target, View source) {
    this.target = target;

    View view;
    target.mainProgressBar = Utils.findRequiredViewAsType(source, R.id.prgrBar, "field 'mainProgressBar'", ProgressBar.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", RecyclerView.class);
    target.team1 = Utils.findRequiredViewAsType(source, R.id.team1, "field 'team1'", TextView.class);
    target.team2 = Utils.findRequiredViewAsType(source, R.id.team2, "field 'team2'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'onClick'");
    viewClose = view;
    // DebouncingOnClickListener drops a click that follows another before the main thread has
    // reset it. A fast double tap therefore reaches onClick only once.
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
    LiveItemDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are null, LiveItemDialog.showWithTag skips the spinner because of its null check.
    target.mainProgressBar = null;
    target.mainLayout = null;
    target.team1 = null;
    target.team2 = null;
    target.time = null;

    // Removing the listener stops the close view from keeping the dialog reachable through this
    // anonymous class.
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}

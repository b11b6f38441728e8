/*
 * Wires MediaOperationDialog to its layout through ButterKnife. The constructor looks up each
 * required view in source, stores it on the dialog's fields and attaches a debouncing click
 * listener that forwards to the dialog's onClick; unbind reverses all of it. The seven clickable
 * views are also kept in this object's own fields, including delete and share, which the dialog
 * does not hold, so unbind can detach their listeners. The constructor must run before the dialog
 * reads its views, and unbind may be called only once.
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

public class MediaOperationDialog_ViewBinding implements Unbinder {
  /**
   * Dialog being bound; unbind clears it and uses the null to detect a second call.
   */
  public MediaOperationDialog target;

  public View viewRename;

  public View viewPlayAsMusic;

  public View viewDownloadOther;

  public View viewGoToPage;

  public View viewLockUnlock;

  public View viewDelete;

  public View viewShareFile;

  @UiThread
  public MediaOperationDialog_ViewBinding(MediaOperationDialog target, View source) {
    this.target = target;

    // findRequiredView throws if the id is missing from source; the quoted text names the field in
    // the error message.
    target.llContent = Utils.findRequiredView(source, R.id.ll_content, "field 'llContent'");
    target.rivCover = Utils.findRequiredViewAsType(source, R.id.riv_cover, "field 'rivCover'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_rename, "field 'tvRename' and method 'onClick'");
    // castView checks for a TextView because the field is typed TextView; the play, download and
    // go-to-page fields are plain View and need no cast.
    target.tvRename = Utils.castView(view, R.id.tv_rename, "field 'tvRename'", TextView.class);
    viewRename = view;
    // The debouncing listener filters rapid repeat clicks, so a double tap does not run onClick
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_play_as_music, "field 'tvPlayAsMusic' and method 'onClick'");
    target.tvPlayAsMusic = view;
    viewPlayAsMusic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_download_other, "field 'tvDownloadOther' and method 'onClick'");
    target.tvDownloadOther = view;
    viewDownloadOther = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_go_to_page, "field 'tvGoToPage' and method 'onClick'");
    target.tvGoToPage = view;
    viewGoToPage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_lock_unlock, "field 'tvLockUnlock' and method 'onClick'");
    target.tvLockUnlock = Utils.castView(view, R.id.tv_lock_unlock, "field 'tvLockUnlock'", TextView.class);
    viewLockUnlock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Delete has no dialog field, so this view is kept only here for unbinding; share below is the
    // same.
    view = Utils.findRequiredView(source, R.id.tv_delete, "method 'onClick'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_file, "method 'onClick'");
    viewShareFile = view;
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
    MediaOperationDialog target = this.target;
    // A second unbind throws instead of working on already-nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the dialog's view fields so it holds no views after unbinding.
    target.llContent = null;
    target.rivCover = null;
    target.tvTitle = null;
    target.tvDuration = null;
    target.tvRename = null;
    target.tvPlayAsMusic = null;
    target.tvDownloadOther = null;
    target.tvGoToPage = null;
    target.tvLockUnlock = null;

    // Each listener is removed before its reference is dropped, so the views no longer point back
    // at the dialog.
    viewRename.setOnClickListener(null);
    viewRename = null;
    viewPlayAsMusic.setOnClickListener(null);
    viewPlayAsMusic = null;
    viewDownloadOther.setOnClickListener(null);
    viewDownloadOther = null;
    viewGoToPage.setOnClickListener(null);
    viewGoToPage = null;
    viewLockUnlock.setOnClickListener(null);
    viewLockUnlock = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewShareFile.setOnClickListener(null);
    viewShareFile = null;
  }
}

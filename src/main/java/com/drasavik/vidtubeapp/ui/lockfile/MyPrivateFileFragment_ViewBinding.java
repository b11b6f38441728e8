/*
 * Connects MyPrivateFileFragment to its inflated layout. The constructor finds each view by id and
 * stores it on the fragment. It attaches debouncing click listeners that all forward to the
 * fragment's onClick, and it resolves two colors. unbind reverses this by clearing the fields and
 * listeners, and it may run only once.
 */
package com.drasavik.vidtubeapp.ui.lockfile;

import android.content.Context;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class MyPrivateFileFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind sees null and throws.
   */
  public MyPrivateFileFragment target;

  /**
   * These views are kept only so unbind can remove their click listeners.
   */
  public View flLockVideoView;

  public View ivGoLockView;

  public View flLockMusicView;

  public View ivLockCloseView;

  @UiThread
  public MyPrivateFileFragment_ViewBinding(MyPrivateFileFragment target, View source) {
    this.target = target;

    View view;
    target.miCategory = Utils.findRequiredViewAsType(source, R.id.mi_category, "field 'miCategory'", MagicIndicator.class);
    target.vpCategory = Utils.findRequiredViewAsType(source, R.id.vp_category, "field 'vpCategory'", ViewPager2.class);
    target.llLockRoot = Utils.findRequiredView(source, R.id.ll_lock_root, "field 'llLockRoot'");
    // The video tile is both a bound field and a click target, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.fl_lock_video, "field 'flLockVideo' and method 'onClick'");
    target.flLockVideo = view;
    flLockVideoView = view;
    // The debouncing listener drops a click that follows immediately after another, so a quick
    // double tap does not act twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_go_lock, "method 'onClick'");
    ivGoLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_lock_music, "method 'onClick'");
    flLockMusicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_lock_close, "method 'onClick'");
    ivLockCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    Context context = source.getContext();
    // Both colors are resolved once against the layout's context and stay fixed for the life of
    // the binding.
    target.color_999999 = ContextCompat.getColor(context, R.color.color_999999);
    target.color_90_black = ContextCompat.getColor(context, R.color.color_90_black);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyPrivateFileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeated call fails at the check above instead of on the null view
    // fields.
    this.target = null;

    target.miCategory = null;
    target.vpCategory = null;
    target.llLockRoot = null;
    target.flLockVideo = null;

    // The listeners reference the fragment, so removing them stops the views from keeping it
    // reachable after unbind.
    flLockVideoView.setOnClickListener(null);
    flLockVideoView = null;
    ivGoLockView.setOnClickListener(null);
    ivGoLockView = null;
    flLockMusicView.setOnClickListener(null);
    flLockMusicView = null;
    ivLockCloseView.setOnClickListener(null);
    ivLockCloseView = null;
  }
}

/*
 * Binds TitleBar's fields and click method for ButterKnife.bind. The constructor looks up each id
 * under source and assigns the six views into the target. It also sends taps on the left button
 * and the four end buttons to target.onClick through a debouncing listener. unbind nulls those
 * fields, detaches the listeners, and throws if called a second time.
 */
package com.drasavik.vidtubeapp.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class TitleBar_ViewBinding implements Unbinder {
  /**
   * Stays set until unbind; its null value marks the bindings as cleared.
   */
  public TitleBar target;

  /**
   * References to the five clickable views, kept so that unbind can detach their listeners.
   */
  public View leftBtnView;

  public View endFirstView;

  public View endSecondView;

  public View endThirdView;

  public View endForthView;

  @UiThread
  public TitleBar_ViewBinding(final TitleBar target, View source) {
    this.target = target;

    View view;
    // Throws with this description if the id is missing or the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_left_btn, "field 'ivLeftBtn' and method 'onClick'");
    target.ivLeftBtn = Utils.castView(view, R.id.iv_left_btn, "field 'ivLeftBtn'", ImageView.class);
    leftBtnView = view;
    // The debouncing listener ignores clicks until a reset posted to the main thread runs, so a
    // double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The title gets no click handler, so it is only looked up by type and not kept for unbind.
    target.tvLeftTitle = Utils.findRequiredViewAsType(source, R.id.tv_left_title, "field 'tvLeftTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_end_first, "field 'ivEndFirst' and method 'onClick'");
    target.ivEndFirst = Utils.castView(view, R.id.iv_end_first, "field 'ivEndFirst'", ImageView.class);
    endFirstView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_end_second, "field 'ivEndSecond' and method 'onClick'");
    target.ivEndSecond = Utils.castView(view, R.id.iv_end_second, "field 'ivEndSecond'", ImageView.class);
    endSecondView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_end_third, "field 'ivEndThird' and method 'onClick'");
    target.ivEndThird = Utils.castView(view, R.id.iv_end_third, "field 'ivEndThird'", ImageView.class);
    endThirdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_end_forth, "field 'ivEndForth' and method 'onClick'");
    target.ivEndForth = Utils.castView(view, R.id.iv_end_forth, "field 'ivEndForth'", ImageView.class);
    endForthView = view;
    // Each end button shares the same onClick, which tells them apart by view id.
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
    TitleBar target = this.target;
    // Guards against a second unbind, which would otherwise dereference views already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The target's setters throw NullPointerException once these fields are cleared.
    target.ivLeftBtn = null;
    target.tvLeftTitle = null;
    target.ivEndFirst = null;
    target.ivEndSecond = null;
    target.ivEndThird = null;
    target.ivEndForth = null;

    // Detaching the listeners stops the views from referencing the target through them.
    leftBtnView.setOnClickListener(null);
    leftBtnView = null;
    endFirstView.setOnClickListener(null);
    endFirstView = null;
    endSecondView.setOnClickListener(null);
    endSecondView = null;
    endThirdView.setOnClickListener(null);
    endThirdView = null;
    endForthView.setOnClickListener(null);
    endForthView = null;
  }
}

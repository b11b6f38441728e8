/*
 * Binds SearchTitleBar's annotated fields and click method. ButterKnife.bind finds this class by
 * its name and calls the (target, View) constructor. That constructor looks up each id under
 * source and assigns the views into the target's package-private fields. It routes the five
 * clickable views to target.onClick through a debouncing listener. unbind clears those fields and
 * listeners, and it may run only once.
 */
package com.drasavik.vidtubeapp.ui.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class SearchTitleBar_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses it as the already-cleared guard.
   */
  public SearchTitleBar target;

  /**
   * The clickable views are held here so that unbind can remove their listeners after the target's
   * fields are nulled.
   */
  public View leftBtnView;

  public View clearTextView;

  public View endFirstView;

  public View endSecondView;

  public View endThirdView;

  @UiThread
  public SearchTitleBar_ViewBinding(final SearchTitleBar target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, and the description string goes
    // into that error. castView throws if the view has the wrong type.
    view = Utils.findRequiredView(source, R.id.iv_left_btn, "field 'ivLeftBtn' and method 'onClick'");
    target.ivLeftBtn = Utils.castView(view, R.id.iv_left_btn, "field 'ivLeftBtn'", ImageView.class);
    leftBtnView = view;
    // DebouncingOnClickListener ignores clicks until a reset posted to the main thread runs, so a
    // rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The edit field has no click handler, so a typed lookup suffices and it is not kept for
    // unbind.
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'edtSearch'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_end_first, "field 'tvEndFirst' and method 'onClick'");
    target.tvEndFirst = Utils.castView(view, R.id.tv_end_first, "field 'tvEndFirst'", TextView.class);
    endFirstView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_end_second, "field 'tvEndSecond' and method 'onClick'");
    target.tvEndSecond = Utils.castView(view, R.id.tv_end_second, "field 'tvEndSecond'", TextView.class);
    endSecondView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_end_third, "field 'tvEndThird' and method 'onClick'");
    target.tvEndThird = Utils.castView(view, R.id.tv_end_third, "field 'tvEndThird'", TextView.class);
    endThirdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_clear_text, "field 'ivClearText' and method 'onClick'");
    target.ivClearText = Utils.castView(view, R.id.iv_clear_text, "field 'ivClearText'", ImageView.class);
    clearTextView = view;
    // All five listeners call the same onClick, which picks the action from the view's id.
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
    SearchTitleBar target = this.target;
    // A second unbind fails here instead of dereferencing views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the target's setters would throw NullPointerException because their views are
    // null.
    target.ivLeftBtn = null;
    target.edtSearch = null;
    target.tvEndFirst = null;
    target.tvEndSecond = null;
    target.tvEndThird = null;
    target.ivClearText = null;

    // Clearing the listeners drops the views' references to the anonymous listeners and, through
    // them, to the target.
    leftBtnView.setOnClickListener(null);
    leftBtnView = null;
    endFirstView.setOnClickListener(null);
    endFirstView = null;
    endSecondView.setOnClickListener(null);
    endSecondView = null;
    endThirdView.setOnClickListener(null);
    endThirdView = null;
    clearTextView.setOnClickListener(null);
    clearTextView = null;
  }
}

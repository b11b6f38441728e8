/*
 * Binds GuideDialog's iv_guide field and routes debounced clicks on the get view to its onClick.
 * unbind clears both and throws if run twice.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class GuideDialog_ViewBinding implements Unbinder {
  public GuideDialog target;

  public View getView;

  @UiThread
  public GuideDialog_ViewBinding(GuideDialog target, View source) {
    this.target = target;

    target.iv_guide = Utils.findRequiredViewAsType(source, R.id.iv_guide, "field 'iv_guide'", ImageView.class);
    // A layout lacking R.id.get or R.id.iv_guide throws IllegalStateException during binding.
    getView = Utils.findRequiredView(source, R.id.get, "method 'onClick'");
    getView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nulls iv_guide so the dialog no longer points at the view after unbind.
    GuideDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_guide = null;

    getView.setOnClickListener(null);
    getView = null;
  }
}

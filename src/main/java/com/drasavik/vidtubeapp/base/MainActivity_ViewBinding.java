/*
 * Wires MainActivity's views, tab click handlers and colors from a root view, and tears those
 * bindings down again. The constructor looks up each view by id, fails with a message naming the
 * field or method if a view is missing, and stores it on the target. Clicks on the three tab views
 * are routed to onTabClicked through debouncing listeners. The two colors are resolved once from
 * the root view's context. unbind clears the view fields and detaches the listeners.
 */
package com.drasavik.vidtubeapp.base;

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

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept so that unbind can detach the listeners. btnHome and tv_transfer have no matching field
   * on the target, so these references are the only handle to those views.
   */
  private View flMyFilesView;

  private View btnHomeView;

  private View tvTransferView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View bindSource) {
    this.target = target;

    target.rlRoot = Utils.findRequiredView(bindSource, R.id.rl_root, "field 'rlRoot'");
    target.vpMainHome = Utils.findRequiredViewAsType(bindSource, R.id.vp_main_home, "field 'vpMainHome'", ViewPager2.class);
    target.ivFilesRedPoint = Utils.findRequiredView(bindSource, R.id.iv_files_red_point, "field 'ivFilesRedPoint'");
    View view;
    view = Utils.findRequiredView(bindSource, R.id.fl_my_files, "field 'fl_my_files' and method 'onTabClicked'");
    target.fl_my_files = view;
    flMyFilesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTabClicked(v);
      }
    });
    view = Utils.findRequiredView(bindSource, R.id.btnHome, "method 'onTabClicked'");
    btnHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTabClicked(v);
      }
    });
    view = Utils.findRequiredView(bindSource, R.id.tv_transfer, "method 'onTabClicked'");
    tvTransferView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTabClicked(v);
      }
    });

    Context context = bindSource.getContext();
    target.color_1e1e1e = ContextCompat.getColor(context, R.color.color_1e1e1e);
    target.color_ff7b00 = ContextCompat.getColor(context, R.color.color_ff7b00);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Clearing target on the first call makes any second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlRoot = null;
    target.vpMainHome = null;
    target.ivFilesRedPoint = null;
    target.fl_my_files = null;

    flMyFilesView.setOnClickListener(null);
    flMyFilesView = null;
    btnHomeView.setOnClickListener(null);
    btnHomeView = null;
    tvTransferView.setOnClickListener(null);
    tvTransferView = null;
  }
}

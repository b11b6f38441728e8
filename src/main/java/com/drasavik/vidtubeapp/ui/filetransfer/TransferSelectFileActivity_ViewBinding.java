/*
 * Connects TransferSelectFileActivity to its inflated layout. The constructor looks up the three
 * views by id and assigns them to the target's fields. It sends clicks on the select-files label
 * through a debouncing listener to target.onClick, and resolves the two colors once from the
 * source's context. unbind undoes this a single time: it clears the target's view fields and the
 * click listener.
 */
package com.drasavik.vidtubeapp.ui.filetransfer;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class TransferSelectFileActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already cleared.
   */
  public TransferSelectFileActivity target;

  /**
   * Kept apart from the target's field so unbind can still remove the click listener after that
   * field is nulled.
   */
  public View viewTvSelectFiles;

  @UiThread
  public TransferSelectFileActivity_ViewBinding(final TransferSelectFileActivity target,
      View source) {
    this.target = target;

    View view;
    // One view serves as both the field and the click source; the lookup throws with this
    // description if the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.tv_select_files, "field 'tvSelectFiles' and method 'onClick'");
    target.tvSelectFiles = Utils.castView(view, R.id.tv_select_files, "field 'tvSelectFiles'", TextView.class);
    viewTvSelectFiles = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.midTransfer = Utils.findRequiredViewAsType(source, R.id.mid_transfer, "field 'midTransfer'", MagicIndicator.class);
    target.vpMedias = Utils.findRequiredViewAsType(source, R.id.vp_medias, "field 'vpMedias'", ViewPager2.class);

    Context context = source.getContext();
    target.color_999999 = ContextCompat.getColor(context, R.color.color_999999);
    target.color_90_black = ContextCompat.getColor(context, R.color.color_90_black);
  }

  @Override
  @CallSuper
  public void unbind() {
    TransferSelectFileActivity target = this.target;
    // A second unbind call throws instead of silently repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSelectFiles = null;
    target.midTransfer = null;
    target.vpMedias = null;

    viewTvSelectFiles.setOnClickListener(null);
    viewTvSelectFiles = null;
  }
}

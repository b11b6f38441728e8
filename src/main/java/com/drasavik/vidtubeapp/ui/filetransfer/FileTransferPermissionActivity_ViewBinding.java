/*
 * Butter Knife binding for FileTransferPermissionActivity. The constructor finds the permission
 * list and next button in the given view tree, routes clicks on next to target.onClick through a
 * debouncing listener, and resolves the two tint colours into the activity's int fields. unbind
 * nulls the view fields and removes the click listener, and it may run only once.
 */
package com.drasavik.vidtubeapp.ui.filetransfer;

import android.content.Context;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class FileTransferPermissionActivity_ViewBinding implements Unbinder {
  public FileTransferPermissionActivity target;

  public View tvNextView;

  @UiThread
  public FileTransferPermissionActivity_ViewBinding(final FileTransferPermissionActivity target,
      View source) {
    this.target = target;

    View view;
    target.rcvPermission = Utils.findRequiredViewAsType(source, R.id.rcv_permission, "field 'rcvPermission'", RecyclerView.class);
    // findRequiredView fails with the quoted description if the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'onClick'");
    target.tvNext = view;
    tvNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    Context context= source.getContext();
    target.color_ffbb3b = ContextCompat.getColor(context, R.color.color_ffbb3b);
    target.color_30_ffbb3b = ContextCompat.getColor(context, R.color.color_30_ffbb3b);
  }

  @Override
  @CallSuper
  public void unbind() {
    FileTransferPermissionActivity target = this.target;
    // The target is cleared on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcvPermission = null;
    target.tvNext = null;

    tvNextView.setOnClickListener(null);
    tvNextView = null;
  }
}

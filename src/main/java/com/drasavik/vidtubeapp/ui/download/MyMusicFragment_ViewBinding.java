/*
 * Butter Knife binding: the constructor finds the list and empty-state views in the inflated view
 * and stores them in the fragment's fields, failing if either is absent, and unbind clears them.
 */
package com.drasavik.vidtubeapp.ui.download;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class MyMusicFragment_ViewBinding implements Unbinder {
  public MyMusicFragment target;

  @UiThread
  public MyMusicFragment_ViewBinding(MyMusicFragment target, View source) {
    this.target = target;

    target.rcvMusics = Utils.findRequiredViewAsType(source, R.id.rcv_musics, "field 'rcvMusics'", RecyclerView.class);
    target.tvNoData = Utils.findRequiredView(source, R.id.tv_no_data, "field 'tvNoData'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MyMusicFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcvMusics = null;
    target.tvNoData = null;
  }
}

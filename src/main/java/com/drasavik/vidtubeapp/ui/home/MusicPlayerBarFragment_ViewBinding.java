/*
 * Connects MusicPlayerBarFragment to its inflated layout and disconnects it on unbind. The
 * constructor finds each required view by id, stores it in the fragment's fields, sends clicks on
 * four views to the fragment's onClick, and resolves the bar's fallback colour. unbind nulls those
 * fields, removes the click listeners and rejects a second call.
 */
package com.drasavik.vidtubeapp.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class MusicPlayerBarFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses it to detect a repeated unbind.
   */
  public MusicPlayerBarFragment target;

  /**
   * The clickable views are kept here, including close and playlist, which have no fragment field,
   * so unbind can remove their listeners.
   */
  public View rlBarRootView;

  public View ivPlayView;

  public View ivCloseBarView;

  public View ivPlaylistView;

  @UiThread
  public MusicPlayerBarFragment_ViewBinding(final MusicPlayerBarFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout; the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.rl_bar_root, "field 'rlBarRoot' and method 'onClick'");
    target.rlBarRoot = Utils.castView(view, R.id.rl_bar_root, "field 'rlBarRoot'", RelativeLayout.class);
    rlBarRootView = view;
    // The debouncing listener drops rapid repeat clicks before forwarding to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rivCover = Utils.findRequiredViewAsType(source, R.id.riv_cover, "field 'rivCover'", ImageView.class);
    target.tvMusicTitle = Utils.findRequiredViewAsType(source, R.id.tv_music_title, "field 'tvMusicTitle'", TextView.class);
    target.pbProgress = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'pbProgress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'ivPlay' and method 'onClick'");
    target.ivPlay = Utils.castView(view, R.id.iv_play, "field 'ivPlay'", ImageView.class);
    ivPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The close and playlist views are only wired for clicks, not stored on the fragment.
    view = Utils.findRequiredView(source, R.id.iv_close_bar, "method 'onClick'");
    ivCloseBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_playlist, "method 'onClick'");
    ivPlaylistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Resolved from the view's context once at bind time, so the fragment reads a plain int later.
    target.color_550a1c = ContextCompat.getColor(source.getContext(), R.color.color_550a1c);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicPlayerBarFragment target = this.target;
    // Calling unbind twice throws, since target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlBarRoot = null;
    target.rivCover = null;
    target.tvMusicTitle = null;
    target.pbProgress = null;
    target.ivPlay = null;

    // Removing the listeners drops their references to the fragment held by the anonymous click
    // handlers.
    rlBarRootView.setOnClickListener(null);
    rlBarRootView = null;
    ivPlayView.setOnClickListener(null);
    ivPlayView = null;
    ivCloseBarView.setOnClickListener(null);
    ivCloseBarView = null;
    ivPlaylistView.setOnClickListener(null);
    ivPlaylistView = null;
  }
}

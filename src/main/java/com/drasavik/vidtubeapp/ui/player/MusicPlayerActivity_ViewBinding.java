/*
 * Connects MusicPlayerActivity's view fields and click handling to a layout. The constructor looks
 * up each view by id under the given root and assigns it to the activity, and six clickable views
 * get debounced listeners that all forward to the activity's single onClick. The binding keeps its
 * own references to those six views so unbind can detach their listeners, then nulls every field
 * it set on the activity. The constructor must run before unbind, and unbind may run only once.
 */
package com.drasavik.vidtubeapp.ui.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.drasavik.vidtubeapp.R;

public class MusicPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a second unbind call is detected.
   */
  public MusicPlayerActivity target;

  public View viewStartBtn;

  public View viewBack;

  public View viewPlayMode;

  public View viewPrev;

  public View viewNext;

  public View viewPlaylist;

  @UiThread
  public MusicPlayerActivity_ViewBinding(final MusicPlayerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent under source, and the quoted text names the
    // field in that error, so a layout missing any of these ids fails at bind time rather than
    // later.
    target.rlBackGround = Utils.findRequiredView(source, R.id.rl_background, "field 'rlBackGround'");
    target.vTranslucentCover = Utils.findRequiredView(source, R.id.v_translucent_cover, "field 'vTranslucentCover'");
    target.rivCover = Utils.findRequiredViewAsType(source, R.id.riv_cover, "field 'rivCover'", ImageView.class);
    target.tvMusicTitle = Utils.findRequiredViewAsType(source, R.id.tv_music_title, "field 'tvMusicTitle'", TextView.class);
    target.tvArtistMame = Utils.findRequiredViewAsType(source, R.id.tv_artist_name, "field 'tvArtistMame'", TextView.class);
    target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_currrent_time, "field 'tvCurrentTime'", TextView.class);
    target.tvTotalTime = Utils.findRequiredViewAsType(source, R.id.tv_total_time, "field 'tvTotalTime'", TextView.class);
    target.sbProgressBar = Utils.findRequiredViewAsType(source, R.id.sb_progress_bar, "field 'sbProgressBar'", SeekBar.class);
    target.ivPlayMode = Utils.findRequiredViewAsType(source, R.id.iv_play_mode, "field 'ivPlayMode'", ImageView.class);
    // The start button is both a field and a click target: it is found once as a plain View, cast
    // to LottieAnimationView for the field, and that same View gets the listener.
    view = Utils.findRequiredView(source, R.id.iv_start_btn, "field 'ivStartBtn' and method 'onClick'");
    target.ivStartBtn = Utils.castView(view, R.id.iv_start_btn, "field 'ivStartBtn'", LottieAnimationView.class);
    viewStartBtn = view;
    // DebouncingOnClickListener drops repeat clicks that arrive too quickly, so a double tap
    // reaches onClick once; the activity tells the buttons apart by the View passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // From here on the views are only click targets, not activity fields, so only the binding
    // holds them.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_play_mode, "method 'onClick'");
    viewPlayMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_prev, "method 'onClick'");
    viewPrev = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_next, "method 'onClick'");
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_playlist, "method 'onClick'");
    viewPlaylist = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicPlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that a repeated unbind hits the exception above.
    this.target = null;

    target.rlBackGround = null;
    target.vTranslucentCover = null;
    target.rivCover = null;
    target.tvMusicTitle = null;
    target.tvArtistMame = null;
    target.tvCurrentTime = null;
    target.tvTotalTime = null;
    target.sbProgressBar = null;
    target.ivPlayMode = null;
    target.ivStartBtn = null;

    // Each listener captures target, so the listeners are removed to stop these views holding the
    // activity after unbind.
    viewStartBtn.setOnClickListener(null);
    viewStartBtn = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewPlayMode.setOnClickListener(null);
    viewPlayMode = null;
    viewPrev.setOnClickListener(null);
    viewPrev = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewPlaylist.setOnClickListener(null);
    viewPlaylist = null;
  }
}

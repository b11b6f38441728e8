/*
 * Connects ReceiverHotspotActivityNew to its layout. The constructor looks up seven required views
 * by ID and assigns them to the activity's fields, and routes clicks on the back view through a
 * debouncing listener to onClick. unbind clears those fields and the listener, and throws if
 * called a second time.
 */
package com.drasavik.vidtubeapp.ui.filetransfer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.drasavik.vidtubeapp.R;

public class ReceiverHotspotActivityNew_ViewBinding implements Unbinder {
  private ReceiverHotspotActivityNew target;

  /**
   * The back view is held only here, because the activity has no field for it; unbind needs it to
   * remove the listener.
   */
  private View viewTopBack;

  @UiThread
  public ReceiverHotspotActivityNew_ViewBinding(final ReceiverHotspotActivityNew target, View source) {
    this.target = target;

    View view;
    target.lavHotspot = Utils.findRequiredViewAsType(source, R.id.lav_hotspot, "field 'lavHotspot'", LottieAnimationView.class);
    // llQrCode is taken as a plain View, so no type cast check is made.
    target.llQrCode = Utils.findRequiredView(source, R.id.ll_qr_code, "field 'llQrCode'");
    target.ivQrCode = Utils.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'ivQrCode'", ImageView.class);
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.tv_hotspot_name = Utils.findRequiredViewAsType(source, R.id.tv_hotspot_name, "field 'tv_hotspot_name'", TextView.class);
    target.tv_hotspot_psw = Utils.findRequiredViewAsType(source, R.id.tv_hotspot_psw, "field 'tv_hotspot_psw'", TextView.class);
    target.rivUserAvatar = Utils.findRequiredViewAsType(source, R.id.riv_user_avatar, "field 'rivUserAvatar'", ImageView.class);
    // Its description names only the method, because no field is bound to this view.
    view = Utils.findRequiredView(source, R.id.tv_top_back, "method 'onClick'");
    viewTopBack = view;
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
    ReceiverHotspotActivityNew target = this.target;
    // Guards against a second unbind, since target is nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lavHotspot = null;
    target.llQrCode = null;
    target.ivQrCode = null;
    target.tvDeviceName = null;
    target.tv_hotspot_name = null;
    target.tv_hotspot_psw = null;
    target.rivUserAvatar = null;

    // Removing the listener drops the view's reference back to the activity.
    viewTopBack.setOnClickListener(null);
    viewTopBack = null;
  }
}

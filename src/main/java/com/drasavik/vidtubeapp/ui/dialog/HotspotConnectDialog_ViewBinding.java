/*
 * Fills the three text-view fields of a HotspotConnectDialog from its inflated view and clears
 * them again on unbind; it sets no click listeners. The constructor throws if any of the three ids
 * is missing from the layout, and a second unbind throws because target is already null.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class HotspotConnectDialog_ViewBinding implements Unbinder {
  public HotspotConnectDialog target;

  @UiThread
  public HotspotConnectDialog_ViewBinding(HotspotConnectDialog target, View source) {
    this.target = target;

    target.tvConnectTip = Utils.findRequiredViewAsType(source, R.id.tv_connect_tip, "field 'tvConnectTip'", TextView.class
    );
    target.tvMyDevice = Utils.findRequiredViewAsType(source, R.id.tv_my_device, "field 'tvMyDevice'", TextView.class
    );
    target.tvYourDevice = Utils.findRequiredViewAsType(source, R.id.tv_your_device, "field 'tvYourDevice'", TextView.class
    );
  }

  @Override
  @CallSuper
  public void unbind() {
    HotspotConnectDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the dialog reference first marks this binder as spent before the fields are
    // cleared.
    this.target = null;

    target.tvConnectTip = null;
    target.tvMyDevice = null;
    target.tvYourDevice = null;
  }
}

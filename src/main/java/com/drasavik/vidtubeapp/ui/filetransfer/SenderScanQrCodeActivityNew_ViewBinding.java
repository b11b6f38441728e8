/*
 * Binds the scanner activity's views by id and routes taps on iv_hotspot_scan and tv_top_back to
 * its onClick through debounced listeners. unbind clears those fields and listeners and may run
 * only once.
 */
package com.drasavik.vidtubeapp.ui.filetransfer;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.airbnb.lottie.LottieAnimationView;
import com.drasavik.vidtubeapp.R;

public class SenderScanQrCodeActivityNew_ViewBinding implements Unbinder {
    /**
     * Null after unbind; a second unbind call checks this field and throws.
     */
    public SenderScanQrCodeActivityNew target;

    /**
     * Kept so unbind can remove the click listener from the back view.
     */
    public View viewTopBack;

    /**
     * Kept so unbind can remove the click listener from the scan icon.
     */
    public View viewHotspotScan;

    @UiThread
    public SenderScanQrCodeActivityNew_ViewBinding(final SenderScanQrCodeActivityNew target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and
        // the message names the field.
        target.mQRCodeView = Utils.findRequiredViewAsType(source, R.id.zxv_qr_code, "field 'mQRCodeView'", QRCodeView.class);
        target.llSearchHotspot = Utils.findRequiredView(source, R.id.ll_search_hotspot, "field 'llSearchHotspot'");
        target.rcvScanWifi = Utils.findRequiredViewAsType(source, R.id.rcv_scan_wifi, "field 'rcvScanWifi'", RecyclerView.class);
        target.vsCameraPermission = Utils.findRequiredViewAsType(source, R.id.vs_camera_permission, "field 'vsCameraPermission'", ViewStub.class);
        // The scan icon is both a bound field and a click target, so one lookup serves both and is
        // then cast.
        view = Utils.findRequiredView(source, R.id.iv_hotspot_scan, "field 'ivHotspotScan' and method 'onClick'");
        target.ivHotspotScan = Utils.castView(view, R.id.iv_hotspot_scan, "field 'ivHotspotScan'", ImageView.class);
        viewHotspotScan = view;
        // The debouncing listener drops a second click that comes in quick succession before it
        // reaches onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvScanNoResult = Utils.findRequiredViewAsType(source, R.id.tv_scan_no_result, "field 'tvScanNoResult'", TextView.class);
        target.lavScanning = Utils.findRequiredViewAsType(source, R.id.lav_scanning, "field 'lavScanning'", LottieAnimationView.class);
        view = Utils.findRequiredView(source, R.id.tv_top_back, "method 'onClick'");
        viewTopBack = view;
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
        SenderScanQrCodeActivityNew target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the view fields bound here are cleared; the activity's other state is left alone.
        target.mQRCodeView = null;
        target.llSearchHotspot = null;
        target.rcvScanWifi = null;
        target.vsCameraPermission = null;
        target.ivHotspotScan = null;
        target.tvScanNoResult = null;
        target.lavScanning = null;

        // Removing the listeners ends the views' references to the activity.
        viewHotspotScan.setOnClickListener(null);
        viewHotspotScan = null;
        viewTopBack.setOnClickListener(null);
        viewTopBack = null;
    }
}

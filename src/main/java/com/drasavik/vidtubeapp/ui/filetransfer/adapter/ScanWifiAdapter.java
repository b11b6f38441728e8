/*
 * Shows Wi-Fi P2P devices as rows whose root view is a TextView holding the device name. It also
 * offers a name-prefix test for hotspot-style devices.
 */
package com.drasavik.vidtubeapp.ui.filetransfer.adapter;

import android.net.wifi.p2p.WifiP2pDevice;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.ui.BaseCommonAdapter;
import com.drasavik.vidtubeapp.ui.BaseViewHolderEx;

public class ScanWifiAdapter extends BaseCommonAdapter<WifiP2pDevice> {

    public ScanWifiAdapter() {
        super(R.layout.item_scan_wifi);
    }

    /**
     * Null or empty names are never hotspots; otherwise the match is case-sensitive, so
     * "DIRECT-ab" matches but "direct-ab" does not.
     */
    public static boolean isHotspot(String deviceName) {
        return !TextUtils.isEmpty(deviceName) &&
                (deviceName.startsWith("AndroidShare") || deviceName.startsWith("DIRECT-"));
    }

    @Override
    public void convert(@NonNull BaseViewHolderEx holder, WifiP2pDevice item) {
        // The item layout's root must be a TextView, or this cast throws ClassCastException.
        TextView tvDeviceName = (TextView) holder.itemView();
        tvDeviceName.setText(item.deviceName);
    }
}

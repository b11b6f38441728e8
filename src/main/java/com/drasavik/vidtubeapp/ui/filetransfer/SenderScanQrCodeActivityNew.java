/*
 * Lets the sender pick a receiving device over Wi-Fi P2P, either by decoding the receiver's QR
 * code or by tapping a discovered peer, then connects to it and opens SendFileListActivity.
 * onCreate builds the peer list and starts discovery. Results come back through connectListener,
 * which fills the list and, when a scanned HotspotQrCodeBean is held in hotspotInfo, matches it to
 * a peer by name and primary device type. The fields searching, hotspotInfo and connectDialog are
 * shared state that decide whether a match or connect may run now. onSuccess sets hotspotConnected
 * so onDestroy skips clearAll, and onDisconnected drops the bean and resumes QR decoding.
 */
package com.drasavik.vidtubeapp.ui.filetransfer;

import android.Manifest;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.imageload.ImageLoader;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.activity.BaseActivity;
import com.drasavik.vidtubeapp.ui.dialog.CameraPermissionDialog;
import com.drasavik.vidtubeapp.ui.dialog.HotspotConnectDialog;
import com.drasavik.vidtubeapp.ui.filetransfer.adapter.ScanWifiAdapter;
import com.drasavik.vidtubeapp.ui.filetransfer.bean.HotspotQrCodeBean;
import com.drasavik.vidtubeapp.util.DensityUtils;
import com.drasavik.vidtubeapp.util.PermissionUtils;
import com.drasavik.vidtubeapp.util.ToastUtils;

import java.util.Collection;
import java.util.List;

import stats.AppEvents;

import app.transfer.p2p.FileTransferManager;

public class SenderScanQrCodeActivityNew extends BaseActivity implements QRCodeView.Delegate {

    @BindView(R.id.zxv_qr_code)
    QRCodeView mQRCodeView;
    @BindView(R.id.ll_search_hotspot)
    View llSearchHotspot;
    @BindView(R.id.rcv_scan_wifi)
    RecyclerView rcvScanWifi;
    @BindView(R.id.vs_camera_permission)
    ViewStub vsCameraPermission;
    @BindView(R.id.iv_hotspot_scan)
    ImageView ivHotspotScan;
    @BindView(R.id.tv_scan_no_result)
    TextView tvScanNoResult;
    @BindView(R.id.lav_scanning)
    LottieAnimationView lavScanning;
    /**
     * Lists the WifiP2pDevice peers delivered to onPeersAvailable; a tap builds hotspotInfo
     * straight from the tapped device.
     */
    public ScanWifiAdapter wifiAdapter;
    /**
     * True from startScan until onPeersAvailable or the 10000 ms timer clears it; while it is
     * true, findHotspotDevice returns without matching.
     */
    public boolean searching;
    /**
     * Set only in onSuccess; when it is true, onDestroy leaves FileTransferManager uncleared.
     */
    public boolean hotspotConnected;
    /**
     * The receiver to connect to, parsed from QR JSON or built from a tapped peer; onDisconnected
     * resets it to null, which stops the timer and onPeersAvailable from retrying a match.
     */
    public HotspotQrCodeBean hotspotInfo;
    public HotspotConnectDialog connectDialog;
    /**
     * Inflated from vsCameraPermission the first time onResume finds no camera permission and null
     * before that, so each use checks for null.
     */
    public View cameraPermissionView;
    /**
     * Limits the automatic camera request in onResume to once per activity instance; later
     * requests come only from the tv_open_now button.
     */
    public boolean permissionRequested;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_file_transfer_sender;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        // setCornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so 8 dp on the first four values rounds only the top two corners.
        final int corner = DensityUtils.dpToPx(this, 8.0F);
        final float[] radii = new float[]{corner, corner, corner, corner, 0, 0, 0, 0};
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(radii);
        drawable.setColor(Color.WHITE);
        llSearchHotspot.setBackground(drawable);
        mQRCodeView.setDelegate(this);
        wifiAdapter = new ScanWifiAdapter();
        rcvScanWifi.setLayoutManager(new LinearLayoutManager(this));
        rcvScanWifi.setAdapter(wifiAdapter);
        wifiAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // A tapped device needs no name and type match, so its address and name go into a
                // fresh bean and the connect starts at once.
                WifiP2pDevice device = wifiAdapter.getItem(position);
                hotspotInfo = new HotspotQrCodeBean(null, null);
                hotspotInfo.setDeviceAddress(device.deviceAddress);
                hotspotInfo.setDeviceName(device.deviceName);
                connectHotspot();
            }
        });
        // init runs before startScan so the manager is set up when discoverPeers is called.
        FileTransferManager.getInstance().init();
        startScan();
    }

    @Override
    public void onStop() {
        // The camera is stopped on every stop and restarted in onResume.
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, the null checks in onScanQRCodeSuccess and findHotspotDevice skip
        // onDisconnected; the listener already handed to discoverPeers is not changed by this
        // assignment.
        connectListener = null;
        mQRCodeView.onDestroy();
        if (!hotspotConnected) {
            FileTransferManager.getInstance().clearAll();
        }
    }


    @Override
    public void onScanQRCodeSuccess(String result) {
        // A 200 ms vibration confirms a decode before the JSON is parsed.
        vibrateDevice();
        try {
            final Gson gson = new Gson();
            hotspotInfo = gson.fromJson(result, HotspotQrCodeBean.class);
            // If discovery is running or peers are already listed, matching happens now; while
            // searching, findHotspotDevice returns early and onPeersAvailable retries it.
            // Otherwise discovery starts, and onPeersAvailable does the match because hotspotInfo
            // is set.
            if (searching || !wifiAdapter.getData().isEmpty()) {
                findHotspotDevice();
            } else {
                mQRCodeView.stopSpot();
                startScan();
            }
        } catch (Exception e) {
            // Any parse failure is reported through onDisconnected, which clears hotspotInfo,
            // resumes decoding and shows the failure toast.
            if (connectListener != null) {
                connectListener.onDisconnected();
            }
        }
    }

    /**
     * Walks the current peer list and stops at the first device whose name and primary device type
     * both equal the bean's; TextUtils.equals treats two nulls as equal. With three peers where
     * the second matches, its deviceAddress is copied into hotspotInfo and connectHotspot runs. If
     * none matches, onDisconnected reports the failure and the scanner starts decoding again.
     */
    public final void findHotspotDevice() {
        // QR decoding is paused so the same code is not decoded again during matching;
        // onDisconnected restarts it.
        mQRCodeView.stopSpot();
        // Returns while discovery is still running or while a connect is already under way.
        if (searching || connectDialog != null) {
            return;
        }
        final List<WifiP2pDevice> dataList = wifiAdapter.getData();
        for (WifiP2pDevice device : dataList) {
            if (TextUtils.equals(hotspotInfo.getDeviceName(), device.deviceName)
                    && TextUtils.equals(hotspotInfo.getPrimaryDeviceType(), device.primaryDeviceType)) {
                hotspotInfo.setDeviceAddress(device.deviceAddress);
                connectHotspot();
                return;
            }
        }
        if (connectListener != null) {
            connectListener.onDisconnected();
        }
    }

    /**
     * The dialog is created and stored before connectToHotspot is called, so a second call made
     * during the connect returns at the check above.
     */
    public final void connectHotspot() {
        // A non-null dialog marks a connect in progress. Only onSuccess and onDisconnected clear
        // it, so repeated taps or scans start just one connect.
        if (connectDialog != null) {
            return;
        }

        connectDialog = HotspotConnectDialog.newInstance(hotspotInfo.getDeviceName(), hotspotInfo.getDeviceAvatarKey());
        connectDialog.show(this);
        FileTransferManager.getInstance().connectToHotspot(hotspotInfo);
    }

    /**
     * true shows the iv_hotspot_scan retry icon and the no-result text and hides the scanning
     * animation; false does the reverse.
     */
    public final void updateEmptyState(boolean isEmpty) {
        if (isEmpty) {
            ivHotspotScan.setVisibility(View.VISIBLE);
            tvScanNoResult.setVisibility(View.VISIBLE);
            lavScanning.setVisibility(View.GONE);
        } else {
            ivHotspotScan.setVisibility(View.GONE);
            tvScanNoResult.setVisibility(View.GONE);
            lavScanning.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.iv_hotspot_scan, R.id.tv_top_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_hotspot_scan:
                // The scan icon is the retry control and starts a new discovery with a fresh
                // timer.
                startScan();
                break;
            case R.id.tv_top_back:
                finish();
                break;
        }
    }

    /**
     * searching is set before discoverPeers so a QR code decoded during discovery waits for the
     * peer list instead of matching a stale one.
     */
    public final void startScan() {
        searching = true;
        updateEmptyState(false);
        FileTransferManager.getInstance().discoverPeers(connectListener);
        // Drops every pending callback and message on handler, so repeated scans keep only the
        // newest 10000 ms timer.
        handler.removeCallbacksAndMessages(null);
        // After 10000 ms the empty state is shown only if no peer has arrived.
        // If discovery has not reported by then, the search ends and a scanned bean is matched.
        handler.postDelayed(() -> {
            updateEmptyState(wifiAdapter.getData().isEmpty());
            if (searching) {
                searching = false;
                if (hotspotInfo != null) {
                    findHotspotDevice();
                }
            }
        }, 10000);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    /**
     * Vibrates for 200 ms; it casts the VIBRATOR_SERVICE system service.
     */
    public final void vibrateDevice() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 120 is the one both camera requests in onResume use, so only their results
        // are handled here.
        if (requestCode == 120) {
            if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                if (cameraPermissionView != null) {
                    cameraPermissionView.setVisibility(View.GONE);
                }
                mQRCodeView.setVisibility(View.VISIBLE);
                mQRCodeView.startCamera();
                mQRCodeView.startSpotAndShowRect();
            } else {
                // On denial the camera stays off and the permission dialog is shown.
                new CameraPermissionDialog().show(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With camera permission, every resume restarts the camera and QR decoding that onStop
        // turned off.
        if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            if (cameraPermissionView != null) {
                cameraPermissionView.setVisibility(View.GONE);
            }
            mQRCodeView.setVisibility(View.VISIBLE);
            mQRCodeView.startCamera();
            mQRCodeView.startSpotAndShowRect();
        } else {
            // A ViewStub can be inflated only once, so the inflated view is kept and reused on
            // later resumes.
            if (cameraPermissionView == null) {
                cameraPermissionView = vsCameraPermission.inflate();
                cameraPermissionView.findViewById(R.id.tv_open_now).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PermissionUtils.requestPermissionsArray(SenderScanQrCodeActivityNew.this,
                                new String[]{Manifest.permission.CAMERA}, 120);
                    }
                });
            }
            if (!permissionRequested) {
                permissionRequested = true;
                PermissionUtils.requestPermissionsArray(this,
                        new String[]{Manifest.permission.CAMERA}, 120);
            }
        }
        AppEvents.logPageVisit("scan");
    }

    /**
     * Passed to discoverPeers in startScan, and called directly by this activity on parse and
     * match failures.
     */
    public FileTransferManager.P2pEventListener connectListener = new FileTransferManager.P2pEventListener() {
        @Override
        public void onPeersAvailable(Collection<WifiP2pDevice> deviceList) {

            wifiAdapter.setList(deviceList);
            updateEmptyState(wifiAdapter.getData().isEmpty());
            // searching must be false before findHotspotDevice runs, or it would return early and
            // a pending bean would not be matched.
            searching = false;
            if (hotspotInfo != null) {
                findHotspotDevice();
            }
        }

        @Override
        public void onSuccess() {
            // Once the activity is destroyed, the callback does nothing.
            if (ImageLoader.isContextDestroyed(SenderScanQrCodeActivityNew.this)) {
                return;
            }
            if (connectDialog != null) {
                connectDialog.dismiss();
                connectDialog = null;
            }
            hotspotConnected = true;
            // hotspotInfo still holds the matched receiver here; its device name is passed to
            // SendFileListActivity.
            SendFileListActivity.launch(SenderScanQrCodeActivityNew.this, hotspotInfo.getDeviceName());
        }

        @Override
        public void onDisconnected() {
            if (ImageLoader.isContextDestroyed(SenderScanQrCodeActivityNew.this)) {
                return;
            }
            if (connectDialog != null) {
                connectDialog.dismiss();
                connectDialog = null;
            }
            // Clearing the bean makes the next QR decode start a new match; startSpot undoes the
            // stopSpot made in findHotspotDevice.
            hotspotInfo = null;
            mQRCodeView.startSpot();
            ToastUtils.showToast("connect hotspot failed");
        }
    };
}

/*
 * Shows a checklist of what a Wi-Fi file transfer needs (location services, both location
 * permissions, NEARBY_WIFI_DEVICES on API 33+, and Wi-Fi on), listing only the items missing when
 * the screen opens. Tapping a row's open button marks that row as loading and launches the
 * matching permission dialog or settings screen. Results come back through onActivityResult,
 * onRequestPermissionsResult and two broadcast receivers, and all of them go through
 * updatePermissionState, which sets the row's opened flag and enables next only when every listed
 * row is opened. Next leads to the sender or receiver step. Leaving without pressing it clears
 * that side's transfer state in onDestroy.
 */
package com.drasavik.vidtubeapp.ui.filetransfer;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.activity.BaseActivity;
import com.drasavik.vidtubeapp.ui.filetransfer.adapter.TransferPermissionAdapter;
import com.drasavik.vidtubeapp.ui.filetransfer.bean.PermissionInfoBean;
import com.drasavik.vidtubeapp.ui.filetransfer.broadcast.WifiBroadcastReceiver;
import com.drasavik.vidtubeapp.ui.widget.TitleBar;
import com.drasavik.vidtubeapp.util.ActivityNavigator;
import com.drasavik.vidtubeapp.util.DensityUtils;
import com.drasavik.vidtubeapp.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import app.device.DeviceCompat;

import manager.P2pTransferManager;

import app.transfer.p2p.FileTransferManager;

import stats.AppEvents;

import wifi.LocationUtils;
import wifi.WifiUtils;

public class FileTransferPermissionActivity extends BaseActivity {
    /**
     * Each request code ties a launched screen to its branch in onActivityResult or
     * onRequestPermissionsResult. requestCodeAllFiles is the code passed when opening location
     * settings, and requestCodeBatteryOptimization the code passed when opening Wi-Fi settings.
     */
    public final int requestCodeAllFiles = 10;
    public final int requestCodeLocation = 11;
    public final int requestCodeNearbyWifi = 12;
    public final int requestCodeBatteryOptimization = 13;
    public final int requestCodeWriteSettings = 14;
    @BindView(R.id.rcv_permission)
    RecyclerView rcvPermission;
    @BindView(R.id.tv_next)
    View tvNext;
    @BindColor(R.color.color_ffbb3b)
    int color_ffbb3b;
    @BindColor(R.color.color_30_ffbb3b)
    int color_30_ffbb3b;

    /**
     * Both entries must be granted for the location row to count as done. They are requested
     * together in one dialog under requestCodeLocation.
     */
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Every read of this array sits behind an API 33 check, since the permission is only defined
     * from that release.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public static final String[] NEARBY_WIFI_PERMISSIONS = {
            Manifest.permission.NEARBY_WIFI_DEVICES,
    };

    public TransferPermissionAdapter adapter;
    /**
     * Set only by the next button. onDestroy reads it to decide whether the transfer state is kept
     * for the following screen or cleared.
     */
    public boolean nextClicked;
    /**
     * true 发送端；
     * false 接收端
     */
    public boolean isSender;
    /**
     * Maps Wi-Fi on/off to permission style 4, the Wi-Fi switch row. The scan and connection
     * callbacks are empty because this screen only tracks whether Wi-Fi is enabled.
     */
    public WifiBroadcastReceiver wifiReceiver = new WifiBroadcastReceiver() {
        @Override
        public void onWifiDisabled() {
            updatePermissionState(4, false);
        }

        @Override
        public void onWifiEnabled() {
            updatePermissionState(4, true);
        }

        @Override
        public void onScanResultsAvailable(@Nullable List<ScanResult> scanResults) {
        }

        @Override
        public void onConnected(String ssid) {
        }

        @Override
        public void onDisconnected() {
        }
    };
    /**
     * Assigned in registerLocationReceiver and null before that, which is why
     * unregisterLocationReceiver checks it.
     */
    public BroadcastReceiver locationReceiver;

    /**
     * The role travels in the bundle under the key isSender. onCreate reads it back with false,
     * meaning receiver, as the default.
     */
    public static void start(Context context, boolean isSender) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSender", isSender);
        ActivityNavigator.startActivityWithBundle(context, FileTransferPermissionActivity.class, bundle);
    }

    /**
     * Needs location services on (checked only on API 23+), both location permissions,
     * NEARBY_WIFI_DEVICES on API 33+, and Wi-Fi enabled: the rows initPermissionList lists.
     */
    public static boolean hasAllPermissions(Activity activity, boolean ignoreBattery) {
        boolean allLocation = (Build.VERSION.SDK_INT < 23 || LocationUtils.isLocationEnabled()) &&
                PermissionUtils.hasPermission(activity, LOCATION_PERMISSIONS[0]) &&
                PermissionUtils.hasPermission(activity, LOCATION_PERMISSIONS[1]);
        boolean nearbyWifi = !DeviceCompat.isTiramisuOrLater() ||
                PermissionUtils.hasAllPermissions(activity, NEARBY_WIFI_PERMISSIONS);
        boolean wifiOpened = WifiUtils.isWifiEnabled();

        return allLocation && nearbyWifi && wifiOpened;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_file_transfer_permission;
    }

    @Override
    public void initViews() {
        titleBar.setTvLeftTitle(R.string.transfer_preparations);
        titleBar.setLeftBtnDrawable(R.drawable.icon_back_white);
        titleBar.setOnBtnClickListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onRightBtnClick(int rightBtnIndex) {

            }

            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Lines after this use tvNext and the bound colour fields, so view binding has to be
        // complete once super.onCreate returns.
        super.onCreate(savedInstanceState);

        // The next button starts disabled with the faded tint. updatePermissionState later casts
        // this background back to GradientDrawable to recolour it, so it must stay a
        // GradientDrawable.
        GradientDrawable tvNextBg = new GradientDrawable();
        tvNextBg.setColor(color_30_ffbb3b);
        tvNextBg.setCornerRadius(DensityUtils.dpToPx(AppThread.getMainContext(), 30.0F));
        tvNext.setBackground(tvNextBg);
        tvNext.setEnabled(false);

        isSender = getIntent().getBooleanExtra("isSender", false);
        adapter = new TransferPermissionAdapter();
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.tv_permission_title) {
                    // getViewByPosition works in RecyclerView layout positions, which count header
                    // rows, so the data position is shifted. For example, with one header, data
                    // item 0 sits at layout position 1.
                    int viewPosition = position + adapter.getHeaderLayoutCount();
                    TextView tvTitle = (TextView) adapter.getViewByPosition(viewPosition, R.id.tv_permission_title);
                    TextView tvDesc = (TextView) adapter.getViewByPosition(viewPosition, R.id.tv_permission_desc);
                    // Either view can be null when the row is not currently laid out, and then the
                    // tap does nothing.
                    if (tvDesc != null && tvTitle != null) {
                        // The title tap toggles the description, swapping the end icon between
                        // collapse and expand to match.
                        if (tvDesc.getVisibility() != View.VISIBLE) {
                            tvDesc.setVisibility(View.VISIBLE);
                            tvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_collapse, 0);
                        } else {
                            tvDesc.setVisibility(View.GONE);
                            tvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_expand, 0);
                        }
                    }
                } else if (view.getId() == R.id.tv_open) {
                    TransferPermissionAdapter permissionAdapter = FileTransferPermissionActivity.this.adapter;
                    // Loading is keyed by permission style, not by position, so
                    // updatePermissionState can later clear it knowing only the style.
                    int permissionStyle = permissionAdapter.getItem(position).getPermissionStyle();
                    permissionAdapter.setLoading(permissionStyle, true);
                    permissionAdapter.notifyItemChanged(position);

                    // 1 定位开关，2 定位权限，3 附近 WiFi 设备权限，4 WiFi 开关，6 修改系统设置
                    switch (permissionStyle) {
                        case 1:
                            LocationUtils.openLocationSettings(FileTransferPermissionActivity.this, requestCodeAllFiles);
                            break;
                        case 2:
                            PermissionUtils.requestPermissionsArray(FileTransferPermissionActivity.this, LOCATION_PERMISSIONS, requestCodeLocation);
                            break;
                        case 3:
                            // On older releases initPermissionList never adds row 3, and this
                            // guard keeps the API 33 permission from being requested there.
                            if (DeviceCompat.isTiramisuOrLater()) {
                                PermissionUtils.requestPermissionsArray(FileTransferPermissionActivity.this, NEARBY_WIFI_PERMISSIONS, requestCodeNearbyWifi);
                            }
                            break;
                        case 4:
                            WifiUtils.openWifiSettings(FileTransferPermissionActivity.this, requestCodeBatteryOptimization);
                            break;
                        case 6:
                            // When DeviceCompat.isPreMarshmallow() is true, WRITE_SETTINGS goes
                            // through the permission dialog. Otherwise the system write-settings
                            // screen opens, and onActivityResult checks the outcome with
                            // Settings.System.canWrite.
                            if (DeviceCompat.isPreMarshmallow()) {
                                PermissionUtils.requestPermissionsArray(FileTransferPermissionActivity.this, new String[]{Manifest.permission.WRITE_SETTINGS}, requestCodeWriteSettings);
                            } else {
                                ActivityNavigator.openWriteSettings(FileTransferPermissionActivity.this, requestCodeWriteSettings);
                            }
                            break;
                    }
                }
            }
        });
        rcvPermission.setLayoutManager(new LinearLayoutManager(this));
        rcvPermission.setAdapter(adapter);

        // The list is built once here. Later changes arrive through the receivers registered next,
        // which are unregistered in onDestroy.
        initPermissionList();
        registerWifiReceiver();
        registerLocationReceiver();
    }

    /**
     * Rebuilds the list from scratch with one row per unmet prerequisite, in style order 1 to 4.
     * Each style appears at most once, which is what updatePermissionState's search by style
     * relies on. For example, on API 33 with location on, permissions granted, nearby permission
     * missing and Wi-Fi off, the list is rows 3 and 4.
     */
    public final void initPermissionList() {
        List<PermissionInfoBean> permissionList = new ArrayList<>(4);
        // The location-services row is only considered from API 23, matching the condition in
        // hasAllPermissions.
        if (Build.VERSION.SDK_INT >= 23 && !LocationUtils.isLocationEnabled()) {
            permissionList.add(PermissionUtils.getPermissionInfo(1));
        }
        // A missing coarse or fine permission adds the same single row 2, not one row per
        // permission.
        if (!PermissionUtils.hasPermission(this, LOCATION_PERMISSIONS[0]) ||
                !PermissionUtils.hasPermission(this, LOCATION_PERMISSIONS[1])) {
            permissionList.add(PermissionUtils.getPermissionInfo(2));
        }
        if (DeviceCompat.isTiramisuOrLater() &&
                !PermissionUtils.hasAllPermissions(this, NEARBY_WIFI_PERMISSIONS)) {
            permissionList.add(PermissionUtils.getPermissionInfo(3));
        }
        if (!WifiUtils.isWifiEnabled()) {
            permissionList.add(PermissionUtils.getPermissionInfo(4));
        }
        adapter.setList(permissionList);
    }

    public final void updatePermissionState(int permissionStyle, boolean isOpened) {
        // Loading is cleared even when no listed row has this style, as with style 6, which
        // initPermissionList never adds.
        adapter.setLoading(permissionStyle, false);

        int size = adapter.getData().size();
        boolean dataExists = false;
        PermissionInfoBean permissionInfoBean;
        // Stops at the first row with a matching style, which is enough because each style is
        // listed once.
        for (int i = 0; i < size; i++) {
            permissionInfoBean = adapter.getItem(i);
            if (permissionInfoBean.getPermissionStyle() == permissionStyle) {
                dataExists = true;
                permissionInfoBean.setOpened(isOpened);
                adapter.notifyItemChanged(i);
                break;
            }
        }

        // Relies on onCreate having installed a GradientDrawable as the background.
        GradientDrawable tvNextBg = (GradientDrawable) tvNext.getBackground();
        if (isOpened) {
            // Next is enabled only if every listed row reports opened. With rows 2 and 4 listed
            // and only 2 opened, the loop breaks on row 4 with false and next stays disabled. An
            // empty list leaves the flag true and enables next.
            boolean currentOpenedState = true;
            for (PermissionInfoBean bean : adapter.getData()) {
                currentOpenedState = bean.isOpened();
                if (!currentOpenedState) {
                    break;
                }
            }

            if (currentOpenedState) {
                tvNext.setEnabled(true);
                tvNextBg.setColor(color_ffbb3b);
            } else {
                tvNext.setEnabled(false);
                tvNextBg.setColor(color_30_ffbb3b);
            }
        } else {
            // A prerequisite lost after the list was built, such as Wi-Fi turned off while this
            // screen is open, gets its row appended, so the list can grow beyond what
            // initPermissionList produced. Any failure disables next, whether or not the row was
            // already there.
            if (!dataExists) {
                adapter.addData(PermissionUtils.getPermissionInfo(permissionStyle));
            }

            tvNext.setEnabled(false);
            tvNextBg.setColor(color_30_ffbb3b);
        }
    }

    /**
     * Fires on any location provider change and re-reads the real location setting, so row 1
     * updates even without going through the settings screen.
     */
    public final void registerLocationReceiver() {
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updatePermissionState(1, LocationUtils.isLocationEnabled());
            }
        };
        // ContextCompat.registerReceiver takes an explicit export flag, and this receiver is
        // registered as exported. The Wi-Fi receiver below is registered the same way.
        ContextCompat.registerReceiver(this, locationReceiver, wifiFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    public final void registerWifiReceiver() {
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Scan-result and network-state broadcasts also reach wifiReceiver, but its callbacks for
        // those are empty. Only Wi-Fi on/off changes the list.
        wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        ContextCompat.registerReceiver(this, wifiReceiver, wifiFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    public final void unregisterLocationReceiver() {
        if (locationReceiver != null) {
            unregisterReceiver(locationReceiver);
        }
    }

    public final void unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
    }

    /**
     * The result code is ignored. Each branch re-reads the live state and reports only a
     * prerequisite that is now met, and a still-missing one is left unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case requestCodeAllFiles: {
                if (LocationUtils.isLocationEnabled()) {
                    updatePermissionState(1, true);
                }
                break;
            }
            case requestCodeLocation: {
                // Also reached when the user returns from the app settings screen that
                // onRequestPermissionsResult opens after a denial, since it reuses
                // requestCodeLocation.
                if (PermissionUtils.hasAllPermissions(this, LOCATION_PERMISSIONS)) {
                    updatePermissionState(2, true);
                }
                break;
            }
            case requestCodeNearbyWifi: {
                if (DeviceCompat.isTiramisuOrLater() &&
                        PermissionUtils.hasAllPermissions(this, NEARBY_WIFI_PERMISSIONS)) {
                    updatePermissionState(3, true);
                }
                break;
            }
            case requestCodeBatteryOptimization: {
                if (WifiUtils.isWifiEnabled()) {
                    updatePermissionState(4, true);
                }
                break;
            }
            case requestCodeWriteSettings: {
                // Settings.System.canWrite exists only from API 23, hence the version check before
                // calling it.
                if (Build.VERSION.SDK_INT >= 23 && Settings.System.canWrite(this)) {
                    updatePermissionState(6, true);
                }
                break;
            }
        }
    }

    /**
     * On a denial for location or nearby Wi-Fi, the app settings screen opens under the same
     * request code, so the outcome is checked again in onActivityResult when the user returns.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allPermissionsGranted;
        switch (requestCode) {
            case requestCodeLocation:
                // Checks the current grant state of the requested permissions instead of reading
                // grantResults.
                allPermissionsGranted = PermissionUtils.hasAllPermissions(this, permissions);
                if (allPermissionsGranted) {
                    updatePermissionState(2, true);
                } else {
                    PermissionUtils.openAppSettings(this, requestCodeLocation);
                }
                break;
            case requestCodeNearbyWifi:
                allPermissionsGranted = PermissionUtils.hasAllPermissions(this, permissions);
                if (allPermissionsGranted) {
                    updatePermissionState(3, true);
                } else {
                    PermissionUtils.openAppSettings(this, requestCodeNearbyWifi);
                }
                break;
            case requestCodeWriteSettings:
                // Write-settings has no settings-screen fallback here, so a denial leaves the row
                // unchanged.
                if (PermissionUtils.hasAllPermissions(this, permissions)) {
                    updatePermissionState(6, true);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEvents.logPageVisit("preparations");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterWifiReceiver();
        unregisterLocationReceiver();
        // Nulled after unregistering so a repeated unregisterWifiReceiver call is skipped.
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        wifiReceiver = null;

        // Without next having been pressed, the flow was abandoned, so the sender's file transfer
        // state or the receiver's P2P state is reset. After next, the state is kept for the
        // following screen.
        if (!nextClicked) {
            if (isSender) {
                FileTransferManager.getInstance().clearAll();
            } else {
                P2pTransferManager.getInstance().reset();
            }
        }
    }

    @OnClick(R.id.tv_next)
    public void onClick(View view) {
        // Set before navigating, since this activity stays alive and onDestroy checks the flag
        // whenever it later runs.
        nextClicked = true;

        if (isSender) {
            ActivityNavigator.startActivity(this, SenderScanQrCodeActivityNew.class);
        } else {
            ActivityNavigator.startActivity(this, ReceiverHotspotActivityNew.class);
        }
        AppEvents.logEvent("transfer_preparations_click");
    }
}

/*
 * Tests each file transfer job end to end, starting from the Transfer tab, with TransferApp
 * driving the app's screens and OtherPhone faking the Wi-Fi Direct broadcasts and playing the
 * remote phone over loopback sockets. The two shadows in @Config are needed for peer discovery to
 * return OtherPhone's peer list and for Wi-Fi to report P2P support. Each test gets a fresh app
 * with three random media files from setUp, and tearDown stops the app's servers and groups so the
 * next test can bind the same ports. The four tests cover the preparation checklist, the app as
 * receiver, the app as sender, and two app screens in one process transferring to each other.
 */
package com.drasavik.vidtubeapp.ui.filetransfer;

import static com.drasavik.vidtubeapp.ui.filetransfer.TransferApp.activity;
import static com.drasavik.vidtubeapp.ui.filetransfer.TransferApp.nextStarted;
import static com.drasavik.vidtubeapp.ui.filetransfer.TransferApp.openTransferTab;
import static com.drasavik.vidtubeapp.ui.filetransfer.TransferApp.row;
import static com.drasavik.vidtubeapp.ui.filetransfer.TransferApp.rows;
import static com.drasavik.vidtubeapp.ui.filetransfer.TransferApp.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.ui.dialog.HotspotConnectDialog;
import com.drasavik.vidtubeapp.ui.filetransfer.adapter.TransferListAdapter;
import com.drasavik.vidtubeapp.ui.filetransfer.adapter.TransferPermissionAdapter;
import com.drasavik.vidtubeapp.ui.filetransfer.bean.FileTransferBean;
import com.drasavik.vidtubeapp.ui.filetransfer.bean.HotspotQrCodeBean;
import com.drasavik.vidtubeapp.ui.filetransfer.bean.PermissionInfoBean;
import com.drasavik.vidtubeapp.ui.filetransfer.p2p.TransInfoObject;
import com.drasavik.vidtubeapp.util.AppUtils;
import com.drasavik.vidtubeapp.util.AvatarHelper;
import com.drasavik.vidtubeapp.util.StoragePaths;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.library.cache.LocalMediaCache;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import testutil.Wait;
import wifi.WifiUtils;

/** The transfer jobs, each from the Transfer tab, with the test playing the other phone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OtherPhone.P2pShadow.class, OtherPhone.WifiShadow.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransferJobsTest {
    // Holds the media files the app's store lists for this test; JUnit deletes it after each test.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    // Runs before every test, so each one starts with the same two videos and one song.
    @Before
    public void setUp() throws Exception {
        app = TransferApp.start(folder.getRoot());
    }

    // Without this, sockets and server threads left on 8001 and 8081 would make the next test's
    // listen or dial fail.
    @After
    public void tearDown() {
        TransferApp.end();
    }

    @Test
    public void preparationListsWhatIsMissingAndGoesOnOnceAllIsMet() {
        // No deviceReady call here, so no permission is granted either; all four requirements
        // start unmet.
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(false);
        WifiUtils.wifiManager.setWifiEnabled(false);
        View tab = openTransferTab();
        // With requirements missing, Receive leads to the preparation screen instead of the
        // hotspot screen.
        tab.findViewById(R.id.fl_receive).performClick();
        FileTransferPermissionActivity prep = started(activity(tab), FileTransferPermissionActivity.class);
        RecyclerView rows = prep.findViewById(R.id.rcv_permission);
        TransferPermissionAdapter adapter = (TransferPermissionAdapter) rows.getAdapter();
        List<Integer> styles = new ArrayList<>();
        for (PermissionInfoBean bean : adapter.getData()) {
            styles.add(bean.getPermissionStyle());
        }
        // Styles 1 to 4 are the rows the steps below open in order: location, location permission,
        // nearby Wi-Fi devices, Wi-Fi.
        assertEquals(List.of(1, 2, 3, 4), styles);
        View next = prep.findViewById(R.id.tv_next);
        assertFalse(next.isEnabled());

        // location: the settings screen, where the user turns it on
        row(rows, 0).findViewById(R.id.tv_open).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(prep).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        shadowOf(location).setLocationEnabled(true);
        // RESULT_CANCELED is returned on purpose: the row only counts as met through the state the
        // app reads back (location now enabled), as the final loop checks.
        shadowOf(prep).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

        // location permission: the user first denies it, is sent to the app's settings, grants it there
        row(rows, 1).findViewById(R.id.tv_open).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(prep).getLastRequestedPermission();
        // Denying both location permissions makes the app start its app-details settings screen
        // instead of asking again.
        prep.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        settings = shadowOf(prep).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The denial must leave the row unmet until the user grants the permission in settings.
        assertFalse(adapter.getItem(1).isOpened());
        shadowOf(app).grantPermissions(request.requestedPermissions);
        shadowOf(prep).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

        // nearby Wi-Fi devices (API 33+)
        row(rows, 2).findViewById(R.id.tv_open).performClick();
        request = shadowOf(prep).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.NEARBY_WIFI_DEVICES}, request.requestedPermissions);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        prep.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Three of the four rows are met, so Next stays disabled until Wi-Fi is on.
        assertFalse(next.isEnabled());

        // Wi-Fi: the system panel, then Android's broadcast once it is on
        row(rows, 3).findViewById(R.id.tv_open).performClick();
        assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(prep).getNextStartedActivityForResult().intent.getAction());
        WifiUtils.wifiManager.setWifiEnabled(true);
        // Enabling Wi-Fi alone changes nothing on screen; the row is updated by the
        // WIFI_STATE_CHANGED broadcast, which broadcast delivers and then idles the main looper
        // for.
        OtherPhone.broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));

        for (int i = 0; i < 4; i++) {
            assertTrue(adapter.getItem(i).isOpened());
            assertEquals(View.VISIBLE, row(rows, i).findViewById(R.id.iv_opened).getVisibility());
        }
        // Next enables only once every row shows its opened mark.
        assertTrue(next.isEnabled());
        next.performClick();
        // started fails unless the next activity asked for is the hotspot screen.
        started(prep, ReceiverHotspotActivityNew.class);
    }

    @Test
    public void receiverShowsItsQrAndSavesTheSendersFiles() throws Exception {
        // With everything granted, Receive goes straight to the hotspot screen, which
        // receiverReady requires.
        TransferApp.deviceReady(app);
        ReceiverHotspotActivityNew hotspot = TransferApp.receiverReady(openTransferTab());
        // The QR bitmap is decoded back to its JSON text, then parsed into the bean the sender
        // would get.
        HotspotQrCodeBean code = new Gson().fromJson(TransferApp.qrText(hotspot), HotspotQrCodeBean.class);
        assertEquals("DIRECT-rx-Receiver", ((TextView) hotspot.findViewById(R.id.tv_hotspot_name)).getText().toString());
        assertEquals("secret88", ((TextView) hotspot.findViewById(R.id.tv_hotspot_psw)).getText().toString());
        assertEquals("Receiver", ((TextView) hotspot.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals("DIRECT-rx-Receiver", code.getSsid());
        // This address appears only through the thisDevice broadcast that receiverReady sends.
        assertEquals("02:00:00:00:00:01", code.getDeviceAddress());
        assertEquals("10-0050F204-5", code.getPrimaryDeviceType());
        assertEquals(AvatarHelper.getAvatarLabel(), code.getDeviceAvatarKey());

        // the sender connects and lists two files
        byte[] first = TransferApp.randomBytes(200_000);
        byte[] second = TransferApp.randomBytes(70_000);
        FileTransferBean a = TransferApp.remoteVideo("beach", first);
        FileTransferBean b = TransferApp.remoteVideo("city", second);
        // dial retries for up to 10 s while the app's control server on 8001 is still binding;
        // closing the OtherPhone closes the control socket.
        try (OtherPhone sender = new OtherPhone(OtherPhone.dial(8001))) {
            // Command 1 with the item list makes the hotspot screen open the receive list with one
            // row per item.
            sender.send(OtherPhone.command(1, List.of(a, b)));
            ReceiveFileListActivity list = started(hotspot, ReceiveFileListActivity.class);
            RecyclerView rows = list.findViewById(R.id.rcv_file_list);
            TransferListAdapter adapter = rows(list);
            assertEquals(2, adapter.getData().size());

            // The app answers each file slot with a command 2 on the control socket before the
            // sender may connect to 8081.
            assertEquals(2, sender.read().getCmd());
            // The file is written in two parts, 120,000 then 80,000 of its 200,000 bytes, so
            // progress can be checked mid-transfer.
            try (Socket file = OtherPhone.startFile(8081, a)) {
                file.getOutputStream().write(first, 0, 120_000);
                Wait.until(() -> adapter.getData().get(0).getTransferSize() == 120_000, 10000);
                // The row shows received/total, here formatSize(120_000) + "/" +
                // formatSize(200_000).
                assertEquals(AppUtils.formatSize(120_000) + "/" + AppUtils.formatSize(200_000),
                        ((TextView) row(rows, 0).findViewById(R.id.tv_size_info)).getText().toString());
                file.getOutputStream().write(first, 120_000, 80_000);
                // endFile blocks until the app closes the file socket, which it does after it has
                // read all 200,000 bytes.
                OtherPhone.endFile(file);
            }
            assertEquals(2, sender.read().getCmd());
            // The second file, 70,000 bytes, goes in one piece: item, bytes, then wait for the app
            // to close.
            OtherPhone.sendFile(8081, b, second);
            // Only the last row is waited on, since the first has already finished.
            Wait.until(() -> adapter.getData().get(1).getStatus() == 3, 10000);

            byte[][] sent = {first, second};
            for (int i = 0; i < 2; i++) {
                FileTransferBean item = adapter.getData().get(i);
                assertEquals(3, item.getStatus());
                File saved = new File(item.getFilePath());
                // Canonical paths are compared so a relative or linked path to the same video
                // folder still matches.
                assertEquals(new File(StoragePaths.publicVideoDir).getCanonicalPath(), saved.getParentFile().getCanonicalPath());
                assertArrayEquals(sent[i], Files.readAllBytes(saved.toPath()));
                assertEquals(app.getString(R.string.transfer_result_complete),
                        ((TextView) row(rows, i).findViewById(R.id.tv_result)).getText().toString());
                assertEquals("Other Phone", ((TextView) row(rows, i).findViewById(R.id.tv_user_name)).getText().toString());
                // recorded in the library the video lists read
                assertNotNull(LocalMediaCache.getInstance().findVideoByPath(saved.getPath()));
            }
        }
    }

    @Test
    public void senderScansTheReceiversQrAndSendsTheFilesPickedOnTheTab() throws Exception {
        TransferApp.deviceReady(app);
        View tab = openTransferTab();
        // Rows are picked from the top, so picked holds the two videos in the order the app lists
        // them.
        List<MediaItem> picked = TransferApp.sendVideos(tab, 2);
        SenderScanQrCodeActivityNew scan = started(activity(tab), SenderScanQrCodeActivityNew.class);
        // The scanned text carries no address, so the app must take 02:00:00:00:00:01 from this
        // peer list, matching the Receiver and not the Printer entry.
        OtherPhone.peersFound(OtherPhone.device("Printer", "02:00:00:00:00:09", "3-0050F204-1"),
                OtherPhone.receiver());

        // The test listens before the scan because the app, as a group member, dials the owner at
        // loopback on 8001 and 8081 once the group forms.
        try (ServerSocket control = OtherPhone.listen(8001); ServerSocket files = OtherPhone.listen(8081)) {
            ((QRCodeView) scan.findViewById(R.id.zxv_qr_code)).deliverScanResult(TransferApp.receiverCode());
            ShadowLooper.idleMainLooper();
            assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
            HotspotConnectDialog connecting = (HotspotConnectDialog) scan.getSupportFragmentManager()
                    .findFragmentByTag("hotspot_connect");
            assertNotNull(connecting);
            assertEquals("Receiver", ((TextView) connecting.getDialog().findViewById(R.id.tv_your_device)).getText().toString());
            assertEquals("02:00:00:00:00:01", scan.hotspotInfo.getDeviceAddress());

            // Owner false: this phone joined the group whose owner address is loopback, where the
            // test's servers are listening.
            OtherPhone.groupFormed(false);
            try (OtherPhone receiver = new OtherPhone(OtherPhone.accept(control))) {
                // The app's first command is 1 and lists the two picked videos.
                TransInfoObject hello = receiver.read();
                assertEquals(1, hello.getCmd());
                assertEquals(2, hello.getItems().size());
                SendFileListActivity list = started(scan, SendFileListActivity.class);
                // Opening the send list dismisses and clears the connecting dialog.
                assertNull(scan.connectDialog);
                TransferListAdapter adapter = rows(list);
                assertEquals(2, adapter.getData().size());

                for (int i = 0; i < 2; i++) {
                    assertEquals(picked.get(i).getTitle(), hello.getItems().get(i).getTitle());
                    // Each command 2 asks the app for the next file; receiveFile then reads the
                    // item header and every byte up to end of stream.
                    receiver.send(OtherPhone.command(2, null));
                    Object[] got = OtherPhone.receiveFile(files);
                    assertEquals(hello.getItems().get(i), got[0]);
                    assertArrayEquals(Files.readAllBytes(new File(picked.get(i).getFilePath()).toPath()), (byte[]) got[1]);
                }
                // The sender's rows can finish after the bytes arrive here, so the last row's
                // status is waited on.
                Wait.until(() -> adapter.getData().get(1).getStatus() == 3, 10000);
                RecyclerView rows = list.findViewById(R.id.rcv_file_list);
                for (int i = 0; i < 2; i++) {
                    assertEquals(3, adapter.getData().get(i).getStatus());
                    assertEquals(app.getString(R.string.transfer_result_complete),
                            ((TextView) row(rows, i).findViewById(R.id.tv_result)).getText().toString());
                    // this phone's own rows carry its name
                    assertEquals(Build.MODEL, ((TextView) row(rows, i).findViewById(R.id.tv_user_name)).getText().toString());
                }
            }
        }
    }

    @Test
    public void twoPhonesTransferFilesByteForByte() throws Exception {
        TransferApp.deviceReady(app);
        // the receiving phone shows its code
        ReceiverHotspotActivityNew hotspot = TransferApp.receiverReady(openTransferTab());
        // Unlike receiverCode, this text is the receiver screen's own, address included.
        String code = TransferApp.qrText(hotspot);

        // the sending phone picks two videos and scans it
        View senderTab = openTransferTab();
        List<MediaItem> picked = TransferApp.sendVideos(senderTab, 2);
        SenderScanQrCodeActivityNew scan = started(activity(senderTab), SenderScanQrCodeActivityNew.class);
        OtherPhone.peersFound(OtherPhone.receiver());
        ((QRCodeView) scan.findViewById(R.id.zxv_qr_code)).deliverScanResult(code);
        // The sending side joins the group at the loopback owner, whose servers the receiver
        // screen started.
        OtherPhone.groupFormed(false);
        // each phone opens its list: the receiver on the sender's first command, the sender once it is sent
        Intent first = nextStarted(scan);
        Intent second = nextStarted(scan);
        // The order is decided by class name so each intent goes to the activity it names.
        boolean receiverFirst = first.getComponent().getClassName().equals(ReceiveFileListActivity.class.getName());
        SendFileListActivity sending = TransferApp.launch(SendFileListActivity.class, receiverFirst ? second : first).get();
        ReceiveFileListActivity receiving = TransferApp.launch(ReceiveFileListActivity.class, receiverFirst ? first : second).get();

        TransferListAdapter sent = rows(sending);
        TransferListAdapter received = rows(receiving);
        // Both sides are waited on together, allowing 15 s because the bytes travel through both
        // screens.
        Wait.until(() -> received.getData().size() == 2 && received.getData().get(1).getStatus() == 3
                && sent.getData().get(1).getStatus() == 3, 15000);
        for (int i = 0; i < 2; i++) {
            assertEquals(3, sent.getData().get(i).getStatus());
            // Rows are matched by index, since the receiver lists items in the order the sender
            // announced them.
            File saved = new File(received.getData().get(i).getFilePath());
            assertEquals(new File(StoragePaths.publicVideoDir).getCanonicalPath(), saved.getParentFile().getCanonicalPath());
            assertArrayEquals(Files.readAllBytes(new File(picked.get(i).getFilePath()).toPath()),
                    Files.readAllBytes(saved.toPath()));
        }
    }
}

/*
 * Drives the file-transfer screens under Robolectric while the test itself acts as the other
 * device through OtherPhone. It exchanges control commands on port 8001 and moves file bytes on
 * port 8081, or on 8091 for files sent back to the sender. Each test opens the transfer tab
 * through TransferApp and steps through activities with started(). It then checks the list
 * adapter's rows as commands are sent, or read back with peer.read(). Changes that the app makes
 * on its own are polled with Wait.until, with a limit of 10000, rather than asserted at once.
 */
package com.drasavik.vidtubeapp.ui.filetransfer;

import static com.drasavik.vidtubeapp.ui.filetransfer.TransferApp.activity;
import static com.drasavik.vidtubeapp.ui.filetransfer.TransferApp.openTransferTab;
import static com.drasavik.vidtubeapp.ui.filetransfer.TransferApp.pick;
import static com.drasavik.vidtubeapp.ui.filetransfer.TransferApp.remoteVideo;
import static com.drasavik.vidtubeapp.ui.filetransfer.TransferApp.row;
import static com.drasavik.vidtubeapp.ui.filetransfer.TransferApp.rows;
import static com.drasavik.vidtubeapp.ui.filetransfer.TransferApp.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.ui.dialog.CameraPermissionDialog;
import com.drasavik.vidtubeapp.ui.dialog.ExitTransferDialog;
import com.drasavik.vidtubeapp.ui.filetransfer.adapter.TransferListAdapter;
import com.drasavik.vidtubeapp.ui.filetransfer.adapter.TransferPermissionAdapter;
import com.drasavik.vidtubeapp.ui.filetransfer.bean.FileTransferBean;
import com.drasavik.vidtubeapp.ui.filetransfer.bean.HotspotQrCodeBean;
import com.drasavik.vidtubeapp.ui.filetransfer.p2p.TransInfoObject;
import com.drasavik.vidtubeapp.util.StoragePaths;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import testutil.Wait;

/**
 * The rules the transfer jobs rest on: preparation needs every listed requirement; the control
 * commands (1 list, 2 send the next, 3 more items announced, 4 stop an item) in their order, both
 * ways; stopping one item while the others go on; the scan screen's camera permission, a
 * scanned code that is not a receiver's, and leaving a transfer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OtherPhone.P2pShadow.class, OtherPhone.WifiShadow.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TransferRulesTest {
    // JUnit gives each test a fresh empty root, which TransferApp.start builds the app on, and
    // deletes it afterwards.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    // Set by setUp before any test body runs; every screen and permission check goes through it.
    private Application app;
    // The control link to the app; stays null in tests that never connect, which is why tearDown
    // checks it.
    private OtherPhone peer;

    @Before
    public void setUp() throws Exception {
        // The app must exist before deviceReady prepares it, and both must run before any test
        // opens the transfer tab.
        app = TransferApp.start(folder.getRoot());
        TransferApp.deviceReady(app);
    }

    @After
    public void tearDown() throws IOException {
        // The permission tests never connect, so peer is still null when they end.
        if (peer != null) {
            // The peer's link is closed before the app ends, so a socket from one test cannot
            // reach the next.
            peer.close();
        }
        TransferApp.end();
    }

    /** The receiver's file list, with the test as the sender that connected and listed items. */
    private ReceiveFileListActivity receiverListing(FileTransferBean... items) throws Exception {
        // receiverReady returns the hotspot screen that the receive side of the tab opened, ready
        // for a sender to dial in.
        ReceiverHotspotActivityNew hotspot = TransferApp.receiverReady(openTransferTab());
        // The test dials the receiver's control port as the sender and lists the items with
        // command 1. Only then does the hotspot screen start ReceiveFileListActivity, which
        // started() checks and returns.
        peer = new OtherPhone(OtherPhone.dial(8001));
        peer.send(OtherPhone.command(1, List.of(items)));
        return started(hotspot, ReceiveFileListActivity.class);
    }

    /** The sender's file list with the given videos, connected to the test playing the receiver. */
    private SendFileListActivity senderConnected(ServerSocket control, int videos) throws Exception {
        // The caller must already listen on the control socket, because the app connects to it
        // once the group forms.
        View tab = openTransferTab();
        TransferApp.sendVideos(tab, videos);
        SenderScanQrCodeActivityNew scan = started(activity(tab), SenderScanQrCodeActivityNew.class);
        // Peers must be found before the code is scanned; scanning a code for a device not among
        // them is refused, as the stranger test shows.
        OtherPhone.peersFound(OtherPhone.receiver());
        ((QRCodeView) scan.findViewById(R.id.zxv_qr_code)).deliverScanResult(TransferApp.receiverCode());
        OtherPhone.groupFormed(false);
        // accept takes the connection the app makes after the group forms.
        peer = new OtherPhone(OtherPhone.accept(control));
        // Command 1, the sender's list, must be the first thing the app sends on the new link.
        assertEquals(1, peer.read().getCmd());
        return started(scan, SendFileListActivity.class);
    }

    /** Picks files on the extra-files screen (a page of it: 0 videos, 1 music) and confirms. */
    private static List<MediaItem> pickMore(TransferSelectFileActivity select, int page, int count) {
        ((ViewPager2) select.findViewById(R.id.vp_medias)).setCurrentItem(page, false);
        // Lets the page switch settle before the picker looks for that page's list.
        ShadowLooper.idleMainLooper();
        // Page 0 picks from the video list, and any other page picks from the music list.
        List<MediaItem> picked = pick(select.findViewById(page == 0 ? R.id.rcv_videos : R.id.rcv_musics), count);
        select.findViewById(R.id.tv_select_files).performClick();
        // Confirming must close the picker; the rest of each test relies on the screen below it.
        assertTrue(select.isFinishing());
        return picked;
    }

    @Test
    public void skippingPreparationNeedsTheNearbyWifiPermissionToo() {
        // With only this permission missing, the receive tap must stop at the preparation screen
        // instead of skipping it.
        shadowOf(app).denyPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        View tab = openTransferTab();
        tab.findViewById(R.id.fl_receive).performClick();
        FileTransferPermissionActivity prep = started(activity(tab), FileTransferPermissionActivity.class);
        TransferPermissionAdapter adapter = (TransferPermissionAdapter)
                ((RecyclerView) prep.findViewById(R.id.rcv_permission)).getAdapter();
        // One denied permission gives exactly one requirement row, and its style is checked as 3.
        assertEquals(1, adapter.getData().size());
        assertEquals(3, adapter.getItem(0).getPermissionStyle());

        // After the grant, the same tap skips preparation and opens the hotspot screen directly.
        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        tab.findViewById(R.id.fl_receive).performClick();
        started(activity(tab), ReceiverHotspotActivityNew.class);
    }

    @Test
    public void receiverAsksForOneFileAtATimeThenSendsBackWhatItPicks() throws Exception {
        // A is 90,000 bytes and B is 40,000 bytes, so A can be split into 50,000 and 40,000.
        byte[] a = TransferApp.randomBytes(90_000);
        byte[] b = TransferApp.randomBytes(40_000);
        FileTransferBean itemA = remoteVideo("order-a", a);
        FileTransferBean itemB = remoteVideo("order-b", b);
        ReceiveFileListActivity list = receiverListing(itemA);
        TransferListAdapter adapter = rows(list);
        // Right after the list arrives, the receiver asks for the first item with command 2.
        assertEquals(2, peer.read().getCmd());
        // startFile opens A's stream to the receiver's file port, and the first 50,000 bytes show
        // as row 0's progress.
        try (Socket file = OtherPhone.startFile(8081, itemA)) {
            file.getOutputStream().write(a, 0, 50_000);
            Wait.until(() -> adapter.getData().get(0).getTransferSize() == 50_000, 10000);
            // B is announced while A is still coming: the receiver asks for it only after A
            peer.send(OtherPhone.command(3, List.of(itemB)));
            // B's row appears at once, but no command 2 is read until A's last 40,000 bytes
            // arrive, since 50,000 + 40,000 = 90,000.
            Wait.until(() -> adapter.getData().size() == 2, 10000);
            file.getOutputStream().write(a, 50_000, 40_000);
            OtherPhone.endFile(file);
        }
        // This second command 2 arrives only after A's stream ends, which is the
        // one-file-at-a-time rule.
        assertEquals(2, peer.read().getCmd());
        OtherPhone.sendFile(8081, itemB, b);
        Wait.until(() -> adapter.getData().get(1).getStatus() == 3, 10000);

        // the receiver picks a video to send back: announced (3), sent when asked (2), to the sender's :8091
        list.findViewById(R.id.tv_select_files).performClick();
        // The select button opens the extra-files picker over the receiver's list.
        TransferSelectFileActivity select = started(list, TransferSelectFileActivity.class);
        MediaItem back = pickMore(select, 0, 1).get(0);
        // The sender's file port must be listening before command 2 goes out, because the receiver
        // connects there to send the picked file.
        try (ServerSocket senderFiles = OtherPhone.listen(8091)) {
            // The receiver announces the picked video with command 3 and waits to be asked before
            // sending it.
            TransInfoObject announced = peer.read();
            assertEquals(3, announced.getCmd());
            assertEquals(back.getTitle(), announced.getItems().get(0).getTitle());
            peer.send(OtherPhone.command(2, null));
            // receiveFile gives the item's bean at index 0 and its bytes at index 1; the bytes
            // must equal the picked file on disk.
            Object[] got = OtherPhone.receiveFile(senderFiles);
            assertArrayEquals(Files.readAllBytes(new File(back.getFilePath()).toPath()), (byte[]) got[1]);
        }
        // The file sent back becomes the third row, and it must reach status 3 just as the
        // received rows do.
        Wait.until(() -> adapter.getData().size() == 3 && adapter.getData().get(2).getStatus() == 3, 10000);
        assertEquals(2, adapter.getData().get(2).getItemStyle());
    }

    @Test
    public void receiverStoppingOneFileLetsTheNextThrough() throws Exception {
        // A is 100,000 bytes; only 60,000 of them are sent before the stop.
        byte[] a = TransferApp.randomBytes(100_000);
        byte[] b = TransferApp.randomBytes(30_000);
        FileTransferBean itemA = remoteVideo("stop-a", a);
        FileTransferBean itemB = remoteVideo("stop-b", b);
        ReceiveFileListActivity list = receiverListing(itemA, itemB);
        TransferListAdapter adapter = rows(list);
        RecyclerView rows = list.findViewById(R.id.rcv_file_list);
        assertEquals(2, peer.read().getCmd());
        try (Socket file = OtherPhone.startFile(8081, itemA)) {
            file.getOutputStream().write(a, 0, 60_000);
            Wait.until(() -> adapter.getData().get(0).getTransferSize() == 60_000, 10000);
            // Tapping the result label of row 0 while A is still arriving stops A.
            row(rows, 0).findViewById(R.id.tv_result).performClick();
            // The receiver tells the sender with command 4, naming A as the stopped item.
            TransInfoObject stop = peer.read();
            assertEquals(4, stop.getCmd());
            assertEquals(itemA, stop.getStopItem());
            // The stream is closed short, with 60,000 of 100,000 bytes sent.
            OtherPhone.endFile(file);
        }
        // Stopping A releases the next request, so B is asked for even though A never finished.
        assertEquals(2, peer.read().getCmd());
        OtherPhone.sendFile(8081, itemB, b);
        Wait.until(() -> adapter.getData().get(1).getStatus() == 3, 10000);
        // The stopped row ends at status 4, and its label shows the failed string.
        assertEquals(4, adapter.getData().get(0).getStatus());
        assertEquals(app.getString(R.string.failed),
                ((TextView) row(rows, 0).findViewById(R.id.tv_result)).getText().toString());
        // The partial file is not kept under A's name in the public video folder.
        assertFalse(new File(StoragePaths.publicVideoDir, "stop-a.mp4").exists());
        assertArrayEquals(b, Files.readAllBytes(new File(adapter.getData().get(1).getFilePath()).toPath()));

        // the sender leaves the group
        OtherPhone.connection(false);
        assertEquals(app.getString(R.string.transfer_device_has_left, "Other Phone"),
                adapter.getData().get(2).getTipContent());
        assertFalse(list.findViewById(R.id.tv_select_files).isEnabled());
    }

    @Test
    public void senderSendsOnlyWhenAskedIncludingFilesPickedLater() throws Exception {
        // Both ports must listen before connecting: 8001 takes the control link, and 8081 takes
        // each file.
        try (ServerSocket control = OtherPhone.listen(8001); ServerSocket files = OtherPhone.listen(8081)) {
            SendFileListActivity list = senderConnected(control, 1);
            TransferListAdapter adapter = rows(list);
            list.findViewById(R.id.tv_select_files).performClick();
            TransferSelectFileActivity select = started(list, TransferSelectFileActivity.class);
            // One song is picked from the music page, which adds a second row.
            MediaItem song = pickMore(select, 1, 1).get(0);
            // The sender announces the song with command 3 right away, before any file is sent.
            TransInfoObject more = peer.read();
            assertEquals(3, more.getCmd());
            assertEquals(song.getTitle(), more.getItems().get(0).getTitle());
            assertEquals(2, adapter.getData().size());

            // Each command 2 releases exactly one file, in row order: row 0 is the video, then row
            // 1 is the song.
            for (int i = 0; i < 2; i++) {
                peer.send(OtherPhone.command(2, null));
                Object[] got = OtherPhone.receiveFile(files);
                FileTransferBean item = adapter.getData().get(i);
                assertEquals(item, got[0]);
                assertArrayEquals(Files.readAllBytes(new File(item.getFilePath()).toPath()), (byte[]) got[1]);
            }
            // Both rows reach status 3 once their files have been taken.
            Wait.until(() -> adapter.getData().get(1).getStatus() == 3, 10000);
            assertEquals(3, adapter.getData().get(0).getStatus());
        }
    }

    @Test
    public void senderStoppingOneFileLetsTheNextThrough() throws Exception {
        try (ServerSocket control = OtherPhone.listen(8001); ServerSocket files = new ServerSocket()) {
            // a receiver that reads slowly, and a first file far larger than what the sockets buffer
            files.setReceiveBufferSize(8192);
            // The receive buffer is set before bind so that it applies to the sockets accept
            // returns.
            files.bind(new InetSocketAddress(OtherPhone.LOOPBACK, 8081));
            SendFileListActivity list = senderConnected(control, 2);
            TransferListAdapter adapter = rows(list);
            FileTransferBean first = adapter.getData().get(0);
            // The first file is replaced with 8 << 20 = 8,388,608 bytes. With the small buffer,
            // the send is still running when stop is tapped.
            Files.write(new File(first.getFilePath()).toPath(), TransferApp.randomBytes(8 << 20));
            peer.send(OtherPhone.command(2, null));
            try (Socket file = OtherPhone.accept(files)) {
                // Some progress is awaited first, so the stop lands in the middle of a send.
                Wait.until(() -> first.getTransferSize() > 0, 10000);
                row(list.findViewById(R.id.rcv_file_list), 0).findViewById(R.id.tv_result).performClick();
                TransInfoObject stop = peer.read();
                assertEquals(4, stop.getCmd());
                assertEquals(first, stop.getStopItem());
                // await reads until the app closes the stream; fewer than 8,388,608 bytes proves
                // the send was cut short.
                byte[] got = OtherPhone.await(() -> file.getInputStream().readAllBytes());
                assertTrue(got.length < 8 << 20);
            }
            // The next command 2 is sent only after the first row has reached status 4.
            Wait.until(() -> first.getStatus() == 4, 10000);
            peer.send(OtherPhone.command(2, null));
            // The second file then comes through on the same file listener.
            Object[] second = OtherPhone.receiveFile(files);
            assertEquals(adapter.getData().get(1), second[0]);
            Wait.until(() -> adapter.getData().get(1).getStatus() == 3, 10000);
        }
    }

    @Test
    public void senderTakesFilesBackAndDropsTheOneTheReceiverStops() throws Exception {
        // X is 80,000 bytes; only 30,000 of them are sent before the receiver stops it.
        byte[] x = TransferApp.randomBytes(80_000);
        byte[] y = TransferApp.randomBytes(20_000);
        FileTransferBean itemX = remoteVideo("back-x", x);
        FileTransferBean itemY = remoteVideo("back-y", y);
        try (ServerSocket control = OtherPhone.listen(8001)) {
            SendFileListActivity list = senderConnected(control, 1);
            TransferListAdapter adapter = rows(list);
            // The test, as the receiver, offers X and Y with command 3.
            peer.send(OtherPhone.command(3, List.of(itemX, itemY)));
            // The sender asks for X with command 2, and its list grows from 1 row to 3.
            assertEquals(2, peer.read().getCmd());
            Wait.until(() -> adapter.getData().size() == 3, 10000);
            // Files offered back go to the sender's port 8091.
            try (Socket file = OtherPhone.startFile(8091, itemX)) {
                file.getOutputStream().write(x, 0, 30_000);
                Wait.until(() -> adapter.getData().get(1).getTransferSize() == 30_000, 10000);
                // A command 4 is built without items and then names X as the item to stop.
                TransInfoObject stop = OtherPhone.command(4, null);
                stop.setStopItem(itemX);
                peer.send(stop);
                // The stream closes short at 30,000 of 80,000 bytes.
                OtherPhone.endFile(file);
            }
            // The stop releases the request for Y.
            assertEquals(2, peer.read().getCmd());
            OtherPhone.sendFile(8091, itemY, y);
            Wait.until(() -> adapter.getData().get(2).getStatus() == 3, 10000);
            assertEquals(4, adapter.getData().get(1).getStatus());
            // Only Y is kept in the public video folder; nothing is saved under X's name.
            assertArrayEquals(y, Files.readAllBytes(new File(StoragePaths.publicVideoDir, "back-y.mp4").toPath()));
            assertFalse(new File(StoragePaths.publicVideoDir, "back-x.mp4").exists());
        }
    }

    @Test
    public void aCodeThatIsNoReceiversIsRefusedThenATappedPeerConnects() throws Exception {
        View tab = openTransferTab();
        TransferApp.sendVideos(tab, 1);
        SenderScanQrCodeActivityNew scan = started(activity(tab), SenderScanQrCodeActivityNew.class);
        // Two peers are found, one of them not a receiver, so a tap later has to pick the right
        // row.
        OtherPhone.peersFound(OtherPhone.device("Printer", "02:00:00:00:00:09", "3-0050F204-1"),
                OtherPhone.receiver());
        QRCodeView camera = scan.findViewById(R.id.zxv_qr_code);
        HotspotQrCodeBean stranger = new HotspotQrCodeBean("DIRECT-zz", "x");
        stranger.setDeviceName("Stranger");
        // A plain link and a well-formed code for a device that was not found are both refused.
        // Each shows the failure toast and leaves both connectDialog and hotspotInfo null.
        for (String text : new String[]{"https://example.com/menu", new Gson().toJson(stranger)}) {
            camera.deliverScanResult(text);
            // Lets the toast be posted before it is read.
            ShadowLooper.idleMainLooper();
            assertEquals("connect hotspot failed", ((TextView) ShadowToast.getLatestToast().getView()
                    .findViewById(R.id.tv_content)).getText().toString());
            assertNull(scan.connectDialog);
            assertNull(scan.hotspotInfo);
        }

        try (ServerSocket control = OtherPhone.listen(8001)) {
            // The adapter's order of the two peers is not fixed, so the receiver's row index is
            // looked up by name.
            int receiver = scan.wifiAdapter.getData().get(0).deviceName.equals("Receiver") ? 0 : 1;
            // Tapping that row chooses the receiver, in place of a scanned code.
            row(scan.findViewById(R.id.rcv_scan_wifi), receiver).performClick();
            assertEquals("02:00:00:00:00:01", scan.hotspotInfo.getDeviceAddress());
            OtherPhone.groupFormed(false);
            peer = new OtherPhone(OtherPhone.accept(control));
            assertEquals(1, peer.read().getCmd());
            // The list activity is built through a controller so that the test can take it through
            // pause, stop and destroy itself.
            ActivityController<SendFileListActivity> list =
                    TransferApp.launch(SendFileListActivity.class, TransferApp.nextStarted(scan));

            // back asks first; leaving ends the session
            list.get().onBackPressed();
            ShadowLooper.idleMainLooper();
            // Back does not leave at once; it shows the dialog tagged exit_transfer.
            ExitTransferDialog exit = (ExitTransferDialog) list.get().getSupportFragmentManager()
                    .findFragmentByTag("exit_transfer");
            exit.getDialog().findViewById(R.id.tv_exit).performClick();
            assertTrue(list.get().isFinishing());
            // After confirming, the activity is taken through destroy.
            list.pause().stop().destroy();
            // The peer then reads -1, end of stream, so the app has closed the control link.
            assertEquals(-1, (int) OtherPhone.await(() -> peer.control.getInputStream().read()));
        }
    }

    @Test
    public void theScanScreenAsksForTheCameraBeforeReadingCodes() {
        // The camera is denied before the scan screen opens.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        View tab = openTransferTab();
        TransferApp.sendVideos(tab, 1);
        SenderScanQrCodeActivityNew scan = started(activity(tab), SenderScanQrCodeActivityNew.class);
        OtherPhone.peersFound(OtherPhone.receiver());
        QRCodeView camera = scan.findViewById(R.id.zxv_qr_code);
        // The screen shows its permission view and requests CAMERA alone.
        assertEquals(View.VISIBLE, scan.cameraPermissionView.getVisibility());
        ShadowActivity.PermissionsRequest request = shadowOf(scan).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        // denied: the app explains, and no code is read
        scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Lets the denial's dialog be added before the fragment lookup.
        ShadowLooper.idleMainLooper();
        assertTrue(scan.getSupportFragmentManager().findFragmentByTag("camera_permission") instanceof CameraPermissionDialog);
        // A code delivered while the camera is denied is ignored: no hotspot is chosen.
        camera.deliverScanResult(TransferApp.receiverCode());
        assertNull(scan.hotspotInfo);

        // "open now", granted: the camera starts and the code is read
        scan.cameraPermissionView.findViewById(R.id.tv_open_now).performClick();
        // Tapping open now makes a fresh request, and that request's code is used for the answer.
        request = shadowOf(scan).getLastRequestedPermission();
        // The shadow app is granted the camera first, so any permission check agrees with the
        // granted result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, scan.cameraPermissionView.getVisibility());
        camera.deliverScanResult(TransferApp.receiverCode());
        // With the camera granted, the same code now chooses the receiver's address.
        assertEquals("02:00:00:00:00:01", scan.hotspotInfo.getDeviceAddress());
    }
}

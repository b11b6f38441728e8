package com.drasavik.vidtubeapp.ui.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.ui.filetransfer.adapter.TransferListAdapter;
import com.drasavik.vidtubeapp.ui.filetransfer.bean.FileTransferBean;
import com.drasavik.vidtubeapp.ui.filetransfer.bean.HotspotQrCodeBean;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import app.library.cache.LocalMediaCache;
import app.transfer.p2p.FileTransferManager;
import manager.P2pTransferManager;
import testutil.DeviceMediaStore;
import testutil.FreshProcess;
import testutil.Wait;
import wifi.WifiUtils;

/** The app's side of the transfer tests: its start, its screens, and what a user does on them. */
final class TransferApp {
    private TransferApp() {
    }

    /**
     * Starts the app (lazily, after the media store holds two videos and a song of random bytes)
     * on a phone with Wi-Fi Direct. Singletons an earlier test's app left loaded, and the transfer
     * managers' progress pipelines, are reset first.
     */
    static Application start(File folder) throws Exception {
        FreshProcess.appNotStarted();
        FreshProcess.transferProgressDelivered();
        DeviceMediaStore store = DeviceMediaStore.install();
        Random random = new Random(3);
        for (File f : new File[]{store.addVideo(folder, "holiday.mp4", "Holiday", 60000),
                store.addVideo(folder, "party.mp4", "Party", 90000),
                store.addAudio(folder, "song.mp3", "Song", 200000)}) {
            byte[] data = new byte[(int) f.length()];
            random.nextBytes(data);
            Files.write(f.toPath(), data);
        }
        Application app = RuntimeEnvironment.getApplication();
        Wait.until(() -> LocalMediaCache.getInstance().isLoaded(), 10000);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI_DIRECT, true);
        return app;
    }

    /** Ends what a test left running: sockets, server threads, the P2P group; and the media store stand-in. */
    static void end() {
        P2pTransferManager.getInstance().reset();
        FileTransferManager.getInstance().clearAll();
        DeviceMediaStore.uninstall();
    }

    /** Location on, its permissions and NEARBY_WIFI_DEVICES granted, Wi-Fi on, camera allowed. */
    static void deviceReady(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES,
                Manifest.permission.CAMERA);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        WifiUtils.wifiManager.setWifiEnabled(true);
    }

    /** The app's main screen on its Transfer tab; returns the tab's view. */
    static View openTransferTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_transfer).performClick();
        Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag("f1") != null
                && main.getSupportFragmentManager().findFragmentByTag("f1").getView() != null, 5000);
        return main.getSupportFragmentManager().findFragmentByTag("f1").getView();
    }

    /** Taps the first count rows of a media page in pick mode; returns their items. */
    static List<MediaItem> pick(RecyclerView page, int count) {
        Wait.until(() -> page.getAdapter() != null
                && ((BaseQuickAdapter<?, ?>) page.getAdapter()).getData().size() >= count, 10000);
        List<MediaItem> picked = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            row(page, i).performClick();
            picked.add((MediaItem) ((BaseQuickAdapter<?, ?>) page.getAdapter()).getData().get(i));
        }
        return picked;
    }

    /** Picks the first count videos on the tab's video page and taps Send. */
    static List<MediaItem> sendVideos(View tab, int count) {
        List<MediaItem> picked = pick(tab.findViewById(R.id.rcv_videos), count);
        tab.findViewById(R.id.fl_send).performClick();
        return picked;
    }

    static Activity activity(View view) {
        Context c = view.getContext();
        while (!(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return (Activity) c;
    }

    /** Starts the activity the app asked Android for, as Android would. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        return launch(type, nextStarted(from)).get();
    }

    /** The next activity the app asked for (activity starts queue up app-wide). */
    static Intent nextStarted(Activity from) {
        Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
        return shadowOf(from).getNextStartedActivity();
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static TransferListAdapter rows(Activity list) {
        return (TransferListAdapter) ((RecyclerView) list.findViewById(R.id.rcv_file_list)).getAdapter();
    }

    /** Reads the receiver screen's QR code back to its text. */
    static String qrText(Activity hotspot) throws Exception {
        ImageView qr = hotspot.findViewById(R.id.iv_qr_code);
        Wait.until(() -> qr.getDrawable() != null, 10000);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // the app draws the code without a quiet zone; a reader needs one around it
        int pad = bitmap.getWidth() / 8;
        int size = bitmap.getWidth() + 2 * pad;
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                pixels[(y + pad) * size + x + pad] = bitmap.getPixel(x, y);
            }
        }
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(size, size, pixels)))).getText();
    }

    /** The receiver's screen from the Transfer tab, with its group formed and its code shown. */
    static ReceiverHotspotActivityNew receiverReady(View tab) {
        tab.findViewById(R.id.fl_receive).performClick();
        ReceiverHotspotActivityNew hotspot = started(activity(tab), ReceiverHotspotActivityNew.class);
        OtherPhone.thisDevice(OtherPhone.receiver());
        OtherPhone.p2pEnabled();
        OtherPhone.groupFormed(true);
        return hotspot;
    }

    /** The receiver's QR text as its screen encodes it (without the address the sender looks up). */
    static String receiverCode() {
        HotspotQrCodeBean code = new HotspotQrCodeBean("DIRECT-rx-Receiver", "secret88");
        code.setDeviceName("Receiver");
        code.setPrimaryDeviceType("10-0050F204-5");
        code.setDeviceAvatarKey(3);
        return new Gson().toJson(code);
    }

    /** A video on the other phone, announced as that phone's app announces it. */
    static FileTransferBean remoteVideo(String name, byte[] data) {
        VideoFile video = new VideoFile(name, true);
        video.setTitle(name);
        video.setFilePath("/storage/emulated/0/Movies/" + name + ".mp4");
        video.setSize(data.length);
        FileTransferBean bean = FileTransferBean.newTransferBean(video);
        bean.setSharedDeviceName("Other Phone");
        return bean;
    }

    static byte[] randomBytes(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }
}

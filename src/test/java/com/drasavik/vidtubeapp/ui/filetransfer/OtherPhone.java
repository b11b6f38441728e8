package com.drasavik.vidtubeapp.ui.filetransfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.drasavik.vidtubeapp.ui.filetransfer.bean.FileTransferBean;
import com.drasavik.vidtubeapp.ui.filetransfer.p2p.TransInfoObject;
import com.drasavik.vidtubeapp.ui.filetransfer.p2p.listener.DirectBroadcastReceiver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import testutil.Wait;

/**
 * The Wi-Fi Direct hardware and the phone at the other end. The hardware: Robolectric's
 * WifiP2pManager shadow plus peer discovery, which it leaves to the (absent) system service, and a
 * Wi-Fi chip that supports P2P; the broadcasts Android sends. The other phone: its side of the
 * app's sockets on loopback (control :8001, files :8081, the peer's own file server :8091), one
 * serialized command per stream as the app writes them.
 */
final class OtherPhone implements Closeable {

    @Implements(WifiP2pManager.class)
    public static class P2pShadow extends ShadowWifiP2pManager {
        static final List<WifiP2pDevice> peers = new CopyOnWriteArrayList<>();

        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
            if (l != null) {
                l.onSuccess();
            }
        }

        @Implementation
        protected void stopPeerDiscovery(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
        }

        @Implementation
        protected void requestPeers(WifiP2pManager.Channel c, WifiP2pManager.PeerListListener l) {
            WifiP2pDeviceList list = new WifiP2pDeviceList();
            for (WifiP2pDevice d : peers) {
                list.update(d);
            }
            l.onPeersAvailable(list);
        }
    }

    @Implements(WifiManager.class)
    public static class WifiShadow extends ShadowWifiManager {
        @Implementation
        protected boolean isP2pSupported() {
            return true;
        }
    }

    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private static final ExecutorService IO = Executors.newCachedThreadPool();

    /** The receiving phone as Wi-Fi Direct reports it. */
    static WifiP2pDevice receiver() {
        return device("Receiver", "02:00:00:00:00:01", "10-0050F204-5");
    }

    static WifiP2pDevice device(String name, String address, String type) {
        WifiP2pDevice d = new WifiP2pDevice();
        d.deviceName = name;
        d.deviceAddress = address;
        d.primaryDeviceType = type;
        d.status = WifiP2pDevice.AVAILABLE;
        return d;
    }

    // ---- the broadcasts Android sends ----

    static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    static void thisDevice(WifiP2pDevice d) {
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, d));
    }

    static void p2pEnabled() {
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
    }

    static void peersFound(WifiP2pDevice... devices) {
        P2pShadow.peers.clear();
        P2pShadow.peers.addAll(List.of(devices));
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
    }

    /** The group "DIRECT-rx-Receiver" formed: this phone owns it (the receiver) or joined the loopback owner. */
    static void groupFormed(boolean owner) {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = owner;
        info.groupOwnerAddress = LOOPBACK;
        WifiP2pGroup group = new WifiP2pGroup();
        shadowOf(group).setNetworkName("DIRECT-rx-Receiver");
        shadowOf(group).setPassphrase("secret88");
        shadowOf(group).setIsGroupOwner(owner);
        WifiP2pManager manager = (WifiP2pManager) RuntimeEnvironment.getApplication()
                .getSystemService(Application.WIFI_P2P_SERVICE);
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            BroadcastReceiver r = w.getBroadcastReceiver();
            if (r instanceof DirectBroadcastReceiver) {
                shadowOf(manager).setConnectionInfo(((DirectBroadcastReceiver) r).channel, info);
                shadowOf(manager).setGroupInfo(((DirectBroadcastReceiver) r).channel, group);
            }
        }
        connection(true);
    }

    static void connection(boolean connected) {
        NetworkInfo net = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI_P2P, 0, connected,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, net));
    }

    // ---- the other phone's sockets ----

    /** Runs blocking socket work off the main thread while the app's main looper keeps running. */
    static <T> T await(Callable<T> work) throws Exception {
        Future<T> f = IO.submit(work);
        Wait.until(f::isDone, 15000);
        return f.get();
    }

    /**
     * Connects to the app's control port on loopback, retrying while its socket thread is still
     * binding (a person scanning the code takes longer).
     */
    static Socket dial(int port) throws Exception {
        return await(() -> {
            long end = System.currentTimeMillis() + 10000;
            while (true) {
                try {
                    return connectNow(port);
                } catch (IOException e) {
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                    Thread.sleep(20);
                }
            }
        });
    }

    /** One attempt: the app asks for a file only once its file server listens. */
    static Socket connectNow(int port) throws IOException {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(LOOPBACK, port), 1000);
            s.setSoTimeout(10000);
            return s;
        } catch (IOException e) {
            s.close();
            throw e;
        }
    }

    static ServerSocket listen(int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(LOOPBACK, port));
        ss.setSoTimeout(10000);
        return ss;
    }

    static Socket accept(ServerSocket ss) throws Exception {
        return await(() -> {
            Socket s = ss.accept();
            s.setSoTimeout(10000);
            return s;
        });
    }

    final Socket control;

    OtherPhone(Socket control) {
        this.control = control;
    }

    void send(TransInfoObject command) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(control.getOutputStream());
        out.writeObject(command);
        out.flush();
    }

    TransInfoObject read() throws Exception {
        return await(() -> (TransInfoObject) new ObjectInputStream(control.getInputStream()).readObject());
    }

    static TransInfoObject command(int cmd, List<FileTransferBean> items) {
        TransInfoObject o = new TransInfoObject();
        o.setCmd(cmd);
        o.setDeviceName("Other Phone");
        o.setItems(items);
        return o;
    }

    /** Sends one file to the app's file server as FileSenderTask does: the item, then its bytes. */
    static void sendFile(int port, FileTransferBean item, byte[] data) throws Exception {
        try (Socket s = startFile(port, item)) {
            s.getOutputStream().write(data);
            endFile(s);
        }
    }

    /** Opens a file connection and announces the item; the bytes follow on the socket. */
    static Socket startFile(int port, FileTransferBean item) throws Exception {
        Socket s = connectNow(port);
        new ObjectOutputStream(s.getOutputStream()).writeObject(item);
        return s;
    }

    /** Waits until the app has closed the file connection (it does once it has all the bytes, or stops). */
    static void endFile(Socket s) throws Exception {
        await(() -> s.getInputStream().read());
    }

    /** Takes one file from the app's sender task: the item it announces, and the bytes after it. */
    static Object[] receiveFile(ServerSocket ss) throws Exception {
        try (Socket s = accept(ss)) {
            return await(() -> {
                InputStream in = s.getInputStream();
                FileTransferBean item = (FileTransferBean) new ObjectInputStream(in).readObject();
                return new Object[]{item, in.readAllBytes()};
            });
        }
    }

    @Override
    public void close() throws IOException {
        control.close();
    }
}

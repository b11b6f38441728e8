/*
 * Runs a Wi-Fi Direct file exchange in which this device forms the group as owner and both sides
 * trade files over sockets. startHotspot opens a P2P channel and registers a receiver that feeds
 * peerListener. Once the group forms, a control socket on port 8001 starts and the network name
 * and passphrase go to the caller. Numbered commands on that socket then drive the transfers:
 * incoming items wait in pendingItems and are requested one at a time, and outgoing items wait in
 * queue until the peer asks for them. All transfer events pass through transferListener, which
 * forwards them to the UI on the main thread.
 */
package manager;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import app.transfer.p2p.FileSenderTask;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.ui.filetransfer.bean.FileTransferBean;
import com.drasavik.vidtubeapp.ui.filetransfer.bean.HotspotQrCodeBean;
import com.drasavik.vidtubeapp.ui.filetransfer.p2p.TransInfoObject;
import com.drasavik.vidtubeapp.ui.filetransfer.p2p.listener.DirectBroadcastReceiver;
import com.drasavik.vidtubeapp.util.AppUtils;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.FileServer;
import listener.TransferListener;
import transfer.AvatarHelper;
import transfer.TransferSessionBase;
import wifip2p.DirectActionListener;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class P2pTransferManager {
    private static final int ZERO = 0;

    private WifiP2pManager p2pManager;
    private WifiP2pManager.Channel channel;
    private DirectBroadcastReceiver receiver;
    private WifiP2pDevice thisDevice;
    private TransferListener uiCallback;
    private PublishSubject<FileTransferBean> progressSubject;
    private TransferSocket transferSocket;
    private FileServer fileServer;
    /**
     * Items the peer announced that have not yet been requested. Each command 2 sent to the peer
     * removes one entry.
     */
    private final List<FileTransferBean> pendingItems = new ArrayList<>();
    /**
     * Items this device will send, in order. Each command 2 from the peer starts exactly one of
     * them.
     */
    private final List<FileTransferBean> queue = new ArrayList<>();
    /**
     * The most recent batch given to sendItems. It is cleared at the start of each call and is
     * also what command 3 carries.
     */
    private final List<FileTransferBean> selectedItems = new ArrayList<>();
    /**
     * Sender tasks keyed by item id, so that a local cancel or a peer's stop command can find the
     * running task. Entries stay until removeTask or reset.
     */
    private final Map<String, FileSenderTask> tasksById = new HashMap<>();
    /**
     * Becomes true only after group info arrives while this device is group owner. It gates
     * sendItems and incoming commands 3 and 4, and it is cleared on disconnection or reset.
     */
    private boolean groupReady;
    /**
     * The caller of startHotspot. It is nulled after the first command 1 or on reset, so
     * onHotspotReady and onCommandReceived reach that caller at most once per start.
     */
    private TransferCallback hotspotListener;
    private boolean wifiP2pEnabled = false;

    public interface TransferCallback {
        void onHotspotReady(HotspotQrCodeBean bean);

        void onCommandReceived(TransInfoObject object);

        void onStartFailed();

    }


    /**
     * Receives events from DirectBroadcastReceiver and, because it is passed to initialize, the
     * channel-disconnected callback too.
     */
    private final DirectActionListener peerListener = new DirectActionListener() {
        @Override
        public void onPeersAvailable(Collection<WifiP2pDevice> peers) {
            if (peers == null || peers.isEmpty()) return;
            // Only the first peer in the collection is checked, and onReady fires only when that
            // peer reports AVAILABLE.
            WifiP2pDevice p2pDevice = peers.iterator().next();
            if (p2pDevice != null && p2pDevice.status == WifiP2pDevice.AVAILABLE) {
                transferListener.onReady();
            }

        }

        @Override
        public void onDisconnection() {
            if (groupReady) {
                groupReady = false;
                if (uiCallback != null) {
                    uiCallback.onDisconnected();
                }
            }
        }

        @Override
        public void onWifiP2pStateChanged(boolean enableWifiP2p) {
            wifiP2pEnabled = enableWifiP2p;
            // Enabling P2P makes this device create its own group, so that it becomes group owner.
            // Success does nothing here because the next step waits for onConnectionInfoAvailable,
            // and failure is reported as a start failure.
            if (enableWifiP2p) {
                WifiP2pManager.ActionListener createGroupListener = new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(int i) {
                        if (hotspotListener != null) {
                            hotspotListener.onStartFailed();
                        }
                    }
                };
                p2pManager.createGroup(channel, createGroupListener);
            }
        }

        @Override
        public void onSelfDeviceAvailable(WifiP2pDevice device) {
            thisDevice = device;

        }


        @Override
        public void onChannelDisconnected() {
            if (hotspotListener != null) {
                hotspotListener.onStartFailed();
            }
        }


        @Override
        public void onConnectionInfoAvailable(WifiP2pInfo info) {
            boolean isActiveGroup = false;
            // Only the group-owner role continues. Connection info in which this device is a
            // client is ignored.
            if (info.groupFormed && info.isGroupOwner) {
                isActiveGroup = true;
            }
            if (isActiveGroup) {
                p2pManager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
                    @Override
                    public void onGroupInfoAvailable(WifiP2pGroup group) {
                        if (group == null) {
                            return;
                        }
                        groupReady = true;
                        if (hotspotListener == null) {
                            return;
                        }
                        // thisDevice comes from onSelfDeviceAvailable. If it has not arrived yet
                        // the start fails. Otherwise the control socket server is started before
                        // the QR details are handed out, so it is already listening when the peer
                        // uses them.
                        if (thisDevice != null) {
                            createSocketServer();
                            HotspotQrCodeBean bean = new HotspotQrCodeBean(group.getNetworkName(), group.getPassphrase());
                            bean.setDeviceName(thisDevice.deviceName);
                            bean.setDeviceAddress(thisDevice.deviceAddress);
                            bean.setPrimaryDeviceType(thisDevice.primaryDeviceType);
                            hotspotListener.onHotspotReady(bean);
                        } else {
                            hotspotListener.onStartFailed();
                        }
                    }
                });
            }

        }


    };


    /**
     * The one listener shared by FileServer and every FileSenderTask. UI callbacks are posted to
     * the main thread, and progress goes through progressSubject for throttling.
     */
    private final TransferListener transferListener = new TransferListener() {

        @Override
        public void onReady() {
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (uiCallback != null) {
                        uiCallback.onReady();
                    }
                }
            });
        }

        @Override
        public void onProgress(FileTransferBean fileTransfer, long current, long total) {
            if(progressSubject != null) {
                // The sizes are written onto the bean itself, and the subject later reads them
                // back from whichever bean it emits.
                fileTransfer.setTransferSize(current);
                fileTransfer.setSourceSize(total);
                progressSubject.onNext(fileTransfer);
            }
        }

        @Override
        public void onItemsChanged(List<FileTransferBean> list) {
            super.onItemsChanged(list);
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (uiCallback != null) {
                        uiCallback.onItemsChanged(list);
                    }
                }
            });
        }


        @Override
        public void onTransferFinished(FileTransferBean fileTransfer) {
            // a received item ended: ask the peer for the next one
            if (fileTransfer.getItemStyle() == 1) {
                sendPendingItems();
            }
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (uiCallback != null) {
                        uiCallback.onTransferFinished(fileTransfer);
                    }
                }
            });
        }

        @Override
        public void onDisconnected() {
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (uiCallback != null) {
                        uiCallback.onDisconnected();
                    }
                }
            });
        }

        @Override
        public void onTransferStarted(FileTransferBean fileTransfer) {
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (uiCallback != null) {
                        uiCallback.onTransferStarted(fileTransfer);
                    }
                }
            });
        }

        @Override
        public void onTransferFailed(FileTransferBean fileTransfer, Throwable throwable) {
            // A failed incoming item also pulls the next one, so a single failure does not stall
            // the rest of the announced items.
            if (fileTransfer.getItemStyle() == 1) {
                sendPendingItems();
            }
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (uiCallback != null) {
                        uiCallback.onTransferFailed(fileTransfer, throwable);
                    }
                }
            });
        }
    };


    private P2pTransferManager() {
        initProgressSubject();
    }

    public static P2pTransferManager getInstance() {
        return ManagerHolder.getInstance();
    }

    /**
     * The instance is created lazily and once, through class initialization on the first
     * getInstance call.
     */
    private static final class ManagerHolder {
        private static final P2pTransferManager instance = new P2pTransferManager();

        public static P2pTransferManager getInstance() {
            return instance;
        }
    }



    public void startHotspot(TransferCallback callback) {
        try {
            // Any error from clearing the previous session is ignored so that a new start can
            // still proceed.
            reset();
        } catch (Exception e) {
        }
        PackageManager pm = AppThread.getMainContext().getPackageManager();
        boolean isSupported = pm.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT);
        if (!isSupported) {
            callback.onStartFailed();
            return;
        }
        WifiManager wifiManager = (WifiManager) AppThread.getMainContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Check if P2P is supported
        boolean isEnabled = wifiManager.isP2pSupported();
        if (!isEnabled) {
            callback.onStartFailed();
            return;
        }
        if (p2pManager == null) {
            p2pManager = (WifiP2pManager) AppThread.getMainContext().getSystemService(Context.WIFI_P2P_SERVICE);
        }
        // peerListener also acts as the channel listener here, which is how onChannelDisconnected
        // reaches it.
        channel = p2pManager.initialize(AppThread.getMainContext(), Looper.getMainLooper(), peerListener);
        if (channel == null) {
            callback.onStartFailed();
            return;
        }
        this.hotspotListener = callback;
        // registerReceiver returns early while a receiver is still held, so the old one must be
        // removed first for the new channel to be used.
        unregisterReceiver2();
        registerReceiver();
    }


    /**
     * Records the UI listener and shows the items already pending. It starts FileServer on port
     * 8081 on its own thread only once, then sends the first request for a pending item. Each call
     * removes one pending item if a control socket exists.
     */
    public void startFileServer(TransferListener listener) {
        uiCallback = listener;
        transferListener.onItemsChanged(pendingItems);
        if (fileServer == null) {
            fileServer = new FileServer(8081);
            fileServer.setListener(transferListener);
            new Thread(fileServer).start();
        }
        sendPendingItems();
    }

    private void unregisterReceiver2() {
        if (receiver != null) {
            try {
                AppThread.getMainContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {
            }
        }
    }


    public void cancelTask(FileTransferBean fileTransfer) {
        // item style 2: an item this device is sending
        if (fileTransfer.getItemStyle() == 2) {
            FileSenderTask task = tasksById.get(fileTransfer.getId());
            if (task != null) {
                if (transferSocket != null) {
                    TransInfoObject object = new TransInfoObject();
                    object.setCmd(4);
                    object.setStopItem(fileTransfer);
                    transferSocket.sendCommand(object);
                }
                task.stop();
            }
        } else {
            if (fileServer == null) {
                return;
            }
            if (transferSocket != null) {
                TransInfoObject object = new TransInfoObject();
                object.setCmd(4);
                object.setStopItem(fileTransfer);
                transferSocket.sendCommand(object);
            }
            // An incoming item is stopped locally only when it is the one the server is currently
            // receiving. For other items the peer is only notified.
            if (fileTransfer.equals(fileServer.getCurrentItem())) {
                fileServer.stop();
            }
        }

    }

    public void removeTask(FileTransferBean fileTransfer, boolean cancelNotification) {
        tasksById.remove(fileTransfer.getId());
    }

    public void sendItems(List<? extends MediaItem> mediaItems) {

        // Nothing happens until the group is ready, and an empty or null list is ignored.
        if (mediaItems == null || mediaItems.isEmpty() || !groupReady) {
            return;
        }

        selectedItems.clear();
        for (MediaItem mediaItem : mediaItems) {
            selectedItems.add(FileTransferBean.newTransferBean(mediaItem));
        }
        transferListener.onItemsChanged(selectedItems);
        // Items are queued but not sent yet. Command 3 announces them, and each send starts only
        // when the peer answers with command 2.
        queue.addAll(selectedItems);
        if (transferSocket != null) {
            TransInfoObject object = new TransInfoObject();
            object.setCmd(3);
            object.setItems(selectedItems);
            transferSocket.sendCommand(object);
        }
    }


    /**
     * Returns the manager to its idle state: it drops the listeners and the receiver, closes both
     * sockets, cancels all sender tasks and removes the P2P group. removeGroup runs while channel
     * is still set, because that method is what nulls it.
     */
    public void reset() {
        pendingItems.clear();
        hotspotListener = null;
        uiCallback = null;
        wifiP2pEnabled = false;
        unregisterReceiver2();
        if (transferSocket != null) {
            transferSocket.disconnect();
            transferSocket = null;
        }
        if (fileServer != null) {
            fileServer.cancel();
            fileServer = null;
        }

        queue.clear();
        selectedItems.clear();
        for (FileSenderTask task : tasksById.values()) {
            task.cancel();
        }
        tasksById.clear();
        removeGroup();
        groupReady = false;
    }

    /**
     * At most one control socket exists at a time. It runs on its own thread because accepting a
     * connection blocks.
     */
    private void createSocketServer() {
        if (transferSocket != null) {
            return;
        }
        transferSocket = new TransferSocket(8001, new TransferSessionBase.Callback() {
            @Override
            public void onReceive(TransInfoObject object, boolean success) {
                if (object == null) {
                    return;
                }
                switch (object.getCmd()) {
                    // the peer announced items it is about to send
                    case 3:
                        // Announced items are accepted only once the file server exists. If the
                        // server is idle the first request goes out at once. Otherwise the next
                        // request comes from onTransferFinished or onTransferFailed.
                        if (groupReady && fileServer != null) {
                            List<FileTransferBean> items = object.getItems();
                            if (items != null) {
                                for (FileTransferBean fileTransfer : items) {
                                    fileTransfer.resetReceiveParams();
                                }
                                transferListener.onItemsChanged(items);
                                pendingItems.addAll(items);
                            }
                            if (!fileServer.isReceiving()) {
                                sendPendingItems();
                            }
                        }
                        break;
                    // the peer is ready to receive the next queued item
                    case 2:
                        sendNextFromQueue();
                        break;
                    // initial item list from the peer
                    case 1:
                        if (hotspotListener == null) {
                            return;
                        }
                        // The initial list is stored even before any file server runs. The
                        // requests for these items go out later, from startFileServer.
                        pendingItems.addAll(object.getItems());
                        for (FileTransferBean fileTransferBean : pendingItems) {
                            fileTransferBean.resetReceiveParams();
                        }
                        if (success) {
                            hotspotListener.onCommandReceived(object);
                        }
                        //no matter success or not, set null
                        hotspotListener = null;
                        break;
                    // the peer stopped an item
                    case 4:
                        FileTransferBean stopItem = object.getStopItem();
                        if (!groupReady || stopItem == null) {
                            return;
                        }
                        // stopItem carries the style as the peer sees it. Any style other than 2
                        // means this side is sending, so the local sender task is stopped. Style 2
                        // means the peer is sending, so the local server stops if it is receiving
                        // that item.
                        if (stopItem.getItemStyle() != 2) {
                            FileSenderTask task = tasksById.get(stopItem.getId());
                            if (task != null) {
                                task.stop();
                            }
                        } else {
                            if (fileServer == null) {
                                return;
                            }
                            if (stopItem.equals(fileServer.getCurrentItem())) {
                                fileServer.stop();
                            }
                        }
                        break;
                }
            }

            @Override
            public void onSend(TransInfoObject object, boolean success) {
                if (object == null) {
                    return;
                }
            }
        });
        new Thread(transferSocket).start();
    }

    /**
     * Each call uses up one pending entry and sends one command 2 asking the peer for its next
     * file. With two items pending, the first call leaves one and the call after that item
     * finishes leaves none. After that, further calls do nothing.
     */
    void sendPendingItems() {
        if (transferSocket == null || pendingItems.isEmpty()) {
            return;
        }
        pendingItems.remove(0);
        TransInfoObject object = new TransInfoObject();
        object.setDeviceName(AvatarHelper.getDeviceName());
        object.setCmd(2);
        transferSocket.sendCommand(object);
    }


    /**
     * The file goes to the control socket's remote address on port 8091, on the shared executor.
     * It is registered by id so that cancelTask and command 4 can stop it.
     */
    void sendNextFromQueue() {
        if (queue.isEmpty()) {
            return;
        }
        FileTransferBean fileTransfer = queue.remove(0);
        String host = transferSocket.getRemoteAddress();
        FileSenderTask task = new FileSenderTask(host, 8091, fileTransfer);
        task.setListener(transferListener);
        AvatarHelper.EXECUTOR.execute(task);
        tasksById.put(fileTransfer.getId(), task);
    }


    private void registerReceiver() {
        if (receiver != null) {
            return;
        }
        receiver = new DirectBroadcastReceiver(p2pManager, channel, peerListener);
        final IntentFilter intentFilter = DirectBroadcastReceiver.buildIntentFilter();
        ContextCompat.registerReceiver(AppThread.getMainContext(), receiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }



    private void removeGroup() {
        if (p2pManager != null && channel != null) {
            // The channel is captured because the field is nulled right after the request. Either
            // outcome closes this captured channel.
            final WifiP2pManager.Channel oldChannel = channel;
            WifiP2pManager.ActionListener removeGroupListener = new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    closeChannel(oldChannel);
                }

                @Override
                public void onFailure(int reason) {
                    closeChannel(oldChannel);
                }
            };
            p2pManager.removeGroup(channel, removeGroupListener);
            channel = null;
        }
    }

    private void closeChannel(WifiP2pManager.Channel c) {
        // WifiP2pManager.Channel.close exists only from API 27. On older versions the channel is
        // left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            try {
                c.close();
            } catch (Exception ignore) {
            }
        }
    }


    private void initProgressSubject() {
        progressSubject = PublishSubject.create();
        // throttleLast passes on only the newest value in each 100 ms window. For example, updates
        // at 10, 40 and 90 ms deliver only the 90 ms one when the window closes. The result
        // reaches the UI on the main thread, and errors are ignored.
        progressSubject
                .throttleLast(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FileTransferBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(FileTransferBean value) {
                        if (uiCallback != null) {
                            uiCallback.onProgress(value, value.getTransferSize(), value.getSourceSize());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


}

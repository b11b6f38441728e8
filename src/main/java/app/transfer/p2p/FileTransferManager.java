/*
 * Runs a Wi-Fi Direct session in which this device joins a group as a client and exchanges files
 * with the group owner. When a formed group reports this device as client, a ControlClient
 * connects to the owner on port 8001 and hands over the pending files in a cmd 1 handshake; the
 * handshake result starts a FileServer on port 8091 for incoming files. Incoming cmd 3 queues the
 * peer's announced files, cmd 2 starts the next pending file on a FileSenderTask, and cmd 4 stops
 * an item. Transfer events go through transferCallback onto the main thread, with progress
 * throttled.
 */
package app.transfer.p2p;

import android.content.Context;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.ui.filetransfer.bean.FileTransferBean;
import com.drasavik.vidtubeapp.ui.filetransfer.bean.HotspotQrCodeBean;
import com.drasavik.vidtubeapp.ui.filetransfer.p2p.TransInfoObject;
import com.drasavik.vidtubeapp.ui.filetransfer.p2p.listener.DirectBroadcastReceiver;
import com.drasavik.vidtubeapp.util.AppUtils;

import io.reactivex.subjects.PublishSubject;

import listener.TransferListener;
import wifip2p.DirectActionListener;

import server.FileServer;

import transfer.AvatarHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class FileTransferManager {

    public static final int ZERO = 0;

    private WifiP2pManager wifiP2pManager;
    private WifiP2pManager.Channel channel;
    private DirectBroadcastReceiver receiver;

    /**
     * Cleared once the handshake result is delivered and by stopAll(), so it serves only the
     * connection phase.
     */
    private P2pEventListener peerListener; //连接回调接口
    private TransferListener transferListener; /** 传输监听器 */

    /**
     * Set true only when connection info shows a formed group with this device as client;
     * queueTransfer() and commands 3 and 4 require it.
     */
    private boolean connected;
    private String groupOwnerAddress; //发送群主的address
    private String remoteDeviceName; //对方设备名称

    private PublishSubject<FileTransferBean> progressSubject; /** RxJava 主题，用于进度发布 */

    private FileServer serverTask; /** 服务器任务线程 */
    private ControlClient controlClient; /** 控制客户端 */

    // 等待发送的对象队列
    private final List<FileTransferBean> pendingItems = new ArrayList<>();
    // 正在发送的任务
    private final Map<String, FileSenderTask> runningTasks = new HashMap<>();

    /**
     * Holds the latest batch shown to the UI, while pendingItems is consumed head first by
     * sendNextItem().
     */
    private final List<FileTransferBean> selectedItems = new ArrayList<>(); //选中的文件列表
    /**
     * Each requestNextItem() removes one entry before asking the peer, so the size counts
     * announced files not yet requested.
     */
    private final List<FileTransferBean> sendQueue = new ArrayList<>(); //对方待发送的文件队列 每请求一个文件时移除一个

    public static FileTransferManager getInstance() {
        return FileTransferHolder.getInstance();
    }

    private FileTransferManager() {
        // The progress pipeline is wired once here and lives as long as the single instance.
        this.initProgressPipeline(); //调用进度更新流程初始化方法
    }

    private final DirectActionListener wifiP2pListener = new DirectActionListener() {

        /** 对等设备列表变化回调 */
        @Override
        public void onPeersAvailable(Collection<WifiP2pDevice> deviceList) {
            //设备列表变化
            if (peerListener != null) {
                peerListener.onPeersAvailable(deviceList);
            }
        }

        /** 连接断开 */
        @Override
        public void onDisconnection() {
            // Listeners hear of a disconnect only after a connection was established; peers are
            // reported as null to clear any shown list.
            if (connected) {
                if (peerListener != null) {
                    peerListener.onPeersAvailable(null);
                    peerListener.onDisconnected();
                }
                transferCallback.onDisconnected();
            }
            connected = false;
        }

        /** 本地设备WIFI状态回调 */
        @Override
        public void onWifiP2pStateChanged(boolean able) {
        }

        /** 设备信息改变回调 */
        @Override
        public void onSelfDeviceAvailable(WifiP2pDevice wifiP2pDevice) {
        }

        /** 连接信息可用 */
        @Override
        public void onConnectionInfoAvailable(final WifiP2pInfo info) {
            // Group-owner reports are skipped, and startControlClient() ignores repeated
            // connection-info callbacks once a client exists.
            if (info.groupFormed && !info.isGroupOwner) {
                //获取群主的address
                connected = true; //连接成功
                groupOwnerAddress = info.groupOwnerAddress.getHostAddress();
                startControlClient();
            }
        }

        @Override
        public void onChannelDisconnected() {
            if (peerListener != null) {
                peerListener.onDisconnected();
            }
        }
    };

    /**
     * 私有静态内部类单例模式
     */
    private static final class FileTransferHolder {
        /**
         * Holder initialization creates the instance on the first getInstance() call, and class
         * initialization happens once.
         */
        private static final FileTransferManager INSTANCE = new FileTransferManager();

        public static FileTransferManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 建立客户端与服务端的通信连接
     */
    private void startControlClient() {
        if (controlClient == null) {
            // The handshake list is pendingItems itself, so the files serialized are those still
            // pending when ControlClient.run() writes them; selectedItems keeps the copy published
            // by notifyItemsChanged().
            selectedItems.clear();
            selectedItems.addAll(pendingItems);
            controlClient = new ControlClient(groupOwnerAddress, 8001, pendingItems, new ControlClient.Callback() {
                @Override
                public void onReceive(TransInfoObject object, boolean success) {
                    // Read failures arrive as null, so they trigger nothing here.
                    if (object == null) return;

                    switch (object.getCmd()) {
                        case 1: { // connect
                            // 无
                        }
                        break;
                        case 2: { //开始发送下一个文件
                            // Each cmd 2 starts at most one pending file; with pendingItems empty
                            // the request gets no answer.
                            remoteDeviceName = object.getDeviceName();
                            sendNextItem();
                        }
                        break;
                        case 3: { // 客户端收到服务端的数据
                            // Ignored until the server exists, since the handshake result in
                            // onSend is what starts it.
                            if (!connected || serverTask == null) return;
                            List<FileTransferBean> rs = object.getItems(); // 复杂对象信息
                            if (rs != null) {
                                for (FileTransferBean r : rs) {
                                    // Receive state is reset on each announced item before it is
                                    // listed and queued.
                                    r.resetReceiveParams();
                                }
                                transferCallback.onItemsChanged(rs);
                                sendQueue.addAll(rs); //先接收文件就加进去
                            }
                            // Only an idle server triggers a request here; while a file is being
                            // received, the next request comes from transferCallback when that
                            // file finishes or fails.
                            if (!serverTask.isReceiving()) {
                                requestNextItem();
                            }
                        }
                        break;
                        case 4: { //对方发送取消命令
                            FileTransferBean stopItem = object.getStopItem();
                            if (!connected || stopItem == null) return;

                            // Style is read from the peer's side: style 2 here stops the local
                            // receiving server, while stopTransfer() maps style 2 to a local
                            // sender task.
                            if (stopItem.getItemStyle() == 2) {
                                //接收者
                                if (serverTask != null && stopItem.equals(serverTask.getCurrentItem())) {
                                    // Stops only when the item equals the file being received now;
                                    // an item still queued is not affected.
                                    serverTask.stop();
                                }
                            } else {
                                //发送者
                                FileSenderTask senderTask = runningTasks.get(stopItem.getId());
                                if (senderTask != null) {
                                    senderTask.stop();
                                }
                            }
                        }
                        break;
                    }

                }

                @Override
                public void onSend(TransInfoObject object, boolean success) {
                    if (object == null) return;

                    switch (object.getCmd()) {
                        case 1: {
                            // The handshake result is reported once, then the listener is dropped
                            // and the receiving server is started whichever branch ran.
                            if (peerListener == null) return;
                            if (success) {
                                peerListener.onSuccess();
                            } else {
                                peerListener.onDisconnected();
                            }
                            peerListener = null;
                            startServer();
                        }
                        break;
                        default: {
                        }
                        break;
                    }
                }
            });
            // run() blocks in its read loop, so the control client gets a thread of its own.
            new Thread(controlClient).start();
        }
    }

    /**
     * 开启服务端
     */
    private void startServer() {
        if (serverTask == null) {
            // Incoming files arrive on port 8091; with transferCallback as listener, each received
            // file that ends requests the next one.
            serverTask = new FileServer(8091);
            serverTask.setListener(transferCallback);
            Thread serverThread = new Thread(serverTask);
            serverThread.start();
        }
    }

    private void initProgressPipeline() {
        progressSubject = PublishSubject.create();
        // throttleLast forwards only the newest bean per 100 ms window: a sender reporting after
        // every 8192-byte chunk yields at most about ten UI updates per second, each with the
        // latest totals.
        progressSubject
                .throttleLast(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FileTransferBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onNext(FileTransferBean transferProgress) {
                        if (transferListener != null) {
                            transferListener.onProgress(transferProgress, transferProgress.getTransferSize(), transferProgress.getSourceSize());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                });

    }

    //发送队列中的下一个文件
    private void sendNextItem() {
        if (!pendingItems.isEmpty()) {
            // First in, first out: the oldest queued file leaves the queue before its task starts.
            FileTransferBean item = pendingItems.remove(0); //删除第一个元素返回
            // Files go to the group owner on port 8081; the task runs on the shared executor and
            // is tracked by id for stop commands.
            FileSenderTask task = new FileSenderTask(groupOwnerAddress, 8081, item);
            task.setListener(transferCallback);
            AvatarHelper.EXECUTOR.execute(task);
            runningTasks.put(item.getId(), task);
        }
    }

    /** 请求对方发送下一个文件 */
    public void requestNextItem() {
        if (controlClient != null && !sendQueue.isEmpty()) {
            // The removed entry only counts outstanding files; the request carries no item, just
            // this device's name and cmd 2.
            sendQueue.remove(0); /** 删除第一个元素 执行下一个 */
            TransInfoObject object = new TransInfoObject();
            object.setDeviceName(AvatarHelper.getDeviceName());
            object.setCmd(2);
            controlClient.sendInfo(object);
        }
    }

    /**
     * 移除指定传输任务
     * <p>
     * 参考 {@link FileTransferBean#getId()}
     *
     * @param bean 待移除的传输任务
     * @param flag 未使用
     */
    public void removeTask(FileTransferBean bean, boolean flag) {
        // Only forgets the task and does not stop it.
        runningTasks.remove(bean.getId());
    }

    /**
     * 移除所有的传输任务
     * 停止所有线程 释放资源 重置状态
     */
    public void clearAll() {
        // Unlike stopAll(), which init() also calls, this drops files queued with addItem(), so
        // the next handshake does not offer them.
        pendingItems.clear();
        stopAll();
    }

    /**
     * 注册广播接收器
     * <p>
     * 用于监听 WiFi P2P 的状态
     */
    private void registerReceiver() {
        if (receiver == null) {
            receiver = new DirectBroadcastReceiver(wifiP2pManager, channel, wifiP2pListener);
            // The null check keeps a second call from registering the receiver twice.
            ContextCompat.registerReceiver(AppThread.getMainContext(), receiver, DirectBroadcastReceiver.buildIntentFilter(), ContextCompat.RECEIVER_EXPORTED);
        }

    }

    /** 取消WIFI连接 */
    private void removeGroup() {
        if (wifiP2pManager != null && channel != null) {
            // The field is cleared at once, but the old channel is kept so it can be closed
            // whether group removal succeeds or fails.
            final WifiP2pManager.Channel oldChannel = channel;
            WifiP2pManager.ActionListener actionListener = new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    closeChannel(oldChannel);
                }

                @Override
                public void onFailure(int reason) {
                    closeChannel(oldChannel);
                }
            };
            wifiP2pManager.removeGroup(channel, actionListener);
            channel = null;
        }
    }

    private void closeChannel(WifiP2pManager.Channel c) {
        // Channel.close() exists from API 27 (O_MR1); on older releases the channel is left open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            try {
                c.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * 设置传输监听器
     * <p>
     * 参考 {@link TransferListener}
     *
     * @param l 监听器
     */
    public void setTransferListener(TransferListener l) {
        this.transferListener = l;
    }

    /**
     * 尝试发现子设备
     *
     * @param l 回调监听器
     */
    public void discoverPeers(P2pEventListener l) {
        // Requires init() to have set wifiP2pManager and channel; the discovery request's own
        // result is ignored, and peers arrive through onPeersAvailable.
        this.peerListener = l;
        wifiP2pManager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int reason) {
            }
        });
    }

    public void notifyItemsChanged() {
        transferCallback.onItemsChanged(selectedItems);
    }

    /** 注销广播接收器 */
    private void unregisterReceiver3() {
        if (receiver != null) {
            try {
                AppThread.getMainContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception ignore) {
            }
        }
    }

    /** 添加待发送文件 */
    public void addItem(MediaItem item) {
        // Files added before connecting go out in the handshake, and each incoming cmd 2 sends one
        // of them.
        pendingItems.add(FileTransferBean.newTransferBean(item));
    }

    public void addItems(List<? extends MediaItem> items) {
        for (MediaItem item : items) {
            addItem(item);
        }
    }

    /**
     * 停止传输
     * @param item 要停止的传输项
     */
    public void stopTransfer(FileTransferBean item) {
        // Style 2 is handled as an outgoing file: the peer gets cmd 4 and the local sender task
        // stops. Other styles count as incoming and stop the server only when the item is the one
        // being received.
        if (item.getItemStyle() == 2) {
            FileSenderTask senderTask = runningTasks.get(item.getId());
            if (senderTask != null) {
                if (controlClient != null) {
                    TransInfoObject object = new TransInfoObject();
                    object.setCmd(4);
                    object.setStopItem(item);
                    controlClient.sendInfo(object);
                }
                senderTask.stop();
            }
        }else{
            if (serverTask != null) {
                if (controlClient != null) {
                    TransInfoObject object = new TransInfoObject();
                    object.setCmd(4);
                    object.setStopItem(item);
                    controlClient.sendInfo(object);
                }
                if (item.equals(serverTask.getCurrentItem())) {
                    serverTask.stop();
                }
            }
        }
    }

    /**
     * 队列发送
     * @param items 发送列表
     */
    public void queueTransfer(List<? extends MediaItem> items) {
        // Nothing is queued or announced without an established connection.
        if (items == null || items.isEmpty() || !connected) {
            return;
        }
        selectedItems.clear();
        for (MediaItem item : items) {
            selectedItems.add(FileTransferBean.newTransferBean(item));
        }
        transferCallback.onItemsChanged(selectedItems);
        // Appended after any files still pending, then announced with cmd 3; each file leaves only
        // when a cmd 2 request arrives.
        pendingItems.addAll(selectedItems);
        if (controlClient != null) {
            TransInfoObject object = new TransInfoObject();
            object.setCmd(3);
            object.setItems(selectedItems);
            controlClient.sendInfo(object);
        }
    }

    /**
     * 连接二维码中的主设备
     * @param bean 二维码信息，包含连接的设备地址
     */
    public void connectToHotspot(HotspotQrCodeBean bean) {
        WifiP2pConfig config = new WifiP2pConfig();
        if (config.deviceAddress != null) {
            config.deviceAddress = bean.getDeviceAddress();
            // PBC selects push-button WPS setup; a failed connect request is reported to the peer
            // listener as a disconnect, and success waits for the connection-info callback.
            config.wps.setup = WpsInfo.PBC;
            wifiP2pManager.connect(channel, config, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int reason) {
                    if (peerListener != null) {
                        peerListener.onDisconnected();
                    }
                }
            });
        }
    }

    /** 停止所有线程 释放资源 重置状态 */
    private void stopAll() {

        // Listeners are cleared first, so callbacks raised during the teardown below find no UI
        // listener; pendingItems are kept, so files added earlier can still be offered after
        // init().
        groupOwnerAddress = null;
        peerListener = null;
        transferListener = null;
        selectedItems.clear();
        unregisterReceiver3();

        if (controlClient != null) {
            controlClient.disconnect();
            controlClient = null;
        }

        for (FileSenderTask task : runningTasks.values()) {
            task.cancel();
        }
        runningTasks.clear();
        if (null != this.wifiP2pManager) {
            if (channel != null) {
                try {
                    // The null listener means the result of stopping discovery is not reported.
                    this.wifiP2pManager.stopPeerDiscovery(channel, null);
                } catch (Exception ignore) {
                }
            }
        }
        sendQueue.clear();
        if (serverTask != null) {
            serverTask.cancel();
            serverTask = null;
        }

        removeGroup();
        connected = false;
    }

    public void init() {

        try {
            // Resets any earlier session first; its exceptions are discarded so initialization
            // still proceeds.
            stopAll();
        } catch (Exception e) {
        }
        if (wifiP2pManager == null) {
            wifiP2pManager = (WifiP2pManager) AppThread.getMainContext().getSystemService(Context.WIFI_P2P_SERVICE);
        }
        // A new channel replaces the one released by stopAll(), and wifiP2pListener also receives
        // channel-loss callbacks.
        this.channel = wifiP2pManager.initialize(AppThread.getMainContext(),
                Looper.getMainLooper(), wifiP2pListener);

        // Unregistering and registering again builds the receiver with the new channel.
        unregisterReceiver3();
        registerReceiver();

    }

    /**
     * P2P 连接回调接口
     */
    public interface P2pEventListener {
        void onSuccess();

        void onDisconnected();

        void onPeersAvailable(Collection<WifiP2pDevice> deviceList);
    }


    //-----------------------------传输操作回调(调用主线程)----------------------

    private final TransferListener transferCallback = new TransferListener() {

        @Override
        public void onItemsChanged(final List<FileTransferBean> items) {
            super.onItemsChanged(items);
            // 刷新列表，当有新文件被添加或移除时
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (transferListener != null) {
                        transferListener.onItemsChanged(items);
                    }
                }
            });
        }

        @Override
        public void onTransferFailed(final FileTransferBean tranferReceived, final Throwable throwable) {
            // 接收的文件结束后请求下一个
            if (tranferReceived.getItemStyle() == 1) {
                requestNextItem();
            }
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (transferListener != null) {
                        transferListener.onTransferFailed(tranferReceived, throwable);
                    }
                }
            });
        }

        @Override
        public void onProgress(FileTransferBean receiveInfo, long transferSize, long sourceSize) {

            if (progressSubject != null) {
                /** 使用 RxJava 主题发布进度 */
                receiveInfo.setTransferSize(transferSize);
                receiveInfo.setSourceSize(sourceSize);
                progressSubject.onNext(receiveInfo);
            }
        }

        @Override
        public void onTransferStarted(final FileTransferBean tranferStarted) {
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (transferListener != null) {
                        transferListener.onTransferStarted(tranferStarted);
                    }
                }
            });
        }

        @Override
        public void onDisconnected() {
            //连接断开
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (transferListener != null) {
                        transferListener.onDisconnected();
                    }
                }
            });
        }

        @Override
        public void onTransferFinished(final FileTransferBean tranferFinished) {
            // A finished style 1 item requests the next announced file, as a failed one does.
            if (tranferFinished.getItemStyle() == 1) {
                requestNextItem();
            }
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (transferListener != null) {
                        transferListener.onTransferFinished(tranferFinished);
                    }
                }
            });
        }
    };
}

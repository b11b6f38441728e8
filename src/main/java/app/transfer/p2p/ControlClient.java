/*
 * Keeps one control socket to a peer: run() connects, sends a cmd 1 handshake object, then blocks
 * reading command objects until a read fails or the socket closes. Every message travels as its
 * own Java serialization stream: run() and sendInfo() open a new ObjectOutputStream per object,
 * and readLoop() opens a new ObjectInputStream per object, so each object comes with its own
 * stream header. Later outgoing commands go through one static single-thread executor. Results
 * reach the inherited callback through onSend and onReceive, and incoming class names are checked
 * against a package allowlist before any class is resolved.
 */
package app.transfer.p2p;

import com.brarinex.base.MagCoreConfig;
import com.drasavik.vidtubeapp.ui.filetransfer.bean.FileTransferBean;
import com.drasavik.vidtubeapp.ui.filetransfer.p2p.TransInfoObject;

import transfer.AvatarHelper;
import transfer.TransferSessionBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ControlClient extends TransferSessionBase implements Runnable {

    /**
     * Static, so every ControlClient instance shares this one thread, and sendInfo() writes run
     * one at a time in submission order.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Serialized into the cmd 1 handshake in run(); disconnect() drops the reference.
     */
    private List<FileTransferBean> items; //需要互传的文件列表
    private Socket socket;
    private final String host;  // 用于连接的主机IP
    private OutputStream outputStream;
    private ObjectOutputStream objectOutputStream;

    /**
     * Port and callback are kept by the base class; nothing connects until run() executes.
     */
    public ControlClient(String host, int port, List<FileTransferBean> items, Callback l) {
        super(port, l);
        this.items = items;
        this.host = host;
    }

    /**
     * 关闭所有打开的输入/输出流。
     * 释放通信过程中资源占用。
     */
    private void closeStreams() {
        if (outputStream != null) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (IOException ignored) {
            }
        }

        if (objectOutputStream != null) {
            try {
                objectOutputStream.close();
                objectOutputStream = null;
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 断开控制客户端连接
     */
    public void disconnect() {
        // Under the java.net.Socket contract, closing the socket's output stream also closes the
        // socket, so the check below may find it already closed.
        closeStreams();
        items = null;
        // With the callback cleared, a readLoop() blocked on this socket ends without reporting
        // anything once the close below makes its read throw.
        callback = null;
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
                socket = null;
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 发送控制指令
     *
     * @param object 指令对象
     */
    public void sendInfo(TransInfoObject object) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Needs run() to have created and connected the socket first; otherwise the
                    // caught exception reports onSend(null, false).
                    outputStream = socket.getOutputStream();
                    // A fresh stream writes a new serialization header before the object, matching
                    // the per-object input stream that readLoop() opens on its side.
                    objectOutputStream = new ObjectOutputStream(outputStream);
                    objectOutputStream.writeObject(object);
                    if (callback != null) {
                        callback.onSend(object, true);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onSend(null, false);
                    }
                }
            }
        });
    }

    @Override
    public void run() {
        try {
            if (socket == null) {
                socket = new Socket();
                // bind(null) picks an ephemeral local port and any local address before
                // connecting.
                socket.bind(null);
            }

            //连接到serverSocket
            if (!socket.isConnected()) {
                // The timeout is 10000 ms, so an unreachable host fails after 10 s and is reported
                // as onSend(null, false).
                socket.connect((new InetSocketAddress(host, port)), 10000);
            }

            outputStream = socket.getOutputStream();
            objectOutputStream = new ObjectOutputStream(outputStream);

            TransInfoObject sentTransInfo = new TransInfoObject();
            sentTransInfo.setDeviceId(MagCoreConfig.deviceId);
            sentTransInfo.setDeviceName(AvatarHelper.getDeviceName());
            // Command 1 is the opening handshake, carrying this device's id and name and the file
            // list given to the constructor.
            sentTransInfo.setCmd(1);
            sentTransInfo.setItems(items);
            objectOutputStream.writeObject(sentTransInfo);

            if (callback != null) {
                callback.onSend(sentTransInfo, true);
            }

            //循环接收服务端的命令
            readLoop();

        } catch (Exception e) {
            // Covers failures while connecting or writing the handshake; readLoop() catches its
            // own exceptions and reports them through onReceive.
            if (callback != null) {
                callback.onSend(null, false);
            }
        }
    }

    /**
     * 循环读取数据，不间断的读取
     * 其中读取了服务端发送过来的对象并进行回调
     * {@link Callback#onReceive(TransInfoObject, boolean)}
     */
    private void readLoop() {

        while (true) {

            // Checked before each read so a socket closed by disconnect() stops the loop without
            // another blocking read.
            if (socket == null || socket.isClosed()) {
                break;
            }

            try {
                InputStream inputStream = socket.getInputStream();
                // A new filtering input stream per object reads the header written before each
                // object by the sender.
                ObjectInputStream objectInputStream = openObjectInput(inputStream);
                TransInfoObject receiveInfo = (TransInfoObject) objectInputStream.readObject();
                if (callback != null) {
                    callback.onReceive(receiveInfo, true);
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onReceive(null, false);
                }
                // Any error, including end of stream when the peer closes, is reported once as
                // onReceive(null, false) and ends both the loop and run().
                break;
            }
        }
    }

    /**
     * 创建只解析指令对象相关类的对象输入流
     */
    private static ObjectInputStream openObjectInput(InputStream in) throws IOException {
        // Class and proxy-interface resolution both pass through checkClassName(), so a stream
        // naming any other type fails with InvalidClassException before that type is loaded.
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                checkClassName(desc.getName());
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                for (String name : interfaces) {
                    checkClassName(name);
                }
                return super.resolveProxyClass(interfaces);
            }
        };
    }

    private static void checkClassName(String name) throws InvalidClassException {
        String n = name;
        boolean array = false;
        while (n.startsWith("[")) {
            n = n.substring(1);
            array = true;
        }
        if (array) {
            if (n.length() == 1) {
                return;
            }
            if (n.startsWith("L") && n.endsWith(";")) {
                n = n.substring(1, n.length() - 1);
            }
        }
        int dot = n.lastIndexOf('.');
        String pkg = dot < 0 ? "" : n.substring(0, dot);
        // Matching is exact for java.lang and java.util, so a java.util.concurrent class is
        // rejected, while the app's own package and every subpackage of it pass; a class with no
        // package matches none of these and is rejected.
        if (pkg.equals("java.lang") || pkg.equals("java.util")
                || pkg.equals("com.drasavik.vidtubeapp")
                || pkg.startsWith("com.drasavik.vidtubeapp.")) {
            return;
        }
        throw new InvalidClassException(name, "Unexpected class in stream");
    }
}

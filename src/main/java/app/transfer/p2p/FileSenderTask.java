/*
 * Sends one file to a receiver over its own socket: run() connects, reports the start, writes the
 * file's bean as a serialized object with the size filled in, then streams the raw file bytes on
 * the same output stream in 8192-byte chunks. Each chunk is written under the inherited lock,
 * where a paused task waits and a stopped task aborts, and progress is reported after every chunk.
 * Whether the transfer finishes or fails, run() ends by calling cancel(), which closes the
 * streams, the file and the socket.
 */
package app.transfer.p2p;

import com.drasavik.vidtubeapp.ui.filetransfer.bean.FileTransferBean;

import transfer.TransferTaskBase;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 文件发送任务
 * <p>
 * 方法调用链：
 * 1. {@code FileTransferManager#connectToHotspot} 触发连接请求
 * <p>
 * 2. 连接信息可用后，{@link FileTransferManager} 中的 {@code wifiP2pListener} 监听器回调 {@code startControlClient()} 方法
 * <p>
 * 3. {@link ControlClient#run()} 建立与服务端的控制连接
 * <p>
 * 4. 自动循环接收 服务端的 {@code TransInfoObject} 的各种指令，指令在 {@link ControlClient.Callback} 的 {@code onReceive} 中实现分发
 * <p>
 * 当需要接收下一个文件时，调用 {@link FileTransferManager#requestNextItem()} 表示请求
 * 如果 {@code onReceive} 收到指令为 {@code cmd == 2}
 * 则执行 {@link FileSenderTask#run()} 来发送队列里面的下一个文件
 */
public class FileSenderTask extends TransferTaskBase implements Runnable {

    private final String host;  // 用于连接的目标主机IP
    private Socket socket;

    private OutputStream outputStream;
    private RandomAccessFile randomAccessFile;

    private ObjectOutputStream objectOutputStream;

    /**
     * The bean goes into the base-class field that run() reads for the file path and metadata.
     */
    public FileSenderTask(String host, int port, FileTransferBean bean) {
        super(port);
        this.host = host;
        this.bean = bean;
    }

    @Override
    public void cancel() {
        // Also called from run()'s finally block, so it can run more than once; each close below
        // sits behind a null or closed check.
        super.cancel();

        closeStreams();

        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
                socket = null;
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 关闭所有打开的输入/输出流。
     * 释放通信过程中资源占用。
     */
    private void closeStreams() {
        if (objectOutputStream != null) {
            try {
                objectOutputStream.close();
                objectOutputStream = null;
            } catch (IOException ignored) {
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (IOException ignored) {
            }
        }

        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
                randomAccessFile = null;
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void run() {
        /** 建立 "客户端" Socket */
        try {
            if (socket == null) {
                socket = new Socket();
                socket.bind(null);
                // Connects only when no socket exists yet, with a 30000 ms timeout.
                socket.connect((new InetSocketAddress(host, port)), 30000);
            }

            notifyStarted();

            /** 发送文件信息和文件内容 */
            File file = new File(bean.getFilePath());    // 要传的文件
            long fileSize = file.length();  // 文件的大小
            // The size is set before the bean is serialized, so the receiver learns how many raw
            // bytes follow the object.
            bean.setSourceSize(fileSize);

            //用于之后发送FileInfo类的一些文件信息
            outputStream = socket.getOutputStream();
            objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(bean);

            randomAccessFile = new RandomAccessFile(file, "r");
            byte[] bytes = new byte[8192];

            //用于之后边读边写，发送文件实体内容
            int length;
            long totalWrote = 0;
            // Example: a 20000-byte file reads as 8192, 8192 and 3616 bytes, reporting progress of
            // 8192, 16384 and 20000 out of 20000.
            while ((length = randomAccessFile.read(bytes)) != -1) {

                // Checked after a chunk is read but before it is written; the exception lands in
                // the catch below and is reported through notifyFailed().
                if (stopped) throw new RuntimeException("Sender task is stopped");

                synchronized (lock) {
                    // 暂停
                    if (paused) {
                        try {
                            // Waits once per chunk until another thread notifies the lock; an
                            // interrupt is swallowed and the chunk is written anyway.
                            lock.wait();
                        } catch (InterruptedException ignore) {
                        }
                    }

                    outputStream.write(bytes, 0, length);

                    totalWrote += length;
                    notifyProgress(totalWrote, fileSize);
                }
            }
            notifyFinished();
        } catch (Exception e) {
            notifyFailed(e);
        } finally {
            // Runs on success and failure alike, releasing the file and the connection.
            cancel();
        }
    }
}

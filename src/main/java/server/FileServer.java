/*
 * Receives files on one port: run accepts one connection at a time, and receive reads a serialized
 * FileTransferBean, writes exactly sourceSize following bytes to a file chosen by targetFile, and
 * reports start, progress, finish or failure to the listener. The volatile fields are shared with
 * whichever thread calls setListener, stop and cancel. stop closes only the current socket, which
 * fails that item and lets run accept the next. cancel clears the listener and closes both
 * sockets, so accept throws and run ends without onDisconnected.
 */
package server;

import com.drasavik.vidtubeapp.ui.filetransfer.bean.FileTransferBean;
import com.drasavik.vidtubeapp.util.StoragePaths;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import listener.TransferListener;

/**
 * Receives the files FileSenderTask sends, one connection per file: a serialized
 * FileTransferBean followed by its sourceSize raw bytes. The file is saved under the public
 * music or video folder. stop() ends the item being received; cancel() shuts the server down.
 */
public class FileServer implements Runnable {

    private volatile ServerSocket serverSocket;
    private volatile Socket socket;
    private volatile FileTransferBean currentItem;
    private volatile TransferListener listener;
    private volatile boolean cancelled;

    /**
     * Binds at once: the managers ask the peer for a file right after starting this server's
     * thread, so the peer's connection must find the port already listening.
     */
    public FileServer(int port) {
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(port));
        } catch (IOException e) {
            // A failed bind leaves the socket closed, so the first accept in run throws and the
            // listener hears onDisconnected.
            close(serverSocket);
        }
    }

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    public boolean isReceiving() {
        return currentItem != null;
    }

    public FileTransferBean getCurrentItem() {
        return currentItem;
    }

    public void stop() {
        close(socket);
    }

    public void cancel() {
        cancelled = true;
        // Cleared before the sockets close, so the failure this causes in receive reports nothing.
        listener = null;
        close(serverSocket);
        close(socket);
    }

    @Override
    public void run() {
        try {
            while (!cancelled) {
                // Connections are handled one after another on this thread; a second sender waits
                // in the backlog until receive returns.
                socket = serverSocket.accept();
                receive(socket);
            }
        } catch (IOException e) {
            // An unbound port, or any failure that no cancel() asked for, ends the transfer.
            TransferListener l = listener;
            if (!cancelled && l != null) {
                l.onDisconnected();
            }
        } finally {
            close(serverSocket);
        }
    }

    private void receive(Socket s) {
        FileTransferBean bean = null;
        File file = null;
        try {
            InputStream in = s.getInputStream();
            bean = (FileTransferBean) new ObjectInputStream(in) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    // Only classes in java.lang or under the app's own package may be resolved.
                    // For example, "java.util.ArrayList" is rejected: the throw becomes a failed
                    // item with bean still null, so no onTransferFailed fires.
                    String pkg = name.substring(0, Math.max(name.lastIndexOf('.'), 0));
                    if (!pkg.equals("java.lang") && !name.startsWith("com.drasavik.vidtubeapp.")) {
                        throw new InvalidClassException(name, "Unexpected class in transfer stream");
                    }
                    return super.resolveClass(desc);
                }
            }.readObject();
            // targetFile reads the sender's path from the bean, so it must run before setFilePath
            // replaces that path with the local one.
            file = targetFile(bean);
            bean.resetReceiveParams();
            bean.setFilePath(file.getAbsolutePath());
            // Set before onTransferStarted so isReceiving is true while the listener reacts; it is
            // cleared on finish or failure.
            currentItem = bean;
            TransferListener l = listener;
            if (l != null) {
                l.onTransferStarted(bean);
            }
            long total = bean.getSourceSize();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (OutputStream out = new FileOutputStream(file)) {
                int n;
                // Each read asks for at most the bytes still owed, so nothing past the file is
                // consumed; e.g. a sourceSize of 20000 reads 8192, 8192, then 3616.
                while (done < total && (n = in.read(buffer, 0, (int) Math.min(buffer.length, total - done))) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    l = listener;
                    if (l != null) {
                        l.onProgress(bean, done, total);
                    }
                }
            }
            // A sender that closes early ends the loop with done short of total; the exception
            // sends it to the catch, which deletes the partial file.
            if (done < total) {
                throw new EOFException("Transfer ended at " + done + " of " + total);
            }
            currentItem = null;
            l = listener;
            if (l != null) {
                l.onTransferFinished(bean);
            }
        } catch (Exception e) {
            currentItem = null;
            if (file != null) {
                file.delete();
            }
            TransferListener l = listener;
            if (bean != null && l != null) {
                l.onTransferFailed(bean, e);
            }
        } finally {
            close(s);
        }
    }

    /**
     * Keeps the sender's file name; an existing file of that name gets the item id in front.
     */
    private static File targetFile(FileTransferBean bean) {
        String dir = bean.getMediaType() == 1 ? StoragePaths.publicMusicDir
                : bean.getMediaType() == 2 ? StoragePaths.publicVideoDir : StoragePaths.publicRootDir;
        new File(dir).mkdirs();
        String name = new File(bean.getFilePath()).getName();
        File file = new File(dir, name.isEmpty() ? bean.getId() : name);
        return file.exists() ? new File(dir, bean.getId() + "_" + file.getName()) : file;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}

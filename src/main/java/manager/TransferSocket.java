/*
 * Serves one peer over a TCP control channel that carries serialized TransInfoObject commands both
 * ways. run binds the port, accepts a single connection, records the peer's address and then reads
 * objects until an error or close ends the loop. Each object read passes through a class filter
 * and is reported to the callback. Outgoing commands are written on a shared single-thread
 * executor.
 */
package manager;

import com.drasavik.vidtubeapp.ui.filetransfer.p2p.TransInfoObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import transfer.TransferSessionBase;

public class TransferSocket extends TransferSessionBase implements Runnable {
    private ServerSocket serverSocket;
    private Socket socket;
    private InputStream inputStream;
    private ObjectInputStream objectInputStream;
    /**
     * This executor is static and single-threaded, so all instances write commands one at a time,
     * in the order they are submitted.
     */
    private static final Executor sendExecutor = Executors.newSingleThreadExecutor();
    private String remoteAddress;


    public TransferSocket(int port, Callback callback) {
        super(port, callback);
    }

    @Override
    public void run() {
        try {
            if (serverSocket == null) {
                serverSocket = new ServerSocket();
                serverSocket.setReuseAddress(true);
                serverSocket.bind(new InetSocketAddress(port));
            }
            // Only one connection is ever accepted. After the receive loop ends, this thread
            // finishes without accepting again.
            socket = serverSocket.accept();
            remoteAddress = socket.getInetAddress().getHostAddress();
            receiveLoop();
        } catch (Exception e) {
            Callback listener = callback;
            if (listener != null) {
                listener.onReceive(null, false);
            }
        }
    }

    private void receiveLoop() {
        for (; ; ) {
            if (socket == null || socket.isClosed()) {
                break;
            }
            try {
                inputStream = socket.getInputStream();
                // A fresh ObjectInputStream is needed for every message because sendCommand wraps
                // each object in a new ObjectOutputStream, and each one writes its own stream
                // header.
                objectInputStream = new ObjectInputStream(inputStream) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // The name is checked before the class is loaded, so a name that
                        // isAcceptedClass rejects ends the read with InvalidClassException.
                        if (!isAcceptedClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class in transfer stream");
                        }
                        return super.resolveClass(desc);
                    }
                };
                TransInfoObject object = (TransInfoObject) objectInputStream.readObject();
                Callback listener = callback;
                if (listener != null) {
                    listener.onReceive(object, true);
                }
            } catch (Exception e) {
                // Any read or filter error reports failure once, closes the streams and the
                // socket, and ends the loop for good.
                Callback listener = callback;
                if (listener != null) {
                    listener.onReceive(null, false);
                }
                closeStreams();
                Socket s = socket;
                if (s != null) {
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                }
                break;
            }
        }
    }

    private static boolean isAcceptedClass(String name) {
        String n = name;
        if (n.startsWith("[")) {
            while (n.startsWith("[")) {
                n = n.substring(1);
            }
            if (n.length() == 1) {
                return true;
            }
            if (n.startsWith("L") && n.endsWith(";")) {
                n = n.substring(1, n.length() - 1);
            }
        }
        int dot = n.lastIndexOf('.');
        String pkg = dot < 0 ? "" : n.substring(0, dot);
        return pkg.equals("java.lang") || pkg.equals("java.util")
                || n.startsWith("com.drasavik.vidtubeapp.");
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    /**
     * Does nothing until a connection has been accepted. The write happens later on the executor,
     * and its result is reported through onSend.
     */
    public void sendCommand(final TransInfoObject object) {
        if (socket != null) {
            sendExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        OutputStream outputStream = socket.getOutputStream();
                        final ObjectOutputStream oos = new ObjectOutputStream(outputStream);
                        oos.writeObject(object);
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
    }

    private void closeStreams() {
        if (inputStream != null) {
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
            }
        }
        if (objectInputStream != null) {
            try {
                objectInputStream.close();
                objectInputStream = null;
            } catch (IOException e) {
            }
        }
    }

    public void disconnect() {
        closeStreams();
        // The callback is cleared before the socket closes, so the read failure that the close
        // causes in receiveLoop is not reported to the old owner.
        callback = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
        if (serverSocket != null) {
            if (!serverSocket.isClosed()) {
                try {
                    serverSocket.close();
                    serverSocket = null;
                } catch (IOException e) {
                }
            }
        }
    }
}

package transfer;

import com.drasavik.vidtubeapp.ui.filetransfer.p2p.TransInfoObject;

/**
 * Base of the control-command sessions (TransferSocket on the receiver, ControlClient on the
 * sender). Holds the port and the callback; subclasses clear the callback on disconnect.
 */
public abstract class TransferSessionBase {

    protected final int port;

    protected volatile Callback callback;

    public TransferSessionBase(int port, Callback callback) {
        this.port = port;
        this.callback = callback;
    }

    public interface Callback {
        /**
         * A command read from the peer; object is null when the session failed.
         */
        void onReceive(TransInfoObject object, boolean success);

        /**
         * A command written to the peer; object is null when writing failed.
         */
        void onSend(TransInfoObject object, boolean success);
    }
}

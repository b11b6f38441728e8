/*
 * Lets a subclass see each Handler message first. If handleIntercept returns true the message
 * stops there; otherwise it goes to the wrapped next callback, and with no next callback the
 * result is false.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

public abstract class ChainedHandlerCallback implements Handler.Callback {

    public Handler.Callback next;

    public ChainedHandlerCallback(Handler.Callback next) {
        this.next = next;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (handleIntercept(msg)) {
            return true;
        } else if (next != null) {
            return next.handleMessage(msg);
        }
        return false;
    }

    public abstract boolean handleIntercept(@NonNull Message msg);
}

// Stand-in for Firebase Cloud Messaging (a Google service, not rebuilt): only the members this app calls.
package com.google.firebase.messaging;

import android.os.Bundle;

/** A received push message, read from the extras it was delivered with. */
public class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }

    /** The sender, from the "from" extra. */
    public String getFrom() {
        return data.getString("from");
    }
}

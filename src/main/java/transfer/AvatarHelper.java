package transfer;

import android.os.Build;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * This device's name as shown to the peer, and the executor the file sender tasks run on.
 */
public class AvatarHelper {

    public static final Executor EXECUTOR = Executors.newCachedThreadPool();

    public static String getDeviceName() {
        return Build.MODEL;
    }
}

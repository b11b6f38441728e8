package app.compat;

import java.lang.reflect.Field;

import kotlin.random.Random;

import app.random.RandomBase;
import evtavia.CurrentEvtaVia;

/**
 * getRandom: when the SDK level is 34 or higher, or unknown, uses CurrentEvtaVia;
 * otherwise falls back to the base implementation.
 * isSdkAtLeast: compares SdkVersion.sdkInt with the given API level; returns true
 * if the version is unknown.
 */
public class RandomCompat extends RandomBase {

    @Override
    public Random getRandom() {
        return isSdkAtLeast(34) ? new CurrentEvtaVia() : super.getRandom();
    }

    public final boolean isSdkAtLeast(int sdk) {
        Integer v = SdkVersion.sdkInt;
        return v == null || v >= sdk;
    }

    public static final class SdkVersion {
        public static final SdkVersion INSTANCE;
        public static final Integer sdkInt;

        static {
            SdkVersion sdkVersion = new SdkVersion();
            INSTANCE = sdkVersion;
            Integer sdk = null;
            try {
                // Looked up by reflection so that this class also loads where android.os.Build is
                // absent; any failure leaves the level unknown.
                Class<?> cls = Class.forName("android.os.Build$VERSION");
                Field field = cls.getField("SDK_INT");
                Object raw = field.get(null);
                if (raw instanceof Integer) {
                    sdk = (Integer) raw;
                }
            } catch (Throwable ignored) {
            }
            // A level of zero or below counts as unknown and is stored as null.
            sdkInt = sdk != null && sdk > 0 ? sdk : null;
        }
    }
}

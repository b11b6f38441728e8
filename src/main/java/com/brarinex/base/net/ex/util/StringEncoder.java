package com.brarinex.base.net.ex.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the event text for upload.
 */
public class StringEncoder {

    /**
     * Base64 (no line breaks) of the UTF-8 bytes.
     */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}

/*
 * Holds one ad error's code and message, plus a static table of recognised error codes for each ad
 * source key, which isKnownErrorCode checks.
 */
package com.priraro.ssp.request;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AdError2 {
    // known error codes per ad source
    private final static HashMap<String, List<Integer>> platformErrorCodes = new HashMap<>();

    static {

        // The three source keys below share this one list instance.
        List<Integer> list = Arrays.asList(0, 2, 3);
        platformErrorCodes.put("GO", list);
        platformErrorCodes.put("GM", list);
        platformErrorCodes.put("GO-AM-App", list);
        list = Arrays.asList(204, -5201, -1000,
                -1001, -1009, -5001,
                -5209);
        platformErrorCodes.put("AL-MAX", list);
    }

    private int code;
    private String message;

    public AdError2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static boolean isKnownErrorCode(String sdkType, int code) {
        List<Integer> list = platformErrorCodes.get(sdkType);
        // A key with no entry, null included, gets null from HashMap.get and so returns false; the
        // int code is boxed before contains.
        return list != null && list.contains(code);
    }


    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }


}

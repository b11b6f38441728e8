/*
 * Parses strings to float, int or long. Null or empty input, and any text the parser rejects, give
 * zero instead of an exception.
 */
package app.util;

import android.text.TextUtils;

public class NumberParser {
    public static float parseFloat(String str){
        try {
            if (TextUtils.isEmpty(str)){
                return 0f;
            }
            return Float.parseFloat(str);
        }catch (Exception e){
            return 0f;
        }
    }
    public static int parseInt(String str){
        try {
            if (TextUtils.isEmpty(str)){
                return 0;
            }
            // Integer.parseInt rejects surrounding spaces and values outside the int range, so
            // those inputs also end up as 0.
            return Integer.parseInt(str);
        }catch (Exception e){
            return 0;
        }
    }
    public static long parseLong(String str){
        try {
            if (TextUtils.isEmpty(str)){
                return 0L;
            }
            return Long.parseLong(str);
        }catch (Exception e){
            return 0;
        }
    }
}

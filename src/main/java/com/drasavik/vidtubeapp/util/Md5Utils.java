/*
 * Produces the lowercase hex MD5 digest of a string's default-charset bytes, plus an 8-character
 * slice of that digest.
 */
package com.drasavik.vidtubeapp.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5
 */
public class Md5Utils {

    /**
     * md5
     */
    public static String md5(String text) {
        try {
            //创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            //计算后获得字节数组
            byte[] bytes = md.digest(text.getBytes());
            StringBuilder builder = new StringBuilder();
            //把数组每一字节（一个字节占八位）换成16进制连成md5字符串
            for (int i = 0; i < bytes.length; i++) {
                // Java bytes are signed, so negatives are shifted into 0..255, and values under 16
                // get a leading zero to keep every byte at two digits. For example, byte -1
                // becomes 255 and prints ff, while 10 prints 0a.
                int temp = bytes[i];
                if (temp < 0) {
                    temp += 256;
                }
                if (temp < 16) {
                    builder.append("0");
                }
                builder.append(Integer.toHexString(temp));
            }

            return builder.toString();

        } catch (NoSuchAlgorithmException err) {//创建信息摘要失败
            return "";
        }
    }

    public static String md5Short(String text) {
        // Takes characters 8 through 15 of the 32-character digest. The empty string from the
        // failure branch has no such range, so substring would throw.
        return md5(text).substring(8, 16);
    }
}

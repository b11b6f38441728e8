package com.drasavik.vidtubeapp.util;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Sort keys for titles: a Chinese character becomes its pinyin ("张" gives "zhang") through the
 * platform's ICU transliterator (Android 10+); any other character, or any character on older
 * versions, is kept as it is.
 */
public class PinyinUtils {
    private static Transliterator hanToLatin;

    public static synchronized String getPinyin(char c) {
        String s = String.valueOf(c);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
            return s;
        }
        if (hanToLatin == null) {
            hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return hanToLatin.transliterate(s);
    }
}

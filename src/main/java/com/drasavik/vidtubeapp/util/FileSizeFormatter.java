/*
 * Turns a byte count into a short, readable size with a binary unit suffix.
 */
package com.drasavik.vidtubeapp.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FileSizeFormatter {

    public static String formatFileSize(long mFileSize) {
        NumberFormat df = new DecimalFormat("###.0");
        String unitName;
        // Tries units from largest to smallest and keeps the first one the size reaches. For
        // example, 1536 falls short of GB and MB, lands on KB, and prints 1.5KB.
        long unit = 1024 * 1024 * 1024L;
        if (mFileSize / unit >= 1) {
            unitName = "GB";
        } else {
            unit = 1024 * 1024L;
            if (mFileSize / unit >= 1) {
                unitName = "MB";
            } else {
                unit = 1024L;
                if (mFileSize / unit >= 1) {
                    unitName = "KB";
                } else {
                    unit = 1L;
                    unitName = "B";
                }
            }
        }

        // Sizes under 1024, including zero and negatives, skip the decimal pattern and print as
        // whole bytes, e.g. 512B.
        if (unit > 1) {
            return df.format(mFileSize * 1.0 / unit) + unitName;
        } else {
            return mFileSize + unitName;
        }
    }
}

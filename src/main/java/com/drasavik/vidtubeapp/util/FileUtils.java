/*
 * Groups file and text helpers: an audio extension list, byte-bounded string truncation,
 * replacement of file-name characters, crash report writing and stream copying. Crash reporting
 * takes two steps. saveCrashReport builds a text report from a throwable plus device details, then
 * hands it to writeCrashLog, which stores it in a crash folder under StoragePaths.itemCacheDir.
 * truncateToBytes and writeCrashLog catch their own exceptions, while copyFile lets I/O errors
 * escape unchecked through SneakyThrows.
 */
package com.drasavik.vidtubeapp.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;

public class FileUtils {

    /**
     * Lists lower-case extensions without the dot. List lookups are case-sensitive, so callers
     * should lower-case an extension before checking it.
     */
    public static List<String> AUDIO_EXTENSIONS = Arrays.asList(
            "mp3",
            "m4a",
            "wav",
            "3gpp",
            "ogg",
            "amr", "aac",
            "flac");

    /**
     * Cuts a string so that its byte length, in the platform default charset, fits within maxBytes
     * without splitting a surrogate pair. Empty or null input, or maxBytes below 1, gives an empty
     * string.
     */
    public static String truncateToBytes(String s, int maxBytes) {
        if (TextUtils.isEmpty(s) || maxBytes < 1) {
            return "";
        }

        try {
            // Example: with maxBytes 30, any string of 9 or fewer chars is returned untouched
            // without counting bytes.
            if (s.length() < maxBytes / 3) {
                //utf-8 中文字符占3字节长度，所以可以直接返回
                return s;
            }

            StringBuilder builder = new StringBuilder();
            char[] chars = s.toCharArray();
            int temp = 0;
            for (int i = 0; i < chars.length; ) {
                // Bytes are counted per code point; the loop stops at the first code point that
                // would pass maxBytes.
                int n = Character.charCount(Character.codePointAt(chars, i));
                temp += new String(chars, i, n).getBytes().length;
                // Example with UTF-8 and maxBytes 4 on "aé中": a brings the total to 1 and é to 3,
                // but 中 would make it 6, so "aé" is returned.
                if (temp > maxBytes) {
                    break;
                }
                builder.append(chars, i, n);
                i += n;
            }

            s = builder.toString();
        } catch (Exception ignored) {
        }
        // If anything above throws before the reassignment, the original string comes back
        // unchanged.
        return s;
    }

    /**
     * Replaces each listed punctuation character with an underscore, one for one, so the length
     * never changes. Empty or null input gives an empty string.
     */
    public static String sanitizeFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return name
                .replace('#', '_')
                .replace('$', '_')
                .replace('<', '_')
                .replace('>', '_')
                .replace('+', '_')
                .replace('%', '_')
                .replace('!', '_')
                .replace('`', '_')
                .replace('&', '_')
                .replace('*', '_')
                .replace('\'', '_')
                .replace('|', '_')
                .replace('?', '_')
                .replace('{', '_')
                .replace('}', '_')
                .replace(':', '_')
                .replace('=', '_')
                .replace('/', '_')
                .replace('\\', '_')
                .replace('/', '_')
                .replace('@', '_')
                .replace('"', '_');
    }

    /**
     * Creates the crash directory on demand and overwrites any existing file of the same name.
     * Content is written with the platform default charset.
     */
    public static void writeCrashLog(String fileName, String content) {
        FileOutputStream fileOutputStream = null;
        try {
            // The path is built by plain string concatenation, so itemCacheDir needs a trailing
            // separator for crash to become a subfolder.
            File dir = new File(StoragePaths.itemCacheDir + "crash");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File crashFile = new File(dir, fileName);
            fileOutputStream = new FileOutputStream(crashFile);
            fileOutputStream.write(content.getBytes());
        } catch (Exception ignored) {

        } finally {
            // Closing in finally runs whether or not the write failed, and any error while closing
            // is dropped too.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ignored) {
                }
            }
        }

    }

    /**
     * The report holds a yyyy-MM-dd-HH-mm-ss timestamp line, the OS release, the device model,
     * then a separator and the full stack trace. printStackTrace already writes the chain of
     * causes into that trace.
     */
    public static void saveCrashReport(Throwable throwable) {
        StringBuilder reportContent = new StringBuilder();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        StringWriter stackTrace = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stackTrace);
        throwable.printStackTrace(printWriter);

        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause = cause.getCause();
        }
        printWriter.close();
        String result = stackTrace.toString();
        String time = dateFormat.format(new Date());

        reportContent.append(time).append("\n");
        reportContent.append("Android Version: ").append(Build.VERSION.RELEASE).append("\n");
        reportContent.append("Phone model: ").append(Build.MODEL).append("\n");
        reportContent.append("==  ==  ==").append(result);

        long ts = System.currentTimeMillis();


        // The name joins the formatted second with the millisecond clock, so two crashes in the
        // same second still get different files unless they share a millisecond.
        writeCrashLog("3.0.5.1-crash-" + time + "-" + ts + ".txt",
                reportContent.toString());
    }


    /**
     * Copies a file into a stream the caller owns, in 8 KB chunks. Only the input stream is closed
     * here, so the caller remains responsible for closing os.
     */
    @SneakyThrows
    public static void copyFile(File file, FileOutputStream os) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            byte[] bytes = new byte[8 * 1024];
            int c;
            // Stops at end of stream, where read returns -1.
            while ((c = is.read(bytes)) > 0) {
                os.write(bytes, 0, c);
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}

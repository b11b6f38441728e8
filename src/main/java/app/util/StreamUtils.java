package app.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamUtils {
    /**
     * Returns null if the read fails before decoding, including for a null stream. Bytes are
     * decoded with the platform default charset.
     */
    public static String readToString(InputStream stream){
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] byt = new byte[2048];
        int i;
        String s = null;
        try {
            while ((i = stream.read(byt)) != -1) {
                outputStream.write(byt, 0, i);
            }
            s = new String(outputStream.toByteArray());
        }catch (Exception e){
            // ignore; the text read so far, if complete, is still returned
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
                // ignore; the text read so far, if complete, is still returned
            }
        }
        return s;
    }
}

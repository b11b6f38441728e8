// Stand-in for AwesomeQRCode (not served by the Maven registry): only the members this app calls.
package com.github.sumimakito.awesomeqr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Renders QR codes as bitmaps: black modules on white, with the encoding done by ZXing.
 */
public final class AwesomeQRCode {

    private AwesomeQRCode() {
    }

    /** Receives the result of Renderer.renderAsync, on the rendering thread. */
    public interface Callback {

        void onRendered(Renderer renderer, Bitmap bitmap);

        void onError(Renderer renderer, Exception e);
    }

    /**
     * Collects the settings of one QR code. The bitmap is size x size pixels: a blank border of
     * margin pixels on every side and the code filling the rest, each dark module drawn as a
     * square of dotScale times the module size, centred in its cell.
     */
    public static final class Renderer {

        private String contents;
        private int size = 800;
        private int margin = 20;
        private float dotScale = 1f;

        public Renderer contents(String contents) {
            this.contents = contents;
            return this;
        }

        public Renderer size(int size) {
            this.size = size;
            return this;
        }

        public Renderer margin(int margin) {
            this.margin = margin;
            return this;
        }

        public Renderer dotScale(float dotScale) {
            this.dotScale = dotScale;
            return this;
        }

        /**
         * Renders on a new background thread, then calls onRendered with the bitmap, or onError
         * when the settings are invalid or the contents cannot be encoded. Both are called on that
         * background thread.
         */
        public void renderAsync(final Callback callback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap;
                    try {
                        bitmap = render();
                    } catch (Exception e) {
                        callback.onError(Renderer.this, e);
                        return;
                    }
                    callback.onRendered(Renderer.this, bitmap);
                }
            }, "AwesomeQRCode-render").start();
        }

        private Bitmap render() throws WriterException {
            if (contents == null || contents.isEmpty()) {
                throw new IllegalArgumentException("contents must not be empty");
            }
            if (dotScale <= 0f || dotScale > 1f) {
                throw new IllegalArgumentException("dotScale must be in (0, 1], was " + dotScale);
            }
            if (margin < 0 || size - 2 * margin <= 0) {
                throw new IllegalArgumentException("size " + size + " leaves no room inside margin " + margin);
            }
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
            // The margin is drawn here in pixels, so ZXing adds no quiet zone of its own.
            hints.put(EncodeHintType.MARGIN, 0);
            // Width and height 0 give one matrix cell per module.
            BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, 0, 0, hints);
            int modules = matrix.getWidth();
            float cellSize = (size - 2f * margin) / modules;
            float dotInset = cellSize * (1f - dotScale) / 2f;

            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            for (int y = 0; y < modules; y++) {
                for (int x = 0; x < modules; x++) {
                    if (matrix.get(x, y)) {
                        float left = margin + x * cellSize;
                        float top = margin + y * cellSize;
                        canvas.drawRect(left + dotInset, top + dotInset,
                                left + cellSize - dotInset, top + cellSize - dotInset, paint);
                    }
                }
            }
            return bitmap;
        }
    }
}

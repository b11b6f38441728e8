/*
 * Draws an image span's drawable vertically centred on the text's ascent-to-descent box, then
 * shifts it down by a pixel offset.
 */
package com.drasavik.vidtubeapp.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Px;

public class VerticalAlignImageSpan extends ImageSpan {

    /**
     * Added to the drawing y, so positive values move the image down.
     */
    @Px
    public final int verticalOffset;

    public VerticalAlignImageSpan(Drawable drawable, @Px int verticalOffset) {
        super(drawable);
        this.verticalOffset = verticalOffset;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Example: y=100, ascent=-40 and descent=10 give a midpoint of 85; a drawable whose bounds
        // end at 30, with offset 0, is drawn from 70.
        int transY = (y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2 + verticalOffset;

        // save and restore keep the translation from affecting later drawing on the canvas.
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}

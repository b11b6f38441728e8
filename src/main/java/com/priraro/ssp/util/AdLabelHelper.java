/*
 * Builds a title string whose first character is drawn as an ad icon, using a span that centres
 * the icon on the text line; one lazily loaded drawable is shared by every label.
 */
package com.priraro.ssp.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.brarinex.base.AppThread;
import com.priraro.ssp.R;

public class AdLabelHelper {
    public static class IconImageSpan extends ImageSpan {

        public IconImageSpan(Drawable drawable) {
            super(drawable);
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            Drawable b = getDrawable();
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Centres the icon on the midpoint of ascent and descent: with baseline 100, ascent
            // -40, descent 10 and a 30 px icon, (110 + 60) / 2 - 15 = 70, so the icon spans 70 to
            // 100 around 85.
            int transY = (y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2;
            canvas.save();
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }

    }

    private static Drawable iconDrawable;

    public static SpannableString createAdLabel(String title) {
        // The leading "A" is only a slot that the image span covers, and the space keeps the icon
        // apart from the title.
        SpannableString spannableString = new SpannableString("A " + title);

        if (iconDrawable == null) {
            iconDrawable = ContextCompat.getDrawable(AppThread.getMainContext(), R.drawable.adc_icon_ad);
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
        }
        ImageSpan adLabel = new IconImageSpan(iconDrawable);
        spannableString.setSpan(adLabel, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

}

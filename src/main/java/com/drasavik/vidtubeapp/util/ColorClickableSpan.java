/*
 * A clickable text span that draws its text in a chosen colour resource and, when tapped, forwards
 * its label and extra string to a link listener.
 */
package com.drasavik.vidtubeapp.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;

public class ColorClickableSpan extends ClickableSpan {
    public final String extra;
    public final String label;
    @ColorRes
    public final int colorRes;

    public final HtmlUtils.LinkClickListener listener;

    public ColorClickableSpan(@ColorRes int colorRes, String label, String extra, HtmlUtils.LinkClickListener listener) {
        super();
        this.colorRes = colorRes;
        this.extra = extra;
        this.label = label;
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if(listener != null){
            listener.onLinkClick(label, extra);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // super applies the default link styling first, and only the colour is replaced
        // afterwards, so the default underline remains.
        super.updateDrawState(ds);
        // A colorRes of 0 means no colour was given, so the span falls back to
        // R.color.color_ff8300.
        if (colorRes != 0) {
            ds.setColor(ContextCompat.getColor(AppThread.getMainContext(), colorRes));
        }else{
            ds.setColor(ContextCompat.getColor(AppThread.getMainContext(), R.color.color_ff8300));
        }
    }
}

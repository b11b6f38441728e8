/*
 * Opens URLs in an in-app web view screen and renders HTML into a TextView whose links call back
 * into app code. setHtmlWithLinksStyled parses the HTML and enables link taps. It then swaps every
 * URLSpan for a ColorClickableSpan that carries the trimmed link text, the URL, a color and the
 * listener. setHtmlWithLinks is the same call with color 0.
 */
package com.drasavik.vidtubeapp.util;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.priraro.ssp.ui.vw.WebViewCommonActivity;

public class HtmlUtils {

    /**
     * A null activity is ignored. Otherwise title and url travel as intent extras under the keys
     * title_key and url_key.
     */
    public static void openWebView(Activity context, String title, String url) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, WebViewCommonActivity.class);
        intent.putExtra("title_key", title);
        intent.putExtra("url_key", url);
        context.startActivity(intent);
    }

    public static void setHtmlWithLinksStyled(TextView textView, String html, int linkColor, LinkClickListener listener) {
        textView.setText(Html.fromHtml(html));
        // Set before the spans are replaced, so that taps on the text are routed to clickable
        // spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {

            // Titles are cut from the rendered text with the span offsets, then trimmed.
            String strText = text.toString();

            Spannable sp = (Spannable) text;
            URLSpan[] urls = sp.getSpans(0, text.length(), URLSpan.class);

            // The copy starts with the same spans. Each URLSpan is removed from the copy, while
            // its offsets are still read from the original Spannable.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            for (URLSpan span : urls) {
                style.removeSpan(span);

                int start = sp.getSpanStart(span);
                int end = sp.getSpanEnd(span);

                // Example: for the rendered text "see Help ", a span covering " Help " gives the
                // title "Help" after trimming.
                String title = strText.substring(start, end);
                if (!TextUtils.isEmpty(title)) {
                    title = title.trim();
                }

                // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the span's end join the link, but
                // not text inserted at its start.
                style.setSpan(new ColorClickableSpan(linkColor, title, span.getURL(), listener),
                        start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            }
            textView.setText(style);
        }
    }

    public static void setHtmlWithLinks(TextView textView, String html, LinkClickListener listener) {
        setHtmlWithLinksStyled(textView, html, 0, listener);
    }

    public interface LinkClickListener {
        /**
         * 点击超链接回调
         *
         * @param title 标题
         * @param url   链接地址
         */
        void onLinkClick(String title, String url);
    }
}

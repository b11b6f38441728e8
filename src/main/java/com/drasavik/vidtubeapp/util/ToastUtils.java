/*
 * Shows a centred, long-duration toast with a rounded dark background, from either a string or a
 * string resource. The toast is built inside a runnable handed to AppUtils.runOnMainThread, using
 * AppThread's main context for inflation and colors.
 */
package com.drasavik.vidtubeapp.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;

public class ToastUtils {
    public static void showToastRes(@StringRes int resId) {
        // Resolves the resource on the calling thread, before showToast checks for empty text.
        String message = AppThread.getMainContext().getString(resId);
        showToast(message);
    }
    public static void showToast(String text) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Context context = AppThread.getMainContext();
                View toastView = LayoutInflater.from(context)
                        .inflate(R.layout.toast_common_sub, null);
                TextView textView = toastView.findViewById(R.id.tv_content);

                // The corner radius is 4 dp converted to pixels, so it looks the same across
                // screen densities.
                int cr = DensityUtils.dpToPx(context, 4.0F);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(cr);
                gradientDrawable.setColor(ContextCompat.getColor(context, R.color.color_80_black));
                toastView.setBackground(gradientDrawable);
                textView.setText(text);
                textView.setTextColor(Color.WHITE);

                // A new Toast with a custom view is built per message, and nothing cancels an
                // earlier one, so rapid calls show in sequence.
                Toast toast = new Toast(context);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(toastView);
                toast.show();
            }
        });


    }
}

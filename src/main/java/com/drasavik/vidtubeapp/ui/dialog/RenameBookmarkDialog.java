/*
 * Lets the user rename a bookmark identified by its URL. The current name appears in an editable
 * field with a live byte counter capped at 150. showWithNames stores the old name and the URL,
 * then shows the dialog. setupViews styles the views, installs the counter watcher and fills the
 * field. onClick validates the text, hands the trimmed name to BookmarkManager, and posts a rename
 * event on LiveEventBus. The name and URL are kept across recreation through the saved-instance
 * bundle, while byteCount is recomputed from the restored text.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.OnClick;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.util.BookmarkManager;
import com.drasavik.vidtubeapp.util.DensityUtils;
import com.drasavik.vidtubeapp.util.KeyboardUtils;
import com.drasavik.vidtubeapp.util.ToastUtils;

import java.util.Locale;

public class RenameBookmarkDialog extends BaseDialogFragment {

    @BindView(R.id.v_content)
    View vContent;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.edt_name)
    EditText edtName;

    @BindColor(R.color.color_999999)
    int color_999999;
    @BindColor(R.color.color_ff2241)
    int color_ff2241;

    /**
     * showWithNames sets originalName and bookmarkUrl before show. byteCount is written only by
     * the text watcher.
     */
    public String originalName;
    public String bookmarkUrl;
    public int byteCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment is a new instance with null fields. Restoring only when bookmarkUrl
        // is null keeps values already set by showWithNames.
        if (savedInstanceState != null && bookmarkUrl == null) {
            originalName = savedInstanceState.getString("original_name");
            bookmarkUrl = savedInstanceState.getString("bookmark_url");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("original_name", originalName);
        outState.putString("bookmark_url", bookmarkUrl);
    }

    @Override
    public String getDialogTag() {
        return "rename_confirm";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_rename_confirm;
    }

    @Override
    public int getThemeResId() {
        return R.style.alert_dialog_theme;
    }

    @Override
    public void setupViews(Dialog dialog, View rootView) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(DensityUtils.dpToPx(AppThread.getMainContext(), 8));
        vContent.setBackground(drawable);

        GradientDrawable edtDrawable = new GradientDrawable();
        edtDrawable.setColor(ContextCompat.getColor(AppThread.getMainContext(), R.color.color_10_black));
        edtDrawable.setCornerRadius(DensityUtils.dpToPx(AppThread.getMainContext(), 3));
        edtName.setBackground(edtDrawable);
        // The watcher must be added before setText below, so that filling in the original name
        // already sets byteCount and the counter. Otherwise byteCount would stay 0 and Done would
        // report an empty name.
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts encoded bytes, not characters. With Android's default UTF-8, "abc" gives
                // 3 but "é" alone gives 2, so 150 bytes can hold fewer than 150 non-ASCII
                // characters. Above 150 the counter turns red, but typing is not blocked.
                byteCount = s.toString().getBytes().length;
                tvCount.setText(String.format(Locale.getDefault(), "%d/%d", byteCount, 150));
                tvCount.setTextColor(byteCount > 150 ? color_ff2241 : color_999999);
            }
        });
        edtName.setText(originalName);
        edtName.setSelection(edtName.getText().length());
        edtName.requestFocus();
        // The keyboard opens after 500 ms. onDestroy removes pending callbacks so this runnable
        // does not fire on a destroyed dialog.
        edtName.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(edtName);
            }
        }, 500);
    }

    @OnClick({R.id.tv_cancel, R.id.tv_done})
    public void onClick(View v) {
        if (v.getId() == R.id.tv_done) {
            // byteCount measures the untrimmed text, so an all-space name passes the first test
            // and is caught by the trimmed check. Each failed check keeps the dialog open and
            // shows a toast.
            if (byteCount == 0 || edtName.getText().toString().trim().isEmpty()) {
                ToastUtils.showToast("bookmark name is empty");
                return;
            }
            if (byteCount > 150) {
                ToastUtils.showToast("bookmark name is too long");
                return;
            }
            BookmarkManager.getInstance().renameBookmark(v.getContext(), bookmarkUrl, edtName.getText().toString().trim());
            // The event carries an empty payload, so observers of this key learn only that a
            // rename happened.
            LiveEventBus.get("bookmark_rename_success").post("");
        }
        dismiss();
    }

    /**
     * toPath is stored as the bookmark URL; the return value is whatever the base class's
     * showWithTag reports.
     */
    public boolean showWithNames(Activity activity, String originalName, String toPath) {
        this.originalName = originalName;
        this.bookmarkUrl = toPath;
        return super.showWithTag(activity, "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        originalName = "";
        if (edtName != null && edtName.getHandler() != null) {
            edtName.getHandler().removeCallbacksAndMessages(null);
        }
    }
}

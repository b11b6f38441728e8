/*
 * Renames a media file. It splits the item's path into folder, base name and extension, lets the
 * user edit only the base name with a live byte counter capped at 150, and on Done passes the
 * folder, the trimmed new name and the unchanged extension to LockUtils.moveItemToFolder.
 * showInFragment stores the item and shows the dialog. setupViews derives directoryPath and
 * fileExtension, which onClick reads later. Only the MediaItem is saved across recreation; the
 * path parts are recomputed from it.
 */
package com.drasavik.vidtubeapp.ui.dialog;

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
import androidx.fragment.app.Fragment;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.OnClick;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.activity.BaseActivity;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.util.DensityUtils;
import com.drasavik.vidtubeapp.util.KeyboardUtils;
import com.drasavik.vidtubeapp.util.ToastUtils;

import java.io.File;
import java.util.Locale;

import app.media.LockUtils;

public class RenameMediaDialog extends BaseDialogFragment {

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
     * setupViews dereferences mediaItem, so it must be set first, either by showInFragment or by
     * the restore in onCreate.
     */
    public MediaItem mediaItem;
    public String directoryPath;
    public int nameLength;
    /**
     * Holds the leading dot, for example ".mp4", or is empty when the file name has no dot.
     */
    public String fileExtension;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance starts with null fields. The item is restored only in that case, so
        // one set by showInFragment is kept.
        if (savedInstanceState != null && mediaItem == null) {
            mediaItem = (MediaItem) savedInstanceState.getSerializable("media_item");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("media_item", mediaItem);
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

        // Worked split: "/sdcard/Movies/clip.v2.mp4" gives directoryPath "/sdcard/Movies/", name
        // "clip.v2" and fileExtension ".mp4", because only the last dot counts. A name such as
        // ".nomedia" has its dot at index 0, so the whole name becomes the extension and the field
        // starts empty.
        File file = new File(mediaItem.getFilePath());
        directoryPath = file.getParent() + File.separator;
        String name = file.getName();
        int lastDotIndex = name.lastIndexOf(".");
        if (lastDotIndex != -1) {
            fileExtension = name.substring(lastDotIndex);
            name = name.substring(0, lastDotIndex);
        } else {
            fileExtension = "";
        }

        edtName.setBackground(edtDrawable);
        // Added before setText so that the prefilled base name sets nameLength and the counter
        // right away.
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Byte length of the base name alone, so the extension never counts toward 150. In
                // UTF-8, "video" is 5 bytes and each CJK character adds 3.
                nameLength = s.toString().getBytes().length;
                tvCount.setText(String.format(Locale.getDefault(), "%d/%d", nameLength, 150));
                tvCount.setTextColor(nameLength > 150 ? color_ff2241 : color_999999);
            }
        });
        edtName.setText(name);
        edtName.setSelection(edtName.getText().length());
        edtName.requestFocus();
        // The keyboard opens after a delay; onDestroy removes the callback if it is still pending.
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
            // The empty check trims, but the length check uses the untrimmed nameLength, so
            // trailing spaces count toward the limit even though they are dropped from the new
            // name.
            if (edtName.getText().toString().trim().isEmpty()) {
                ToastUtils.showToast("file name is empty");
                return;
            }
            if (nameLength > 150) {
                ToastUtils.showToast("file name is too long");
                return;
            }
            // The host activity must be a BaseActivity, or this cast throws ClassCastException.
            BaseActivity activity = (BaseActivity) getActivity();
            LockUtils.moveItemToFolder(activity, mediaItem, directoryPath, edtName.getText().toString().trim(), fileExtension);
        }
        dismiss();
    }

    public void showInFragment(Fragment fragment, MediaItem mediaItem) {
        // A null item is ignored without showing anything, because setupViews needs its file path.
        if (mediaItem == null) return;
        this.mediaItem = mediaItem;
        showFromFragment(fragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (edtName != null && edtName.getHandler() != null) {
            edtName.getHandler().removeCallbacksAndMessages(null);
        }
    }
}

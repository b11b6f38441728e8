/*
 * Collects free-text feedback in a cancelable dialog and submits it through ServerApi. A text
 * watcher keeps contentLength and the "n/500" counter current on each edit. onClick checks the
 * trimmed text and that length before sending. The keyboard opens half a second after setup, and
 * onDestroy clears that pending work.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.OnClick;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.net.ResultException;
import com.drasavik.vidtubeapp.util.DensityUtils;
import com.drasavik.vidtubeapp.util.KeyboardUtils;
import com.drasavik.vidtubeapp.util.ToastUtils;

import api.ServerApi;
import app.net.ResultCallback;

import java.util.Locale;

public class FeedbackDialog extends BaseDialogFragment {
  @BindView(R.id.v_content) View vContent;
  @BindView(R.id.edt_content) EditText edtContent;
  @BindView(R.id.tv_count) TextView tvCount;
  /**
   * The binding fills in both colors from the layout's context, and the counter switches between
   * them.
   */
  @BindColor(R.color.color_999999) int color_999999;
  @BindColor(R.color.color_ff2241) int color_ff2241;

  /**
   * Drives the counter text and its red color, and Done rejects anything over it.
   */
  public final int maxLength = 500;
  // Length of the entered text in bytes
  public int contentLength;

  @Override
  public String getDialogTag() {
    return "feedback";
  }

  @OnClick({R.id.tv_done})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tv_done:
        String content = edtContent.getText().toString().trim();
        if (content.isEmpty()) {
          ToastUtils.showToast("content is empty");
          return;
        }
        // contentLength is measured on the untrimmed text, so leading and trailing spaces count
        // toward the limit even though the trimmed text is sent. Exactly 500 bytes passes and 501
        // is rejected. Both early returns keep the dialog open for editing.
        if (contentLength > maxLength) {
          ToastUtils.showToast("content is too long");
          return;
        }
        // The result arrives later, possibly after dismiss. A failure shows a toast.
        ServerApi.submitFeedback(content, new ResultCallback<Object>() {
          @Override
          public void onSuccess(Object result) {
            ToastUtils.showToastRes(R.string.toast_feedback_success);
          }

          @Override
          public void onFailure(@NonNull ResultException e) {
            ToastUtils.showToast("feedback submit failed");
          }
        });
    }
    // After a submit the dialog closes at once, without waiting for the result.
    dismiss();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // The null checks cover a view that was never bound and a handler that is gone once the view
    // is detached. Clearing the queue drops the keyboard request from setupViews if it has not run
    // yet.
    if (edtContent != null) {
      Handler handler = edtContent.getHandler();
      if (handler != null) {
        handler.removeCallbacksAndMessages(null);
      }
    }
  }

  @Override
  public int getLayoutResId() {
    return R.layout.dialog_feedback;
  }

  @Override
  public void setupViews(Dialog dialog, View contentView) {
    // Unlike the other dialogs here, touching outside or pressing back closes this one and
    // discards the text.
    dialog.setCanceledOnTouchOutside(true);
    dialog.setCancelable(true);

    GradientDrawable gdRoot = new GradientDrawable();
    gdRoot.setColor(Color.WHITE);
    gdRoot.setCornerRadius(DensityUtils.dpToPx(AppThread.getMainContext(), 8.0F));
    vContent.setBackground(gdRoot);

    GradientDrawable gdEdtContent = new GradientDrawable();
    gdEdtContent.setColor(ContextCompat.getColor(AppThread.getMainContext(), R.color.color_10_black));
    gdEdtContent.setCornerRadius(DensityUtils.dpToPx(AppThread.getMainContext(), 3.0F));

    tvCount.setText(String.format(Locale.getDefault(), "%d/%d", 0, maxLength));
    edtContent.setBackground(gdEdtContent);
    edtContent.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // getBytes uses the default charset, UTF-8 on Android. "é" counts 2 and most CJK
        // characters count 3, so 166 CJK characters stay within the 500-byte limit.
        contentLength = s.toString().getBytes().length;
        tvCount.setText(String.format(Locale.getDefault(), "%d/%d", contentLength, maxLength));
        tvCount.setTextColor(contentLength > maxLength ? color_ff2241 : color_999999);
      }
    });

    // Focus is taken now, and the keyboard request runs 500 ms later through the field's queue.
    edtContent.requestFocus();
    edtContent.postDelayed(new Runnable() {
      @Override
      public void run() {
        KeyboardUtils.showKeyboard(edtContent);
      }
    }, 500L);
  }

  @Override
  public int getThemeResId() {
    return R.style.alert_dialog_theme;
  }
}

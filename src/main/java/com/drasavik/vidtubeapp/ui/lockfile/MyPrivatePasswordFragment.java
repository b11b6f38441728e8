/*
 * Drives a four-box passcode screen that either checks an entered code against one saved in
 * preferences or walks the user through setting a new one. The mode field (1 enter, 2 set, 3
 * confirm) is switched only by applyMode and read by submitPassword to decide what a full entry
 * means. Each box has a PasswordDigitWatcher that tries to submit on every non-empty change and,
 * while any box is still empty, moves focus to the next box. A matching code, or a confirmed new
 * one, opens MyPrivateFileActivity, and the title bar menu or the underlined reset text restarts
 * setup in mode 2.
 */
package com.drasavik.vidtubeapp.ui.lockfile;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.activity.BaseFragmentActivity;
import com.drasavik.vidtubeapp.ui.download.DownloadBaseFragment;
import com.drasavik.vidtubeapp.ui.popwindow.BasePopupWindow;
import com.drasavik.vidtubeapp.ui.popwindow.ResetPasswordWindow;
import com.drasavik.vidtubeapp.ui.widget.TitleBar;
import com.drasavik.vidtubeapp.util.ActivityNavigator;
import com.drasavik.vidtubeapp.util.DensityUtils;
import com.drasavik.vidtubeapp.util.KeyboardUtils;
import com.drasavik.vidtubeapp.util.PrefsUtils;
import com.drasavik.vidtubeapp.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import stats.AppEvents;

public class MyPrivatePasswordFragment extends DownloadBaseFragment implements TitleBar.OnTitleBarListener {

    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.edt_first)
    EditText edtFirst;
    @BindView(R.id.edt_second)
    EditText edtSecond;
    @BindView(R.id.edt_third)
    EditText edtThird;
    @BindView(R.id.edt_forth)
    EditText edtForth;
    @BindView(R.id.reset_tv_hint)
    TextView resetTv;

    /**
     * Mode 1 verifies against savedPassword, mode 2 captures a first entry and mode 3 confirms it.
     * Both switches ignore any other value. onViewCreated overwrites this initial 1.
     */
    public int mode = 1;
    /**
     * In mode 1 this is the stored password. In mode 3 it is the unconfirmed first entry. In mode
     * 2 it is null.
     */
    public String savedPassword;
    /**
     * The list order fixes both the order in which box texts are joined and the order in which
     * focus advances.
     */
    public List<EditText> editTexts;
    public ResetPasswordWindow resetPopupWindow;
    public BaseFragmentActivity activity;

    /**
     * Consumed once by onResume, which then simulates a tap on the reset text.
     */
    public boolean resetOnResume;

    @Override
    public boolean delete() {
        return false;
    }

    @Override
    public void onTabSelected() {
    }

    public void onTitleBarToggle(boolean visibility, int animationDuration) {

    }

    @Override
    public void onLeftBtnClick() {
        activity.finish();
    }

    @Override
    public void onRightBtnClick(int rightBtn) {
        showResetPopup();
    }

    public void onRightSecondBtnClick() {

    }

    public void onTitleClick() {
    }

    public void onSearchClick() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_my_private_password;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a BaseFragmentActivity. The stored
        // activity is later used for finish() and for starting MyPrivateFileActivity.
        activity = (BaseFragmentActivity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editTexts = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the click so a later resume does not restart setup again.
        if (resetOnResume) {
            resetOnResume = false;
            this.resetTv.performClick();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        {
            SpannableStringBuilder spanString = new SpannableStringBuilder(getString(R.string.private_space_reset_psw));
            // The underline spans the whole reset label.
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            resetTv.setText(spanString);
            resetTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reset text is invisible in mode 2, and the guard also avoids wiping a
                    // first entry if the click arrives while already setting.
                    if (mode != 2) {
                        applyMode(2);
                    }
                }
            });
        }
        editTexts = new ArrayList<>(4);
        editTexts.add(edtFirst);
        editTexts.add(edtSecond);
        editTexts.add(edtThird);
        editTexts.add(edtForth);

        // A missing or empty stored value sends the screen straight into mode 2, so there is
        // nothing to verify against.
        savedPassword = PrefsUtils.getString2("private_files_psw", null);
        edtFirst.setSelected(true);
        if (TextUtils.isEmpty(savedPassword)) {
            applyMode(2);
        } else {
            applyMode(1);
        }

        addInputWatchers();
        // Focus and the soft keyboard are requested after a 500 ms delay instead of at once.
        edtFirst.postDelayed(new Runnable() {
            @Override
            public void run() {
                edtFirst.requestFocus();
                KeyboardUtils.showKeyboard(edtFirst);
            }
        }, 500);
    }

    @Override
    public void initViews() {
        titleBar.setTvLeftTitle(R.string.private_space_title);
        titleBar.setLeftBtnDrawable(R.drawable.icon_back_white);
        titleBar.setRightBtnFirstDrawable(R.drawable.icon_more);
        titleBar.setOnBtnClickListener(this);
    }

    /**
     * Updates the hint text and the reset link visibility for the new mode, logs a page visit, and
     * clears the boxes for modes 2 and 3.
     */
    private void applyMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case 1: {
                tvHint.setText(R.string.private_space_enter_psw);
                resetTv.setVisibility(View.VISIBLE);
                AppEvents.logPageVisit("private_enter");
            }
            break;
            case 2: {
                // Discards any stored or pending password so mode 3 compares only against the new
                // first entry.
                savedPassword = null;
                for (EditText editText : editTexts) {
                    // setText(null) fires each watcher with empty text, which returns early, so
                    // clearing never triggers a submit.
                    editText.setText(null);
                }
                tvHint.setText(R.string.private_space_set_psw);
                resetTv.setVisibility(View.INVISIBLE);
                edtFirst.requestFocus();
                AppEvents.logPageVisit("private_set");
            }
            break;
            case 3: {
                tvHint.setText(R.string.private_space_reenter_psw);
                for (EditText editText : editTexts) {
                    editText.setText(null);
                }
                edtFirst.requestFocus();
                AppEvents.logPageVisit("private_reenter");
            }
            break;
            default:
                break;
        }
    }

    /**
     * Joins the four box texts in list order and acts on the result by mode, returning false as
     * soon as any box is empty. For example, with boxes "1","2","3","4" in mode 2, "1234" becomes
     * savedPassword and mode 3 starts.
     */
    private boolean submitPassword() {
        StringBuilder passwordSb = new StringBuilder();
        for (EditText editText : editTexts) {
            String txt = editText.getText().toString();
            if (TextUtils.isEmpty(txt)) {
                return false;
            }
            passwordSb.append(txt);
        }
        String password = passwordSb.toString();
        switch (mode) {
            case 1: {
                // TextUtils.equals treats two nulls as equal and a null against text as unequal.
                if (TextUtils.equals(savedPassword, password)) {
                    KeyboardUtils.hideKeyboard(edtForth);
                    ActivityNavigator.startActivity(activity, MyPrivateFileActivity.class);
                    // Clearing after navigation leaves empty boxes if the user comes back. The
                    // mode stays at 1.
                    this.clearInputs();
                } else {
                    ToastUtils.showToast("incorrect password");
                }
            }
            break;
            case 2: {
                savedPassword = password;
                applyMode(3);
            }
            break;
            case 3: {
                if (TextUtils.equals(savedPassword, password)) {
                    // Only a confirmed entry is persisted. A mismatch keeps mode 3 and the first
                    // entry, so the user can retry the confirmation.
                    PrefsUtils.putString("private_files_psw", password);
                    KeyboardUtils.hideKeyboard(edtForth);
                    this.clearInputs();

                    // Mode is 3 at this point, so entry mode is always restored before leaving the
                    // screen.
                    if (this.mode != 1) {
                        this.applyMode(1);
                    }

                    ActivityNavigator.startActivity(activity, MyPrivateFileActivity.class);
                } else {
                    ToastUtils.showToast("incorrect password");
                }
            }
            break;
            default:
                break;
        }
        // A full entry reports true even when the code did not match, so the watcher does not try
        // to advance focus.
        return true;
    }

    private void clearInputs() {
        this.edtFirst.setText("");
        this.edtSecond.setText("");
        this.edtThird.setText("");
        this.edtForth.setText("");

        this.edtFirst.clearFocus();
        this.edtSecond.clearFocus();
        this.edtThird.clearFocus();
        this.edtForth.clearFocus();
    }

    private void addInputWatchers() {
        // Each watcher is given its box index so it knows which box should receive focus next.
        final int editTextSize = editTexts.size();

        for (int i = 0; i < editTextSize; i++) {
            EditText editText = editTexts.get(i);
            editText.addTextChangedListener(new PasswordDigitWatcher(i));
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The selected state follows focus, the same state onViewCreated sets on the
                    // first box.
                    v.setSelected(hasFocus);
                }
            });
        }
    }

    /**
     * Called from outside the fragment so that reset setup starts on the next onResume.
     */
    public void setResetOnResume(boolean reset) {
        this.resetOnResume = reset;
    }

    private void showResetPopup() {
        // The popup is built once and reused. Selecting any item restarts setup unless the screen
        // is already in mode 2.
        if (resetPopupWindow == null) {
            resetPopupWindow = new ResetPasswordWindow(getActivity());
            resetPopupWindow.setOnItemClickListener(new BasePopupWindow.OnPopupItemClickListener() {
                @Override
                public void onItemSelected(int model) {
                    if (mode != 2) {
                        applyMode(2);
                    }
                }
            });
        }

        // Prevents stacking a second drop-down over an open one.
        if (resetPopupWindow.isShowing()) {
            return;
        }

        // Shown under the title bar, aligned to its end edge and pulled up by 8 dp converted to
        // pixels.
        resetPopupWindow.showAsDropDown(titleBar, 0, -DensityUtils.dpToPx(AppThread.getMainContext(), 8.0f), Gravity.END);
    }

    public class PasswordDigitWatcher implements TextWatcher {

        public int index;

        public PasswordDigitWatcher(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String passwordDigit = s.toString();

            // Deletions and programmatic clears produce empty text and are ignored.
            if (TextUtils.isEmpty(passwordDigit)) {
                return;
            }

            boolean submitPassword = trySubmit(MyPrivatePasswordFragment.this);
            if (!submitPassword) {
                int editTextSize = getEditTexts(MyPrivatePasswordFragment.this).size();
                // The last box, index 3, has no successor, so it only ever submits.
                if (index < editTextSize - 1) {
                    ((EditText) getEditTexts(MyPrivatePasswordFragment.this).get(index + 1)).requestFocus();
                    ((EditText) getEditTexts(MyPrivatePasswordFragment.this).get(index + 1)).setSelected(true);
                }
            }
        }
    }

    /**
     * These static helpers give the inner watcher access to the enclosing instance's private state
     * and methods.
     */
    public static int getMode(MyPrivatePasswordFragment self) {
        return self.mode;
    }

    public static void setMode(MyPrivatePasswordFragment self, int mode) {
        self.applyMode(mode);
    }

    public static boolean trySubmit(MyPrivatePasswordFragment self) {
        return self.submitPassword();
    }

    public static List getEditTexts(MyPrivatePasswordFragment self) {
        return self.editTexts;
    }
}

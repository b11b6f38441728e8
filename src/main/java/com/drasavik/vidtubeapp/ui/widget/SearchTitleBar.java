/*
 * Turns a Toolbar into a search bar: it inflates a layout with a left button, an edit field, a
 * clear button and three end text buttons, and binds them with ButterKnife. Taps on the buttons
 * and a keyboard search or Enter are forwarded to one OnSearchBarListener. The clear button
 * empties the field on its own and is shown only while the trimmed text is non-empty. The watcher
 * that toggles it is added on attach and removed on detach. Setters configure each button and hide
 * it when given resource 0 or empty text.
 */
package com.drasavik.vidtubeapp.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drasavik.vidtubeapp.R;

public class SearchTitleBar extends Toolbar {

    @BindView(R.id.iv_left_btn)
    ImageView ivLeftBtn;
    @BindView(R.id.edt_search)
    EditText edtSearch;
    @BindView(R.id.iv_clear_text)
    ImageView ivClearText;
    @BindView(R.id.tv_end_first)
    TextView tvEndFirst;
    @BindView(R.id.tv_end_second)
    TextView tvEndSecond;
    @BindView(R.id.tv_end_third)
    TextView tvEndThird;

    /**
     * Null until setOnBtnClickListener is called; onClick and the editor-action handler both check
     * it before calling through.
     */
    public OnSearchBarListener listener;

    /**
     * Kept as one instance so that the same object is removed on detach. Only afterTextChanged
     * acts: "  " trims to empty and hides the clear button, while "a " shows it.
     */
    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            ivClearText.setVisibility(TextUtils.isEmpty(s.toString().trim()) ? View.GONE : View.VISIBLE);
        }
    };

    public void setOnBtnClickListener(OnSearchBarListener listener) {
        this.listener = listener;
    }

    /**
     * Runs from every constructor. Inflation must come before ButterKnife.bind, which looks the
     * ids up among the inflated children, and edtSearch is null until bind, so the editor listener
     * is set last.
     */
    public final void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_search_title_bar, this);
        // Zero insets let the inflated content start at the toolbar's edges instead of after the
        // default content inset.
        setContentInsetsRelative(0, 0);
        ButterKnife.bind(this);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Since && binds tighter than ||, this accepts either the IME search action or any
                // event whose key is Enter, and only when a listener exists. Otherwise false lets
                // the field handle the action normally.
                if (listener != null && (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A hardware Enter sends both a down and an up event, so only the down, or a
                    // null event from the IME, fires onSearch. The up is still consumed by
                    // returning true.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        listener.onSearch();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Returns the trimmed text, so "  cat " gives "cat" and an all-space field gives "".
     */
    public String getEditInputText() {
        return edtSearch.getText().toString().trim();
    }

    public EditText getEdtSearch() {
        return edtSearch;
    }

    @OnClick({R.id.iv_left_btn, R.id.tv_end_first, R.id.tv_end_second, R.id.tv_end_third, R.id.iv_clear_text})
    public void onClick(View view) {
        // With no listener every tap is dropped except the clear button.
        if (listener == null && view.getId() != R.id.iv_clear_text) {
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_left_btn) {
            listener.onLeftBtnClick();
        } else if (id == R.id.tv_end_first) {
            // These indexes 0 to 2 match those accepted by setRightBtnVisibility.
            listener.onRightBtnClick(0);
        } else if (id == R.id.tv_end_second) {
            listener.onRightBtnClick(1);
        } else if (id == R.id.tv_end_third) {
            listener.onRightBtnClick(2);
        } else if (id == R.id.iv_clear_text) {
            // When attached, this empty text reaches textWatcher, which then hides the clear
            // button.
            edtSearch.setText("");
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Text set while the bar is detached does not update the clear button's visibility until
        // the next change after attaching.
        edtSearch.addTextChangedListener(textWatcher);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        edtSearch.removeTextChangedListener(textWatcher);
    }

    public SearchTitleBar(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SearchTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchTitleBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setLeftBtnDrawable(@DrawableRes int resId) {
        ivLeftBtn.setImageResource(resId);
        ivLeftBtn.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setRightBtnFirstDrawable(@DrawableRes int resId) {
        // The icon goes into the start compound slot and the other three slots are cleared.
        // Passing 0 removes the icon and hides the whole button, including any text it shows.
        tvEndFirst.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
        tvEndFirst.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setRightBtnSecondDrawable(@DrawableRes int resId) {
        tvEndSecond.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
        tvEndSecond.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setRightBtnThirdDrawable(@DrawableRes int resId) {
        tvEndThird.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
        tvEndThird.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setEditHintText(@StringRes int resId) {
        edtSearch.setHint(resId);
    }

    public void setEditHintText(String str) {
        edtSearch.setHint(str);
    }

    public void setRightBtnFirstText(@StringRes int resId) {
        tvEndFirst.setText(resId);
        // A resource id of 0 hides the button; the String overloads hide it on null or "".
        tvEndFirst.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setRightBtnFirstText(String str) {
        tvEndFirst.setText(str);
        tvEndFirst.setVisibility(TextUtils.isEmpty(str) ? GONE : VISIBLE);
    }

    public void setRightBtnSecondText(@StringRes int resId) {
        tvEndSecond.setText(resId);
        tvEndSecond.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setRightBtnSecondText(String str) {
        tvEndSecond.setText(str);
        tvEndSecond.setVisibility(TextUtils.isEmpty(str) ? GONE : VISIBLE);
    }

    public void setRightBtnThirdText(@StringRes int resId) {
        tvEndThird.setText(resId);
        tvEndThird.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setRightBtnThirdText(String str) {
        tvEndThird.setText(str);
        tvEndThird.setVisibility(TextUtils.isEmpty(str) ? GONE : VISIBLE);
    }

    /**
     * Index 0, 1 or 2 selects an end button and any other index is ignored. visibility takes
     * View.VISIBLE, INVISIBLE or GONE.
     */
    public void setRightBtnVisibility(int index, int visibility) {
        if (index == 0) {
            tvEndFirst.setVisibility(visibility);
        } else if (index == 1) {
            tvEndSecond.setVisibility(visibility);
        } else if (index == 2) {
            tvEndThird.setVisibility(visibility);
        }
    }

    /**
     * onRightBtnClick receives 0 to 2. onSearch carries no text; read it with getEditInputText.
     */
    public interface OnSearchBarListener {
        void onLeftBtnClick();

        void onRightBtnClick(int index);

        void onSearch();
    }
}

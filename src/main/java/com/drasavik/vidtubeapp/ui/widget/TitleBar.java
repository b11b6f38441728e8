/*
 * Turns a Toolbar into a title bar with a left button, a title text and four end image buttons,
 * inflated from a layout and bound with ButterKnife. Taps are forwarded to one OnTitleBarListener,
 * with the end buttons reported by index 0 to 3. With no listener set, every tap is ignored. The
 * image setters show a button for a non-zero drawable and hide it for 0.
 */
package com.drasavik.vidtubeapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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

public class TitleBar extends Toolbar {

    @BindView(R.id.iv_left_btn)
    ImageView ivLeftBtn;
    @BindView(R.id.tv_left_title)
    TextView tvLeftTitle;
    @BindView(R.id.iv_end_first)
    ImageView ivEndFirst;
    @BindView(R.id.iv_end_second)
    ImageView ivEndSecond;
    @BindView(R.id.iv_end_third)
    ImageView ivEndThird;
    @BindView(R.id.iv_end_forth)
    ImageView ivEndForth;

    /**
     * Null until setOnBtnClickListener is called, and onClick returns early while it is null.
     */
    public OnTitleBarListener listener;

    public void setOnBtnClickListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    /**
     * Called from each constructor. Inflation must precede ButterKnife.bind, since the bound ids
     * live in the inflated layout.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this);
        // Zero insets make the inflated content span the full toolbar width.
        setContentInsetsRelative(0, 0);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.iv_left_btn, R.id.iv_end_first, R.id.iv_end_second, R.id.iv_end_third, R.id.iv_end_forth})
    public void onClick(View view) {
        // Unlike SearchTitleBar, this bar has no button that works without a listener.
        if (listener == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_left_btn) {
            listener.onLeftBtnClick();
        } else if (id == R.id.iv_end_first) {
            // End buttons map to indexes 0 to 3, the same values setRightBtnVisibility accepts.
            listener.onRightBtnClick(0);
        } else if (id == R.id.iv_end_second) {
            listener.onRightBtnClick(1);
        } else if (id == R.id.iv_end_third) {
            listener.onRightBtnClick(2);
        } else if (id == R.id.iv_end_forth) {
            listener.onRightBtnClick(3);
        }
    }

    public TitleBar(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * A drawable id of 0 hides the button; any other id shows it with that image.
     */
    public void setLeftBtnDrawable(@DrawableRes int resId) {
        ivLeftBtn.setImageResource(resId);
        ivLeftBtn.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    /**
     * The title is never hidden here, even when its text is empty.
     */
    public void setTvLeftTitle(@StringRes int resId) {
        tvLeftTitle.setText(resId);
    }

    public void setTvLeftTitle(String title) {
        tvLeftTitle.setText(title);
    }

    public void setRightBtnFirstDrawable(@DrawableRes int resId) {
        ivEndFirst.setImageResource(resId);
        ivEndFirst.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setRightBtnSecondDrawable(@DrawableRes int resId) {
        ivEndSecond.setImageResource(resId);
        ivEndSecond.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setRightBtnThirdDrawable(@DrawableRes int resId) {
        ivEndThird.setImageResource(resId);
        ivEndThird.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setRightBtnForthDrawable(@DrawableRes int resId) {
        ivEndForth.setImageResource(resId);
        ivEndForth.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    /**
     * Index 0 to 3 selects an end button and other values are ignored. visibility takes
     * View.VISIBLE, INVISIBLE or GONE.
     */
    public void setRightBtnVisibility(int index, int visibility) {
        if (index == 0) {
            ivEndFirst.setVisibility(visibility);
        } else if (index == 1) {
            ivEndSecond.setVisibility(visibility);
        } else if (index == 2) {
            ivEndThird.setVisibility(visibility);
        } else if (index == 3) {
            ivEndForth.setVisibility(visibility);
        }
    }

    /**
     * onRightBtnClick receives 0 to 3, matching the order of the end buttons.
     */
    public interface OnTitleBarListener {
        void onLeftBtnClick();

        void onRightBtnClick(int index);
    }

}

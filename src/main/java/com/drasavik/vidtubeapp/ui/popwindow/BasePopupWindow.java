/*
 * Base for small popup menus: the constructor inflates a subclass's layout, sizes the window to
 * the content, makes it focusable and dismissible by an outside touch, then lets the subclass wire
 * its items. Each item click reports the item's Integer tag to one listener and dismisses the
 * window.
 */
package com.drasavik.vidtubeapp.ui.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;

import butterknife.ButterKnife;

public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener {

    public OnPopupItemClickListener listener;

    public BasePopupWindow(Context context) {
        super(context);

        // initView runs inside the constructor, so getLayoutId and setupContentViews are called
        // before subclass field initialisers run and must not rely on them.
        initView(context);
    }

    public BasePopupWindow(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initView(context);
    }

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void setupContentViews(View contentView);

    public final void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setContentView(contentView);

        ButterKnife.bind(this, contentView);

        // Measuring without constraints gives the content's natural size, which then becomes the
        // window size.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        setWidth(contentView.getMeasuredWidth());
        setHeight(contentView.getMeasuredHeight());
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
        update();

        setupContentViews(contentView);
    }

    public void setOnItemClickListener(OnPopupItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Each clickable item carries its index as an Integer tag
        if (listener != null) {
            // A clicked view with no Integer tag makes this unboxing cast throw.
            listener.onItemSelected((int) view.getTag());
        }

        dismiss();
    }

    public interface OnPopupItemClickListener {
        void onItemSelected(int position);
    }
}

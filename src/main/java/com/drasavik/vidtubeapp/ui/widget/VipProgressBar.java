/*
 * A FrameLayout that clips its children to a pill shape and shows progress by sliding one child
 * horizontally. That child must have the id android.R.id.progress and is found once after
 * inflation. Each layout resets child positions, so onLayout re-applies the current progress.
 * setProgress stores the value and offsets the child so that its right edge lands at that
 * percentage of this view's width.
 */
package com.drasavik.vidtubeapp.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasavik.vidtubeapp.util.DensityUtils;

public class VipProgressBar extends FrameLayout {

    public RectF clipRect;
    public Path clipPath;
    public int progress;
    public View progressView;
    public float cornerRadius;

    public VipProgressBar(@NonNull Context context) {
        super(context);
        initCornerRadius();
    }

    public VipProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initCornerRadius();
    }

    public VipProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCornerRadius();
    }

    public void initCornerRadius() {
        cornerRadius = DensityUtils.dpToPx(getContext(), 9.0F);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The rect and path are built from the current size and reused until it changes.
        if (clipRect == null) {
            clipRect = new RectF(0, 0, getWidth(), getHeight());
        }
        if (clipPath == null) {
            clipPath = new Path();
            // The corner radius is half the height, so a height of 36 gives 18 and integer
            // division turns a height of 35 into 17.
            clipPath.addRoundRect(clipRect, getHeight() / 2, getHeight() / 2, Path.Direction.CW);
        }
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dropping both objects makes the next dispatchDraw rebuild them for the new size.
        clipRect = null;
        clipPath = null;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        progressView = findViewById(android.R.id.progress);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // super.onLayout puts the child back at its laid-out position, so the progress offset is
        // applied again.
        setProgress(progress);
    }

    /**
     * Values above 100 are capped at 100. With a width of 200 and progress 40, the target right
     * edge is 80; a 200-wide child at left 0 is offset by 80 - 200 - 0 = -120, giving left -120
     * and right 80.
     */
    public void setProgress(int p) {
        progress = Math.min(p, 100);
        // Slide the progress view so its right edge sits at progress percent of the width
        progressView.offsetLeftAndRight((getMeasuredWidth() * progress / 100 - progressView.getMeasuredWidth()) - progressView.getLeft());
    }
}

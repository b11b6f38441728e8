// Stand-in for MagicIndicator (not served by the Maven registry): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a line with rounded ends along the bottom edge, under the current title, moving between
 * titles as the pager scrolls. In mode 2 the line has the width set by setLineWidth and is centred
 * on the title; in any other mode it spans the title's width. The line is filled with the drawable
 * set by setLineBackgroundResource, or with the paint colour (black) when there is none.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    private static final int MODE_EXACTLY = 2;

    private int mode;
    private float lineWidth;
    private float lineHeight;
    private float roundRadius;
    private Drawable lineDrawable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private final Path clipPath = new Path();
    private final List<Rect> titleBounds = new ArrayList<>();
    private int position;
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        lineWidth = UIUtil.dip2px(context, 10);
        lineHeight = UIUtil.dip2px(context, 3);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    /** Fills the line with this drawable instead of a colour. */
    public void setLineBackgroundResource(int resId) {
        lineDrawable = getContext().getDrawable(resId);
        invalidate();
    }

    @Override
    public void onTitleBoundsChanged(List<Rect> titleBounds) {
        this.titleBounds.clear();
        this.titleBounds.addAll(titleBounds);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (titleBounds.isEmpty()) {
            return;
        }
        Rect current = titleBounds.get(clampIndex(position));
        Rect next = titleBounds.get(clampIndex(position + 1));
        float left;
        float right;
        if (mode == MODE_EXACTLY) {
            float center = current.exactCenterX() + (next.exactCenterX() - current.exactCenterX()) * positionOffset;
            left = center - lineWidth / 2f;
            right = center + lineWidth / 2f;
        } else {
            left = current.left + (next.left - current.left) * positionOffset;
            right = current.right + (next.right - current.right) * positionOffset;
        }
        float bottom = getHeight();
        float top = bottom - lineHeight;
        lineRect.set(left, top, right, bottom);
        if (lineDrawable != null) {
            canvas.save();
            clipPath.reset();
            clipPath.addRoundRect(lineRect, roundRadius, roundRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
            lineDrawable.setBounds(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
            lineDrawable.draw(canvas);
            canvas.restore();
        } else {
            canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
        }
    }

    private int clampIndex(int index) {
        return Math.max(0, Math.min(index, titleBounds.size() - 1));
    }
}

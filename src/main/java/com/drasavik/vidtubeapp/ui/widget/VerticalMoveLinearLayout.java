/*
 * A LinearLayout that the user can drag vertically inside its parent. Each move shifts it by the
 * finger's vertical distance from the down point, then clamps it so it stays within the parent.
 * When the touch ends, its top is stored, and onLayout moves it back there after each relayout. A
 * drag past the threshold swallows the release, so no click follows a drag.
 */
package com.drasavik.vidtubeapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class VerticalMoveLinearLayout extends LinearLayout {

    /**
     * Down position in this view's own coordinates, used for both the offset and the drag
     * threshold.
     */
    public float downX;
    public float downY;
    public boolean moved;
    /**
     * Top recorded when the last touch ended; settled becomes true at that first end and is never
     * reset.
     */
    public int settledTop;
    private boolean settled;

    public VerticalMoveLinearLayout(Context context) {
        super(context);
    }

    public VerticalMoveLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalMoveLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Keep the position the user dragged to across relayouts
        if (settledTop != 0 || settled) {
            // For example, settledTop 300 and a laid-out t of 100 shift the view down 200. A
            // settledTop of 0 counts as never dragged unless a touch has ended.
            int d = settledTop - t;
            offsetTopAndBottom(d);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // With down at y 50 and a move event at y 70, the layout shifts 20 px down.
                int yOffset = (int) (event.getY() - downY);
                offsetTopAndBottom(yOffset);
                // Top clamp: a top of -15 is shifted back by 15 to 0.
                if (getTop() < 0) {
                    offsetTopAndBottom(Math.abs(getTop()));
                }
                // Bottom clamp: a bottom of 1210 in a 1200-tall parent is shifted up by 10.
                if (getBottom() > ((ViewGroup) getParent()).getHeight()) {
                    offsetTopAndBottom(((ViewGroup) getParent()).getHeight() - getBottom());
                }
                // Movement beyond 8 px on either axis marks a drag, and moved stays true until the
                // next down event.
                if (Math.abs(event.getX() - downX) > 8 || Math.abs(event.getY() - downY) > 8) {
                    moved = true;
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                settledTop = getTop();
                settled = true;
                // Returning without calling super keeps the base class from seeing the release, so
                // no click is performed after a drag.
                if (moved) {
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

}

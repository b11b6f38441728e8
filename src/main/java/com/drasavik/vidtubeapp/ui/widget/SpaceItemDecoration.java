/*
 * Gives each RecyclerView item the same offsets, horizontalSpace left and right and verticalSpace
 * top and bottom. Neighbouring items therefore sit twice each value apart, and both fields default
 * to 0, which gives no spacing.
 */
package com.drasavik.vidtubeapp.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    public int horizontalSpace;
    public int verticalSpace;

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The base call zeroes outRect; all four sides are then overwritten.
        super.getItemOffsets(outRect, view, parent, state);
        outRect.right = outRect.left = horizontalSpace;
        outRect.top = outRect.bottom = verticalSpace;
    }
}

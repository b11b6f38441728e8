/*
 * Sets each grid item's offsets so items get a left inset that alternates by adapter position, a
 * fixed bottom gap, and a top gap only for the first two items. With spacing 10, position 0 gets
 * left 20, top 20 and bottom 20, and position 3 gets left 10, top 0 and bottom 20.
 */
package com.drasavik.vidtubeapp.ui.home;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Base gap in pixels; each offset below is either this value or twice it.
     */
    public int spacing;

    public GridSpacingItemDecoration(int spans) {
        this.spacing = spans;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //设置左右间隔
        if (parent.getChildAdapterPosition(view) % 2 == 0) {
            outRect.left = spacing * 2;
        } else {
            outRect.left = spacing;
        }
        outRect.bottom = spacing * 2;

        // Only positions 0 and 1 get a top gap, so only the first two items are pushed down.
        if (parent.getChildAdapterPosition(view) < 2) {
            outRect.top = spacing * 2;
        } else {
            outRect.top = 0;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

}

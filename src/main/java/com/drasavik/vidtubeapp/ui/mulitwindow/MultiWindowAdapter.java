/*
 * Binds each grid cell to a window's title and cover image, and shows a frame only on the cell at
 * the index held in currentPosition. setCurrentPosition does not rebind any cells, so
 * MultiWindowActivity toggles the visible frame views itself when that index moves.
 */
package com.drasavik.vidtubeapp.ui.mulitwindow;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.imageload.ImageLoader;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.model.MultiWindowInfo;
import com.drasavik.vidtubeapp.ui.BaseCommonAdapter;
import com.drasavik.vidtubeapp.ui.BaseViewHolderEx;

public class MultiWindowAdapter extends BaseCommonAdapter<MultiWindowInfo> {


    /**
     * Index of the window to frame; its first value comes from the caller's current position.
     */
    private int currentPosition;


    public MultiWindowAdapter(int currentPosition) {
        super(R.layout.item_mulit_grid);
        this.currentPosition = currentPosition;
        // Registers the close button so its taps reach the activity's child-click listener.
        addChildClickViewIds(R.id.btn_close_mulit);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    @Override
    public void convert(@NonNull BaseViewHolderEx holder, MultiWindowInfo item) {

        ImageView imageView = holder.getView(R.id.imageView);
        TextView textView = holder.getView(R.id.textView);
        textView.setText(item.getTitle());

        ImageLoader.loadImageSkipMemoryCache(imageView, item.getWebCoverPath(), 0, true);
        // The frame is visible only when this holder's adapter position equals currentPosition.
        holder.getView(R.id.iv_round_frame).setVisibility(currentPosition == holder.adapterPosition() ? View.VISIBLE : View.GONE);

    }


}

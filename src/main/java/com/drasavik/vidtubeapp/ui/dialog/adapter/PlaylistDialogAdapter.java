/*
 * Binds media items into playlist dialog rows, showing each title and registering the delete icon
 * for child-click callbacks. The row whose layout position equals the stored current position gets
 * the highlight color and every other row the dimmed color, so a new position only shows once rows
 * are bound again.
 */
package com.drasavik.vidtubeapp.ui.dialog.adapter;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.ui.BaseCommonAdapter;
import com.drasavik.vidtubeapp.ui.BaseViewHolderEx;

public class PlaylistDialogAdapter extends BaseCommonAdapter<MediaItem> {

    private int curPosition;

    public PlaylistDialogAdapter(){
        super(R.layout.item_playlist_dialog);
        addChildClickViewIds(R.id.iv_delete);
    }

    public void setCurPosition(int position){
        curPosition = position;
    }

    @Override
    public void convert(@NonNull BaseViewHolderEx helper, MediaItem item) {
        TextView tvMediaName = helper.getView(R.id.tv_media_title);
        tvMediaName.setText(item.getTitle());
        // The comparison uses the layout position, so a stored position outside the data, such as
        // -1, highlights no row.
        if(curPosition == helper.layoutPosition()){
            tvMediaName.setTextColor(ContextCompat.getColor(AppThread.getMainContext(), R.color.color_ff7b00));
        }else {
            tvMediaName.setTextColor(ContextCompat.getColor(AppThread.getMainContext(), R.color.color_80_black));
        }
    }
}

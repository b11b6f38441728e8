/*
 * Shows the available media formats as a single-choice list. selectPos holds the chosen row and
 * starts at 0, so the first row is preselected. getSelectItem lets the caller read the choice.
 */
package com.drasavik.vidtubeapp.ui.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bp.extractor.interfaces.MediaInfo;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.ui.BaseCommonAdapter;
import com.drasavik.vidtubeapp.ui.BaseViewHolderEx;
import com.drasavik.vidtubeapp.util.FileSizeFormatter;

import java.util.List;

public class MediaAdapter extends BaseCommonAdapter<MediaInfo> {

    int selectPos;
    public MediaAdapter(List<MediaInfo> list) {
        super(R.layout.item_media, list);
    }

    public MediaInfo getSelectItem() {
        // Returns null when the stored position is past the end, for example when the list is
        // empty.
        return selectPos < getItemCount() ? getItem(selectPos) : null;
    }

    @Override
    public void convert(@NonNull BaseViewHolderEx holder, MediaInfo mediaInfo) {
         TextView type = holder.getView(R.id.type);
         TextView size = holder.getView(R.id.size);
         ImageView select = holder.getView(R.id.select);
        if(mediaInfo.getSize() > 0L)
            size.setText(FileSizeFormatter.formatFileSize(mediaInfo.getSize()));
        else
            size.setText("");
        // The label uses the fullest form the data allows: both dimensions with the extension, the
        // height alone as a quality, or the extension only.
        if(mediaInfo.getWidth() > 0)
            type.setText(mediaInfo.getHeight() + "x" + mediaInfo.getWidth() + "(" + mediaInfo.getExt().toUpperCase() + ")");
        else if (mediaInfo.getHeight() > 0)
            // Sites that give only the quality fill the height alone, e.g. "720P(MP4)".
            type.setText(mediaInfo.getHeight() + "P(" + mediaInfo.getExt().toUpperCase() + ")");
        else{
            type.setText(mediaInfo.getExt().toUpperCase());
        }
        // Both branches set the background and check mark because recycled views keep the look of
        // their previous row.
        if(holder.layoutPosition() == selectPos){
            holder.itemView().setBackgroundResource(R.drawable.bg_66ffbb3b_4);
            select.setVisibility(View.VISIBLE);
        }else{
            holder.itemView().setBackgroundResource(R.drawable.bg_0f000000_4);
            select.setVisibility(View.GONE);
        }

        holder.itemView().setOnClickListener(view -> {
            // The position is read at click time rather than bind time, so it stays correct after
            // rows move. Every row is then rebound so the old highlight clears.
            selectPos = holder.layoutPosition();
            notifyItemRangeChanged(0, getItemCount());
        });
    }
}

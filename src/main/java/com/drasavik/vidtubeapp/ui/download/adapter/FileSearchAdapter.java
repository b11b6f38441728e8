/*
 * Shows search results that mix music and video files under section titles, using each item's
 * media type as its view type. onCreateDefViewHolder inflates its own layout for every type, which
 * is why the base gets layout 0. convert reuses the static binders of MyMusicAdapter and
 * MyVideoAdapter, so items of type 1 must be MusicFile and items of type 2 must be VideoFile, or
 * the casts fail.
 */
package com.drasavik.vidtubeapp.ui.download.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.ui.BaseCommonAdapter;
import com.drasavik.vidtubeapp.ui.BaseViewHolderEx;

import java.util.List;

public class FileSearchAdapter extends BaseCommonAdapter<MediaItem> {

    public FileSearchAdapter(List<MediaItem> data) {
        super(0, data);
    }

    @Override
    public int getDefItemViewType(int position) {
        return getItem(position).getMediaType();
    }

    @Override
    public void convert(@NonNull BaseViewHolderEx helper, MediaItem item) {
        switch (helper.itemViewType()) {
            case 1:
                //来自我的文件 音乐；
                MyMusicAdapter.convertNormalViews(helper, (MusicFile) item);
                //不显示三个点
                helper.getView(R.id.iv_operation_more).setVisibility(View.GONE);
                break;
            case 2:
                //来自我的文件 视频；
                MyVideoAdapter.convertNormalViews(helper, (VideoFile) item);
                //不显示三个点
                helper.getView(R.id.iv_operation_more).setVisibility(View.GONE);
                break;
            // Title rows have type -1 and get their text from the item's class.
            case -1:
                covertTitle(helper, item);
                break;
        }
    }

    private void covertTitle(BaseViewHolderEx helper, MediaItem item) {
        // The title layout's root must be a TextView for this cast to hold.
        TextView title = (TextView) helper.itemView();
        if (item instanceof MusicFile) {
            title.setText(R.string.title_music);
        } else if (item instanceof VideoFile) {
            title.setText(R.string.title_video);
        } else {
            // An item of neither class gets an empty title.
            title.setText(null);
        }
    }


    @NonNull
    @Override
    public BaseViewHolderEx onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = null;
        if (viewType == 1) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_files_music, parent, false);
        } else if (viewType == 2) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_files_video, parent, false);
        } else if (viewType == -1) {
            //title
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_search_title, parent, false);
        } else {
            // Unknown types get an empty Space so binding still has a view; convert then does
            // nothing for them.
            rootView = new Space(parent.getContext());
        }
        return new BaseViewHolderEx(rootView);
    }

}

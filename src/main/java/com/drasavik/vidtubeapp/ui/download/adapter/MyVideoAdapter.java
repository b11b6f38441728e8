/*
 * Lists video files with cover, title, size and duration, plus a delete mode that hides the more
 * button and shows a choose icon based on a shared selection map keyed by item id. convert binds
 * the selection state and then calls convertNormalViews, which FileSearchAdapter also uses for its
 * video rows. The delete mode flag is read during binding, so setDeleteMode takes effect only when
 * rows are bound again.
 */
package com.drasavik.vidtubeapp.ui.download.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import utils.TimeFormatter;

import app.imageload.ImageLoader;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.img.RoundImageView;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.ui.BaseCommonAdapter;
import com.drasavik.vidtubeapp.ui.BaseViewHolderEx;
import com.drasavik.vidtubeapp.util.AppUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MyVideoAdapter extends BaseCommonAdapter<VideoFile> {

    /**
     * Held by reference and may be null, in which case every row shows as not chosen.
     */
    private final Map<String, Boolean> chooseStatusMap;
    private boolean isDeleteMode;

    public MyVideoAdapter(List<VideoFile> data, Map<String, Boolean> chooseStatusMap, boolean isDeleteMode) {
        super(R.layout.item_my_files_video, data);
        this.chooseStatusMap = chooseStatusMap;
        this.isDeleteMode = isDeleteMode;
        // Clicks on the more button are delivered through the child click listener.
        addChildClickViewIds(R.id.iv_operation_more);
    }

    @Override
    public void convert(@NonNull BaseViewHolderEx helper, VideoFile item) {
        ImageView iv_choose = helper.getView(R.id.iv_choose);
        Boolean chooseStatus = null;
        if (chooseStatusMap != null) {
            chooseStatus = chooseStatusMap.get(item.getId());
        }
        //删除模式下隐藏视频更多操作
        helper.getView(R.id.iv_operation_more).setVisibility(isDeleteMode ? View.GONE : View.VISIBLE);
        updateChooseView(iv_choose, chooseStatus);

        convertNormalViews(helper, item);
    }

    /**
     * Static so FileSearchAdapter can bind its video rows without an instance; the cover is loaded
     * from the local file path and the selection views are left alone.
     */
    public static void convertNormalViews(@NonNull BaseViewHolderEx helper, VideoFile item) {
        RoundImageView riv_cover = helper.getView(R.id.riv_cover);
        TextView tv_video_title = helper.getView(R.id.tv_video_title);
        TextView tv_video_size = helper.getView(R.id.tv_video_size);
        TextView tv_video_duration = helper.getView(R.id.tv_video_duration);
        ImageLoader.loadImage(riv_cover, new File(item.getFilePath()), R.drawable.icon_video_cover_default);
        tv_video_title.setText(item.getTitle());
        tv_video_size.setText(AppUtils.formatSize(item.getSize()));
        // A zero duration clears and hides the label, so a recycled row does not keep another
        // video's duration.
        if (item.getDuration() == 0) {
            tv_video_duration.setText(null);
            tv_video_duration.setVisibility(View.GONE);
        } else {
            tv_video_duration.setText(TimeFormatter.formatDuration(item.getDuration(), true));
            tv_video_duration.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Only changes the flag; visible rows keep their current look until they are bound again.
     */
    public void setDeleteMode(boolean deleteMode) {
        isDeleteMode = deleteMode;
    }

    public void updateChooseView(ImageView chooseImageView, Boolean chooseStatus) {
        if (isDeleteMode) {
            chooseImageView.setVisibility(View.VISIBLE);
            // A null status is drawn as not chosen, which also avoids unboxing a null Boolean.
            chooseImageView.setImageResource(chooseStatus != null && chooseStatus ? R.drawable.icon_choose_ok : R.drawable.icon_choose_not);
        } else {
            chooseImageView.setVisibility(View.GONE);
        }
    }
}

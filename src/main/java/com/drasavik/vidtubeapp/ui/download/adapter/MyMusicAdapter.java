/*
 * Lists music files and offers a delete mode that hides the more button and shows a choose icon
 * reflecting a shared selection map keyed by item id. convert first binds the selection state and
 * then calls convertNormalViews, the static part that FileSearchAdapter also uses for its music
 * rows. setDeleteMode only changes the flag, so rows change on their next bind.
 */
package com.drasavik.vidtubeapp.ui.download.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.img.RoundImageView;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.ui.BaseCommonAdapter;
import com.drasavik.vidtubeapp.ui.BaseViewHolderEx;
import com.drasavik.vidtubeapp.util.AppUtils;
import com.drasavik.vidtubeapp.util.ImageUtils;

import java.util.List;
import java.util.Map;

public class MyMusicAdapter extends BaseCommonAdapter<MusicFile> {

    /**
     * Held by reference and may be null, in which case no row shows as chosen.
     */
    private final Map<String, Boolean> chooseStatusMap;
    private boolean isDeleteMode;

    public MyMusicAdapter(List<MusicFile> data, Map<String, Boolean> chooseStatusMap, boolean isDeleteMode) {
        super(R.layout.item_my_files_music, data);
        this.chooseStatusMap = chooseStatusMap;
        this.isDeleteMode = isDeleteMode;
        // Clicks on the more button go to the child click listener instead of the row click.
        addChildClickViewIds(R.id.iv_operation_more);
    }

    @Override
    public void convert(@NonNull BaseViewHolderEx helper, MusicFile item) {
        ImageView iv_choose = helper.getView(R.id.iv_choose);
        //是否选中
        Boolean chooseStatus = null;
        if (chooseStatusMap != null) {
            chooseStatus = chooseStatusMap.get(item.getId());
        }
        //删除模式下隐藏更多操作
        helper.getView(R.id.iv_operation_more).setVisibility(isDeleteMode ? View.GONE : View.VISIBLE);
        updateChooseView(iv_choose, chooseStatus);
        convertNormalViews(helper, item);
    }

    /**
     * Binds only the cover, title and size; it touches neither the choose icon nor the more
     * button, so callers handle those themselves.
     */
    public static void convertNormalViews(@NonNull BaseViewHolderEx helper, MusicFile item){
        RoundImageView riv_cover = helper.getView(R.id.riv_cover);
        TextView tv_music_title = helper.getView(R.id.tv_music_title);
        TextView tv_music_size = helper.getView(R.id.tv_music_size);
        ImageUtils.loadCover(riv_cover, item, R.drawable.icon_music_cover_default);
        tv_music_title.setText(item.getTitle());
        tv_music_size.setText(AppUtils.formatSize(item.getSize()));
    }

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

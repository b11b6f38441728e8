package com.drasavik.vidtubeapp.ui.selfcenter.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.img.RoundImageView;
import com.drasavik.vidtubeapp.model.BrowserHistory;
import com.drasavik.vidtubeapp.ui.BaseCommonAdapter;
import com.drasavik.vidtubeapp.ui.BaseViewHolderEx;

import java.util.Map;

import app.imageload.ImageLoader;

/**
 * Browsing history rows. Selection state is keyed by history id in a map shared with the activity.
 */
public class BrowserHistoryAdapter extends BaseCommonAdapter<BrowserHistory> {

    private final Map<String, Boolean> chooseStatusMap;
    private boolean isDeleteMode;

    public BrowserHistoryAdapter(Map<String, Boolean> chooseStatusMap) {
        super(R.layout.item_browser_history);
        this.chooseStatusMap = chooseStatusMap;
        // The whole row is the child-click target, so the activity handles both open and select.
        // The check icon stays unclickable, so a tap on it reaches the row too.
        addChildClickViewIds(R.id.rl_item_root);
    }

    @Override
    public void convert(@NonNull BaseViewHolderEx holder, BrowserHistory item) {
        RoundImageView riv_cover = holder.getView(R.id.riv_cover);
        TextView tv_title = holder.getView(R.id.tv_title);
        TextView tv_address = holder.getView(R.id.tv_address);
        ImageLoader.loadImageWithListener(riv_cover, "https://www.google.com/s2/favicons?sz=64&domain_url=" + item.getHost(), R.drawable.icon_web_default, null);
        tv_title.setText(item.getTitle());
        tv_address.setText(item.getLink());
        updateChooseView(holder.getView(R.id.iv_choose), chooseStatusMap.get(item.getId()));
    }

    /**
     * Only the flag is stored here. Rows update on the next rebind.
     */
    public void setDeleteMode(boolean deleteMode) {
        isDeleteMode = deleteMode;
    }

    public boolean isDeleteMode() {
        return isDeleteMode;
    }

    /**
     * A null or missing selection shows as not chosen.
     */
    public void updateChooseView(ImageView chooseImageView, Boolean chooseStatus) {
        if (isDeleteMode) {
            chooseImageView.setVisibility(View.VISIBLE);
            chooseImageView.setImageResource(chooseStatus != null && chooseStatus ? R.drawable.icon_choose_ok : R.drawable.icon_choose_not);
        } else {
            chooseImageView.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows each bookmark as a row with a favicon, site name and address, and marks the row's more
 * icon as clickable so BookmarkActivity can open its menu.
 */
package com.drasavik.vidtubeapp.ui.bookmark;

import android.widget.TextView;

import androidx.annotation.NonNull;

import app.imageload.ImageLoader;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.img.RoundImageView;
import com.drasavik.vidtubeapp.model.Bookmark;
import com.drasavik.vidtubeapp.ui.BaseCommonAdapter;
import com.drasavik.vidtubeapp.ui.BaseViewHolderEx;

import java.util.List;

public class MyBookmarkAdapter extends BaseCommonAdapter<Bookmark> {
    public MyBookmarkAdapter(List<Bookmark> bookmarks) {
        super(R.layout.item_my_bookmark, bookmarks);
        // Without this registration, taps on the more icon would not reach the child click
        // listener.
        addChildClickViewIds(R.id.iv_operation_more);
    }

    public static void convertNormalViews(@NonNull BaseViewHolderEx holder, Bookmark item) {
        RoundImageView riv_cover = (RoundImageView) holder.getView(R.id.riv_cover);
        TextView tv_title = (TextView) holder.getView(R.id.tv_title);
        TextView tv_address = (TextView) holder.getView(R.id.tv_address);
        // Requests a 64-pixel icon from Google's favicon service for the bookmark's icon path,
        // passing icon_web_default as the fallback drawable.
        ImageLoader.loadImageWithListener(riv_cover, "https://www.google.com/s2/favicons?sz=64&domain_url=" + item.getIconFilePath(), R.drawable.icon_web_default, null);
        tv_title.setText(item.getSiteName());
        tv_address.setText(item.getSiteAdress());
    }

    @Override
    public void convert(@NonNull BaseViewHolderEx holder, Bookmark item) {
        convertNormalViews(holder, item);
    }
}

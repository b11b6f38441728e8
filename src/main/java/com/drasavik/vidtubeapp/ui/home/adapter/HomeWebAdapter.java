/*
 * Binds a list of website entries to cells of item_home_webs, setting each cell's name text and
 * cover icon. An entry whose link equals the simple name of LiveHomeActivity is drawn with a
 * bundled live-category drawable instead of a remote icon.
 */
package com.drasavik.vidtubeapp.ui.home.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.imageload.ImageLoader;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.img.RoundImageView;
import com.drasavik.vidtubeapp.model.WebSiteBean;
import com.drasavik.vidtubeapp.ui.BaseCommonAdapter;
import com.drasavik.vidtubeapp.ui.BaseViewHolderEx;
import com.drasavik.vidtubeapp.ui.home.LiveHomeActivity;

import java.util.List;

import config.AdConfig2;

public class HomeWebAdapter extends BaseCommonAdapter<WebSiteBean> {

    public HomeWebAdapter(List<WebSiteBean> list) {
        super(R.layout.item_home_webs, list);
    }

    @Override
    public void convert(@NonNull BaseViewHolderEx holder, WebSiteBean webSiteBean) {
        RoundImageView riv_web_cover = holder.getView(R.id.riv_web_cover);
        TextView tv_web_name = holder.getView(R.id.tv_web_name);
        tv_web_name.setText(webSiteBean.getName());
        // The class's simple name acts as a marker value in the link field. TextUtils.equals
        // compares without throwing when the link is null.
        if (TextUtils.equals(webSiteBean.getLink(), LiveHomeActivity.class.getSimpleName())) {
            ImageLoader.loadImage(riv_web_cover, null, R.drawable.icon_home_cate_live);
        } else  {
            // Every other entry's icon URL goes through AdConfig2's resolveUrl before loading,
            // with icon_ntf_def_200 passed as the drawable argument.
            ImageLoader.loadImage(riv_web_cover, AdConfig2.getInstance().resolveUrl(webSiteBean.getIconUrl()), R.drawable.icon_ntf_def_200);
        }
    }
}

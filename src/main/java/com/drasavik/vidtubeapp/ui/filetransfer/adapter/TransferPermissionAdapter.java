/*
 * Lists permission steps, each with a title, a description and one of three states: loading
 * spinner, opened check mark, or open button. Loading is tracked per permissionStyle in a map and
 * takes priority over the bean's opened flag. setLoading only records the flag and does not
 * redraw, so a row changes only when it is next bound. The icon is chosen from permissionStyle as
 * well.
 */
package com.drasavik.vidtubeapp.ui.filetransfer.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.ui.BaseCommonAdapter;
import com.drasavik.vidtubeapp.ui.BaseViewHolderEx;
import com.drasavik.vidtubeapp.ui.filetransfer.bean.PermissionInfoBean;

public class TransferPermissionAdapter extends BaseCommonAdapter<PermissionInfoBean> {

    /**
     * Keyed by permissionStyle, not by position; a style that was never set reads as false.
     */
    private final SparseBooleanArray isLoadingMap = new SparseBooleanArray();

    public TransferPermissionAdapter() {
        super(R.layout.item_transfer_permission);
        // Both the open button and the title report child clicks.
        addChildClickViewIds(R.id.tv_open, R.id.tv_permission_title);
    }

    public void setLoading(int permissionStyle, boolean isLoading) {
        isLoadingMap.put(permissionStyle, isLoading);
    }

    @Override
    public void convert(@NonNull BaseViewHolderEx holder, PermissionInfoBean item) {
        ProgressBar pbOpening = (ProgressBar) holder.getView(R.id.pb_opening);
        ImageView ivPermissionIcon = (ImageView) holder.getView(R.id.iv_permission_icon);
        TextView tvOpen = (TextView) holder.getView(R.id.tv_open);
        ImageView ivOpened = (ImageView) holder.getView(R.id.iv_opened);
        TextView tvPermissionTitle = (TextView) holder.getView(R.id.tv_permission_title);
        TextView tvPermissionDesc = (TextView) holder.getView(R.id.tv_permission_desc);

        tvPermissionTitle.setText(item.getTitle());
        tvPermissionDesc.setText(item.getDesc());

        if (isLoadingMap.get(item.getPermissionStyle())) {
            ivOpened.setVisibility(View.GONE);
            pbOpening.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the row does
            // not shift between states.
            tvOpen.setVisibility(View.INVISIBLE);
        } else {
            if (item.isOpened()) {
                ivOpened.setVisibility(View.VISIBLE);
                pbOpening.setVisibility(View.GONE);
                tvOpen.setVisibility(View.INVISIBLE);
            } else {
                ivOpened.setVisibility(View.GONE);
                pbOpening.setVisibility(View.GONE);
                tvOpen.setVisibility(View.VISIBLE);
            }
        }

        // Styles 1, 2, 3 and 6 share the location icon, 4 gets Wi-Fi and 5 Bluetooth. Any other
        // style leaves the icon the reused view already had.
        switch (item.getPermissionStyle()) {
            case 1:
            case 2:
            case 3:
            case 6:
                ivPermissionIcon.setImageResource(R.drawable.icon_permission_location);
                break;
            case 4:
                ivPermissionIcon.setImageResource(R.drawable.icon_permission_wifi);
                break;
            case 5:
                ivPermissionIcon.setImageResource(R.drawable.icon_permission_bluetooth);
                break;
        }
    }
}

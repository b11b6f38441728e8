/*
 * Lists the channels of one live event as numbered rows and forwards a tapped row's item to an
 * optional listener.
 */
package com.drasavik.vidtubeapp.ui.home.adapter;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bp.extractor.bean.LiveBean;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.ui.BaseCommonAdapter;
import com.drasavik.vidtubeapp.ui.BaseViewHolderEx;

import java.util.List;

public class LiveItemAdapter extends BaseCommonAdapter<LiveBean.LiveItem> {

    public OnItemClickListener2 listener;

    public interface OnItemClickListener2 {
        void onItemClick(LiveBean.LiveItem item);
    }

    public LiveItemAdapter(List<LiveBean.LiveItem> list) {
        super(R.layout.item_live, list);
    }

    @Override
    public void convert(@NonNull BaseViewHolderEx holder, LiveBean.LiveItem liveItem) {
        TextView time = holder.getView(R.id.time);
        // The label comes from the row position, not from the item, so position 0 shows "channel
        // 1" and position 2 shows "channel 3".
        time.setText("channel " + (holder.layoutPosition() + 1));

        holder.itemView().setOnClickListener(v -> {
            // Taps are ignored while no listener is set.
            if (listener != null) listener.onItemClick(liveItem);
        });
    }
}

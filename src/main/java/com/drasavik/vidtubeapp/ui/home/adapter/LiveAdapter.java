/*
 * Renders live event cards showing a thumbnail, title, time, an optional date, and one or two team
 * names, plus a status label and icon picked from the status code. Tapping a card opens
 * LiveItemDialog for that event and hands it whatever liveExtractor the adapter's owner assigned.
 * If nothing was assigned, the dialog gets null. The click handler casts the adapter's context to
 * Activity, so the list must be hosted with an activity context.
 */
package com.drasavik.vidtubeapp.ui.home.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.imageload.ImageLoader;
import app.live.LiveExtractor;

import com.airbnb.lottie.LottieAnimationView;
import com.bp.extractor.bean.LiveBean;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.ui.BaseCommonAdapter;
import com.drasavik.vidtubeapp.ui.BaseViewHolderEx;
import com.drasavik.vidtubeapp.ui.dialog.LiveItemDialog;

import java.util.List;

public class LiveAdapter extends BaseCommonAdapter<LiveBean> {
    /**
     * One shared resolver for every card's dialog. It is assigned from outside after construction
     * and read at tap time, not at bind time.
     */
    public LiveExtractor liveExtractor;
    public LiveAdapter(List<LiveBean> list) {
        super(R.layout.item_live_home, list);
    }

    @Override
    public void convert(@NonNull BaseViewHolderEx holder, LiveBean liveBean) {
         TextView date = holder.getView(R.id.date);
         TextView title = holder.getView(R.id.title);
         TextView timeText = holder.getView(R.id.time);
         TextView team1 = holder.getView(R.id.team1);
         TextView team2 = holder.getView(R.id.team2);
         TextView tvStatus = holder.getView(R.id.tvStatus);
         ImageView imLiveIng = holder.getView(R.id.im_liveIng);
         LottieAnimationView rtLiveIng = holder.getView(R.id.rt_liveIng);
        ImageLoader.loadImage((ImageView) holder.getView(R.id.imUrl),  liveBean.imurl, 0);
         // Status 1 means live, so the animated view replaces the static icon. Any other value
         // shows the static icon, whose image is set in the branches below.
         imLiveIng.setVisibility(liveBean.status == 1 ? View.GONE : View.VISIBLE);
         rtLiveIng.setVisibility(liveBean.status == 1 ? View.VISIBLE : View.GONE);
        if (liveBean.status == 1) {
            tvStatus.setText(R.string.live_now);
            tvStatus.setTextColor(Color.parseColor("#FFFF7B00"));
        } else if (liveBean.status == 0) {
            tvStatus.setText(R.string.yet_to_start);
            tvStatus.setTextColor(Color.parseColor("#FFFFBB3B"));
            imLiveIng.setImageResource(R.drawable.icon_live);
        } else {
            tvStatus.setText(R.string.end_of_live);
            tvStatus.setTextColor(Color.parseColor("#FF999999"));
            imLiveIng.setImageResource(R.drawable.icon_live_end);
        }
        // The date is hidden only when both parts are empty. Otherwise the two parts are joined
        // with no separator, so "A" and "B" show as "AB".
        if(TextUtils.isEmpty(liveBean.date1) && TextUtils.isEmpty(liveBean.date2)){
            date.setVisibility(View.GONE);
        }else{
            date.setVisibility(View.VISIBLE);
            date.setText(liveBean.date1 + liveBean.date2);
        }
         title.setText(liveBean.title);
         timeText.setText(liveBean.time);
        team1.setText(liveBean.team1);
        team2.setText(liveBean.team2);
        // With no second team, the first name may wrap onto two lines to use the space the hidden
        // second line frees.
        if(TextUtils.isEmpty(liveBean.team2)){
            team1.setMaxLines(2);
            team2.setVisibility(View.GONE);
        }else{
            team1.setMaxLines(1);
            team2.setVisibility(View.VISIBLE);
        }
        holder.itemView().setOnClickListener(view -> {
            LiveItemDialog liveItemDialog = new LiveItemDialog(liveBean);
            liveItemDialog.liveUrlResolver = liveExtractor;
            liveItemDialog.show((Activity) getContext());
        });

    }
}

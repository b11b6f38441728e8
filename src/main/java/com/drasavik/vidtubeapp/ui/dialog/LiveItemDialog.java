/*
 * Bottom-sheet dialog that lists the stream entries of one live match and opens a player for the
 * entry the user taps. A LiveBean given to the constructor supplies the match time, both team
 * names and the items that a LiveItemAdapter displays. The adapter reports taps to onItemClick,
 * which asks liveUrlResolver for a play url on the extractor executor. Back on the main thread, it
 * either starts LivePlayerActivity with that url or shows a toast. liveUrlResolver has to be
 * assigned before any item is tapped, because onItemClick dereferences it.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import app.extractor.ExtractorManager;
import app.live.LiveExtractor;

import com.bp.extractor.bean.LiveBean;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.ui.home.adapter.LiveItemAdapter;
import com.drasavik.vidtubeapp.ui.player.LivePlayerActivity;
import com.drasavik.vidtubeapp.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import stats.AppEvents;

public class LiveItemDialog extends BaseDialogFragment implements View.OnClickListener, LiveItemAdapter.OnItemClickListener2 {


    public LiveBean liveBean;
    public LiveExtractor liveUrlResolver;

    @BindView(R.id.main_layout)
    RecyclerView mainLayout;
    @BindView(R.id.prgrBar)
    ProgressBar mainProgressBar;

    @BindView(R.id.team1)
    TextView team1;
    @BindView(R.id.team2)
    TextView team2;
    @BindView(R.id.time)
    TextView time;

    public LiveItemAdapter adapter;

    /**
     * Leaves liveBean null, so setupViews shows an empty list and leaves the header texts as the
     * layout defines them.
     */
    public LiveItemDialog() {
    }

    public LiveItemDialog(LiveBean liveBean) {
        this.liveBean = liveBean;
    }


    @Override
    public int getThemeResId() {
        return R.style.alert_dialog_theme_bottom;
    }

    @Override
    public String getDialogTag() {
        return "LiveItemDialog";
    }

    @Override
    @OnClick(R.id.close)
    public void onClick(View v) {
        // Only the close id is handled, and it dismisses the dialog; any other id is ignored.
        int id = v.getId();
        switch (id) {
            case R.id.close:
                dismiss();
                break;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_live_item;
    }

    @Override
    public void setupViews(Dialog dialog, View view) {
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // MATCH_PARENT width together with BOTTOM gravity anchors the dialog along the bottom edge
        // at full screen width.
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
        List<LiveBean.LiveItem> items;
        // With no bean an empty list still gives the adapter something to show. The header views
        // are set only when the bean is present.
        if (liveBean == null) {
            items = new ArrayList<LiveBean.LiveItem>();
        } else {
            items = liveBean.items;
            time.setText(liveBean.time);
            team1.setText(liveBean.team1);
            team2.setText(liveBean.team2);
        }
        adapter = new LiveItemAdapter(items);
        adapter.listener = this;
        mainLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        mainLayout.setAdapter(adapter);
    }

    @Override
    public boolean showWithTag(Activity activity, String tag) {
        boolean showed = super.showWithTag(activity, tag);
        if (showed) {
            // The bound progress bar is null until the layout has been bound and again after
            // unbind, so the spinner is shown only when a view exists.
            if (mainProgressBar != null)
                mainProgressBar.setVisibility(View.VISIBLE);
        }

        return showed;
    }

    @Override
    public void onItemClick(LiveBean.LiveItem liveItem) {
        // The spinner stays visible while the url is resolved and is hidden in the posted block
        // whether or not resolution succeeds.
        mainProgressBar.setVisibility(View.VISIBLE);
        AppEvents.logLiveStreamClick(liveItem.value);
        // resolve the play url off the main thread, then open the player on the main thread
        ExtractorManager.getInstance().getExecutor().execute(() -> {
            // Runs on the executor thread, so a slow lookup does not block the UI.
            String playUrl = liveUrlResolver.getPlayUrl(liveItem.label);
            // Posting through the progress bar queues this block on the main thread, where the
            // views are changed and the activity is started.
            mainProgressBar.post(() -> {
                mainProgressBar.setVisibility(View.GONE);
                // A null or empty url shows a toast instead of opening the player. The play event
                // is logged only on success, while the click event above is logged for every tap.
                if (!TextUtils.isEmpty(playUrl)) {
                    Intent intent = new Intent(getContext(), LivePlayerActivity.class);
                    intent.putExtra("url", playUrl);
                    getActivity().startActivity(intent);
                    AppEvents.logLiveStreamPlay(liveItem.value);
                } else {
                    ToastUtils.showToast("getLiveUrl faild");
                }
            });
        });


    }
}

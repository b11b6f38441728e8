/*
 * Bottom sheet listing the current play queue for music or video, chosen by playType. playType,
 * and player for video, must be set before the sheet is shown, because setupViews reads them.
 * setupViews builds the adapter, fills it through reloadList, and then bindListeners subscribes to
 * the queue-change event for that type and to row taps. Both event-bus changes and row deletes
 * call reloadList, which redraws the list and title from PlaybackManager or PlaylistManager and
 * closes the sheet once the queue is empty.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.ui.dialog.adapter.PlaylistDialogAdapter;
import com.drasavik.vidtubeapp.util.DensityUtils;
import com.drasavik.vidtubeapp.videoplayer.BpVideoPlayerView;

import java.util.List;

import app.player.PlaybackManager;

import app.playlist.PlaylistManager;

import stats.AppEvents;

public class MediaPlayListDialog extends BaseDialogFragment {

    @BindView(R.id.ll_playlist_root)
    View llPlaylistRoot;
    @BindView(R.id.tv_queue_title)
    TextView tvQueueTitle;
    @BindView(R.id.rcv_playlist)
    RecyclerView rcv_playlist;
    /**
     * Created in setupViews and null before then, so reloadList and bindListeners must not run
     * earlier.
     */
    public PlaylistDialogAdapter adapter;

    // 1 = music playlist, 2 = video playlist
    public int playType;
    /**
     * Video player handed to PlaylistManager.removeAt when a video row is deleted; only used when
     * playType is 2.
     */
    public BpVideoPlayerView player;

    private void bindListeners() {
        // One observer serves whichever event is subscribed; each event reloads the whole list.
        Observer<Object> observer = new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                reloadList();
            }
        };
        if (playType == 1) {
            // This fragment is the lifecycle owner, so the subscription follows the dialog's
            // lifecycle; a playType other than 1 or 2 subscribes to nothing.
            LiveEventBus.get("music_changed").observe(this, observer);
        } else if (playType == 2) {
            LiveEventBus.get("video_start_play").observe(this, observer);
        }

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // A music tap restarts playback of the whole current queue at the tapped position;
                // a video tap only posts the position on the video_item_play event.
                if (playType == 1) {
                    List<MusicFile> fileList = PlaybackManager.getInstance().getPlaylist().getItemList();
                    PlaybackManager.getInstance().playList(getActivity(), fileList, position, "music_playlist");
                } else if (playType == 2) {
                    LiveEventBus.get("video_item_play").post(position);
                }
                dismiss();
            }
        });

        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Only the row's iv_delete child reacts: the entry is removed from the matching
                // manager and the list is rebuilt, which also dismisses the sheet if that was the
                // last entry.
                if (view.getId() == R.id.iv_delete) {
                    if (playType == 1) {
                        PlaybackManager.getInstance().removeTrack(position);
                    } else if (playType == 2) {
                        PlaylistManager.getInstance().removeAt(player, position);
                    }
                    reloadList();
                }
            }
        });
    }

    public void setPlayer(BpVideoPlayerView player) {
        this.player = player;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    /**
     * Reads the selected index and item list from PlaybackManager for music, or from
     * PlaylistManager for video, and hands both to the adapter.
     */
    public final void reloadList() {
        if (playType == 1) {
            adapter.setCurPosition(PlaybackManager.getInstance().getPlaylist().getSelectedIndex());
            adapter.setList(PlaybackManager.getInstance().getPlaylist().getItemList());
        } else if (playType == 2) {
            adapter.setCurPosition(PlaylistManager.getInstance().getCurrentIndex());
            adapter.setList(PlaylistManager.getInstance().getVideoFiles());
        }
        int size = adapter.getData().size();
        // Exactly one item uses the fixed singular title; any other count, including 0, fills the
        // plural string with the size, for example 5 for five items.
        if (size == 1) {
            tvQueueTitle.setText(playType == 1 ? R.string.playlist_dialog_music_title_1 : R.string.playlist_dialog_video_title_1);
        } else {
            tvQueueTitle.setText(AppThread.getMainContext().getString(
                    playType == 1 ? R.string.playlist_dialog_music_title : R.string.playlist_dialog_video_title, size));
        }
        // An empty queue closes the sheet; the state-loss variant and the swallowed exception let
        // this run from an event after the host's state is saved.
        if (adapter.getData().isEmpty()) {
            try {
                dismissAllowingStateLoss();
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public String getDialogTag() {
        return "play_list_dialog";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_media_playlist;
    }

    @Override
    public void setupViews(Dialog dialog, View contentView) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Fixed 300dp height, unlike the wrap-content operation sheet, so long queues scroll
        // inside the RecyclerView.
        params.height = DensityUtils.dpToPx(AppThread.getMainContext(), 300);
        window.setAttributes(params);

        // rounded top corners only
        int r = DensityUtils.dpToPx(AppThread.getMainContext(), 12);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0xffffffff);
        gd.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        llPlaylistRoot.setBackground(gd);

        rcv_playlist.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PlaylistDialogAdapter();
        rcv_playlist.setAdapter(adapter);
        // The adapter must exist before reloadList fills it and before bindListeners attaches its
        // click listeners.
        reloadList();
        bindListeners();
    }


    @OnClick({R.id.tv_close})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_close:
                dismiss();
                break;
        }
    }

    @Override
    public boolean showWithTag(Activity activity, String tag) {
        // The page visit is logged only when the base show succeeds, named by playType.
        boolean showResult = super.showWithTag(activity, tag);
        if (showResult) {
            if (playType == 1) {
                AppEvents.logPageVisit("music_playlist");
            }else if (playType == 2){
                AppEvents.logPageVisit("video_playlist");
            }
        }
        return showResult;
    }

    @Override
    public int getThemeResId() {
        return R.style.alert_dialog_theme_bottom;
    }


}

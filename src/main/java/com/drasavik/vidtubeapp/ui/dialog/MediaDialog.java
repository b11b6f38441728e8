/*
 * Bottom-sheet dialog that lists media found on a web page and lets the user play or download the
 * selected entry. startDownload records the site and shows the dialog. updateMedia supplies the
 * extracted MediaInfo list and source type, either before the views exist (setupViews then fills
 * them) or after (it fills them directly). The play and download buttons pass the adapter's
 * selected entry through toMediaItem, which creates a download and, for downloads only, shows a
 * DownloadTipDialog. Play then hands the item to the music or video player, and each button
 * dismisses the dialog.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import app.ads.AdTriggerManager;
import app.download2.DownloadController;
import app.imageload.ImageLoader;
import app.player.PlaybackManager;
import app.playlist.PlaylistManager;

import com.bp.extractor.interfaces.ScMedia;
import com.bp.extractor.interfaces.MediaInfo;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.model.DownloadFile;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.ui.home.adapter.MediaAdapter;
import com.drasavik.vidtubeapp.util.FileUtils;
import com.drasavik.vidtubeapp.util.MiscUtils;

import java.util.Collections;
import java.util.List;

import stats.AppEvents;

public class MediaDialog extends BaseDialogFragment implements View.OnClickListener {

    @BindView(R.id.main_layout)
    RecyclerView mainLayout;
    @BindView(R.id.prgrBar)
    ProgressBar mainProgressBar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.duration)
    TextView duration;
    @BindView(R.id.cover)
    ImageView cover;

    public MediaAdapter adapter;
    public List<MediaInfo> mediaList;
    /**
     * Passed to MusicFile.fromMedia or VideoFile.fromMedia in toMediaItem; it is set only by
     * updateMedia.
     */
    public int sourceType;
    public String webSite;

    @Override
    public int getThemeResId() {
        return R.style.alert_dialog_theme_bottom;
    }

    @Override
    public String getDialogTag() {
        return "media_dialog";
    }

    @Override
    @OnClick({R.id.play, R.id.download, R.id.close})
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.close:
                dismiss();
                break;
            case R.id.play: {
                // isPlay true suppresses the tip dialog. A MusicFile goes to PlaybackManager and a
                // VideoFile to PlaylistManager, each as a one-element list starting at index 0 and
                // tagged "web_download". A null selection gives null, so nothing plays and the
                // dialog just closes.
                MediaInfo selectMedia = adapter.getSelectItem();
                MediaItem mediaItem = toMediaItem(selectMedia, true);
                if (mediaItem instanceof MusicFile) {
                    MusicFile fileInfo = (MusicFile) mediaItem;
                    PlaybackManager.getInstance().playList(getActivity(),
                            Collections.singletonList(fileInfo), 0, "web_download");
                } else if (mediaItem instanceof VideoFile) {
                    VideoFile fileInfo = (VideoFile) mediaItem;
                    PlaylistManager.getInstance().play(getActivity(),
                            Collections.singletonList(fileInfo), 0, "web_download");
                }
                dismiss();
            }
            break;
            case R.id.download: {
                MediaInfo selectMedia = adapter.getSelectItem();
                // The returned item is not needed here, because toMediaItem itself creates the
                // download and shows the tip dialog.
                toMediaItem(selectMedia, false);
                dismiss();
            }
            break;
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_medias;
    }

    @Override
    public void setupViews(Dialog dialog, View view) {
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) (ViewGroup.LayoutParams.MATCH_PARENT);
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
        // The adapter is built from whatever list updateMedia stored earlier. When that list is
        // non-empty, the spinner is hidden and the header is filled from the first entry.
        adapter = new MediaAdapter(mediaList);
        mainLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        mainLayout.setAdapter(adapter);
        if (mediaList != null && !mediaList.isEmpty()) {
            mainProgressBar.setVisibility(View.GONE);
            title.setText(mediaList.get(0).getTitle());
            duration.setText(MiscUtils.formatDuration(mediaList.get(0).getDuration()));
            adapter.setList(mediaList);
            ImageLoader.loadImage(cover, mediaList.get(0).getCover(), R.drawable.icon_ntf_def_104);
        }
    }


    public void updateMedia(List<MediaInfo> mediaList, int type) {
        // The values are stored first, so a later setupViews can use them when the views are not
        // bound yet.
        this.mediaList = mediaList;
        this.sourceType = type;
        if (mainProgressBar != null)
            mainProgressBar.setVisibility(View.GONE);
        // Before binding or after unbind, the method stops after storing the values and hiding any
        // spinner.
        if (mainLayout == null || adapter == null) {
            return;
        }
        if (mediaList != null && !mediaList.isEmpty()) {
            title.setText(mediaList.get(0).getTitle());
            ImageLoader.loadImage(cover, mediaList.get(0).getCover(), R.drawable.icon_video_cover_default);
            duration.setText(MiscUtils.formatDuration(mediaList.get(0).getDuration()));
            adapter.setList(mediaList);
        } else {
            title.setText("");
            duration.setText("");
            adapter.setList(null);
            ImageLoader.loadImage(cover, "",R.drawable.icon_video_cover_default);
        }
    }

    /**
     * Shows the dialog only when the activity is alive, is a FragmentActivity, and this dialog is
     * not already showing. A call while it is showing changes nothing, not even webSite. After a
     * successful show it logs a "download" page visit and calls triggerInterstitial with
     * "vt-download".
     */
    public void startDownload(Activity activity, String webSite) {
        Dialog dialog = getDialog();
        if (!ImageLoader.isContextDestroyed(activity)) {
            if (activity instanceof FragmentActivity) {
                if (dialog == null || !dialog.isShowing()) {
                    this.webSite = webSite;
                    if (mainProgressBar != null) {
                        mainProgressBar.setVisibility(View.VISIBLE);
                    }
                    if (show(activity)) {
                        AppEvents.logPageVisit("download");
                        AdTriggerManager.getInstance().triggerInterstitial(activity, "vt-download");
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null input. Otherwise it builds a MusicFile or VideoFile, attaches
     * webSite, and registers it with DownloadController for both play and download.
     */
    public final MediaItem toMediaItem(MediaInfo mediaInfo, boolean isPlay) {
        if (mediaInfo == null) {
            return null;
        }
        MediaItem media;
        String ext = mediaInfo.getExt();
        // && binds tighter than ||, so an ScMedia is always treated as audio. Any other media is
        // audio only when its lowercased extension is in AUDIO_EXTENSIONS. For example, an
        // extension of "MP3" is tested as "mp3".
        if (!TextUtils.isEmpty(ext) && FileUtils.AUDIO_EXTENSIONS.contains(ext.toLowerCase()) ||
                mediaInfo instanceof ScMedia) {
            media = MusicFile.fromMedia(mediaInfo, sourceType);
        } else {
            media = VideoFile.fromMedia(mediaInfo, sourceType);
        }
        media.setWebSite(webSite);
        DownloadFile downloadFile = DownloadController.getInstance().createDownload(media);
        // The tip dialog appears only for a download, and only when createDownload returned a
        // file.
        if (downloadFile != null && !isPlay) {
            DownloadTipDialog dialog = DownloadTipDialog.newInstance(downloadFile);
            dialog.showFromFragment(MediaDialog.this);
        }
        return media;
    }
}

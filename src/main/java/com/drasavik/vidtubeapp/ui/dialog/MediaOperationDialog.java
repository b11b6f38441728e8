/*
 * Bottom-sheet action menu for one media item. show(fragment, item) stores the item and opens the
 * sheet. setupViews then fills the cover, title, duration and lock label from that item, and
 * updateActionVisibility hides the actions that do not apply. onClick routes each tapped action to
 * its handler and then dismisses the sheet. The mediaItem field is the state every method reads,
 * so it must be set before the sheet appears, and actions that open a confirmation dialog do their
 * work in that dialog's listener after this sheet has closed.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.base.activity.BaseActivity;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.ui.filetransfer.FileTransferPermissionActivity;
import com.drasavik.vidtubeapp.ui.filetransfer.SenderScanQrCodeActivityNew;
import com.drasavik.vidtubeapp.util.ActivityNavigator;
import com.drasavik.vidtubeapp.util.DensityUtils;
import com.drasavik.vidtubeapp.util.ImageUtils;

import utils.TimeFormatter;

import app.imageload.ImageLoader;

import java.io.File;
import java.util.Collections;

import app.library.cache.MediaDeleter;

import app.media.MediaFileOps;

import app.player.PlaybackManager;

import tracker.ActivityTracker;

import app.transfer.p2p.FileTransferManager;

public class MediaOperationDialog extends BaseDialogFragment {

    @BindView(R.id.ll_content)
    View llContent;
    @BindView(R.id.riv_cover)
    ImageView rivCover;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_duration)
    TextView tvDuration;
    @BindView(R.id.tv_rename)
    TextView tvRename;
    @BindView(R.id.tv_play_as_music)
    View tvPlayAsMusic;
    @BindView(R.id.tv_download_other)
    View tvDownloadOther;
    @BindView(R.id.tv_go_to_page)
    View tvGoToPage;
    @BindView(R.id.tv_lock_unlock)
    TextView tvLockUnlock;

    /**
     * Item the menu acts on: set by show, then read by setupViews, updateActionVisibility and
     * onClick; show never stores null here.
     */
    public MediaItem mediaItem;

    @Override
    public String getDialogTag() {
        return "media_operation";
    }

    /**
     * Handles every action button: each branch starts its work and the shared dismiss at the end
     * closes this sheet whatever was tapped, including branches that only open another dialog.
     */
    @OnClick({R.id.tv_rename, R.id.tv_play_as_music, R.id.tv_download_other, R.id.tv_lock_unlock, R.id.tv_go_to_page, R.id.tv_delete, R.id.tv_share_file})
    public void onClick(View view) {

        // Captured at tap time; the delete confirmation listener below reuses this activity rather
        // than asking its own dialog.
        BaseActivity activity=(BaseActivity) getActivity();

        // Source tag passed with the web page; it stays null for go-to-page and is only filled by
        // the download-other branch.
        String from = null;
        switch (view.getId()) {
            case R.id.tv_rename:
                RenameMediaDialog renameMediaDialog = new RenameMediaDialog();
                renameMediaDialog.showInFragment(MediaOperationDialog.this,mediaItem);
                break;
            case R.id.tv_play_as_music:
                // The cast expects a video item; updateActionVisibility hides this button for
                // media type 1 and for locked items.
                MusicFile musicFile = MusicFile.fromVideoFile((VideoFile) mediaItem);
                // Plays a one-track list starting at index 0 under the source name my_video.
                PlaybackManager.getInstance().playList(activity, Collections.singletonList(musicFile), 0, "my_video");
                break;
            case R.id.tv_download_other:
                // No break: this falls through into the go-to-page branch, so both open the item's
                // web site and differ only in the from tag.
                from = "download_other_resolution";
            case R.id.tv_go_to_page:
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).openUrlInWebFragment(mediaItem.getWebSite(), null, from);
                } else {
                    // Outside MainActivity, the page opens in the MainActivity held by
                    // ActivityTracker, and the current activity is then finished; a null activity
                    // does nothing.
                    if (activity != null) {
                        MainActivity mainActivity = ActivityTracker.getInstance().getMainActivity();
                        mainActivity.openUrlInWebFragment(mediaItem.getWebSite(), null, from);
                        activity.finish();
                    }
                }
                break;
            case R.id.tv_lock_unlock:
                // A locked item goes through a mode-2 confirmation shown as a child of this sheet
                // before MediaFileOps.deleteItem runs; an unlocked item calls it at once.
                if (mediaItem.isLocked()) {
                    // unlocking asks for confirmation first
                    OperationConfirmDialog unlockDialog = new OperationConfirmDialog();
                    unlockDialog.setMode(2).setListener(new ActionListener2() {
                        @Override
                        public void onAction(BaseDialogFragment from) {
                            // Takes the activity from the confirmation dialog that fired, not the
                            // one captured at tap time.
                            MediaFileOps.deleteItem((BaseActivity) from.getActivity(), mediaItem);
                        }
                    });
                    unlockDialog.showInFragment(this, 1);
                } else {
                    MediaFileOps.deleteItem((BaseActivity) getActivity(), mediaItem);
                }
                break;
            case R.id.tv_delete:
                // Mode-1 confirmation shown through the activity rather than this fragment.
                OperationConfirmDialog deleteDialog = new OperationConfirmDialog();
                deleteDialog.setMode(1).setListener(new ActionListener2() {
                    @Override
                    public void onAction(BaseDialogFragment from) {
                        // Only MusicFile and VideoFile items are deleted; for any other MediaItem
                        // subtype, confirming does nothing.
                        if (mediaItem instanceof MusicFile){
                            MediaDeleter.deleteMusicAuto(activity, (MusicFile) mediaItem);
                        }else if (mediaItem instanceof VideoFile){
                            MediaDeleter.deleteVideoAuto(activity, (VideoFile) mediaItem);
                        }
                    }
                });
                deleteDialog.showInActivity(getActivity(), 1);
                break;
            case R.id.tv_share_file:
                // The item is queued with the transfer manager before the permission check, so it
                // is already added whichever screen opens next.
                FileTransferManager.getInstance().addItem(mediaItem);
                if (FileTransferPermissionActivity.hasAllPermissions(getActivity(), true)) {
                    ActivityNavigator.startActivity(getActivity(), SenderScanQrCodeActivityNew.class);
                } else {
                    FileTransferPermissionActivity.start(getActivity(), true);
                }
                break;
        }
        dismiss();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_media_operation;
    }

    @Override
    public void setupViews(Dialog dialog, View contentView) {
        // Anchors the window to the bottom edge at full width and content height.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // rounded top corners only
        int r = DensityUtils.dpToPx(AppThread.getMainContext(), 12);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0xffffffff);
        // GradientDrawable takes x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so the four leading r values round the top two corners and the trailing
        // zeros leave the bottom square.
        gd.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        llContent.setBackground(gd);

        // Videos load their cover from the file at getFilePath; every other item is treated as a
        // MusicFile for ImageUtils.loadCover.
        if (mediaItem instanceof VideoFile) {
            ImageLoader.loadImage(rivCover, new File(mediaItem.getFilePath()), R.drawable.icon_video_cover_default);
        } else {
            ImageUtils.loadCover(rivCover, (MusicFile) mediaItem, R.drawable.icon_video_cover_default);
        }

        tvTitle.setText(mediaItem.getTitle());
        // A duration of 0 or less leaves tvDuration with whatever text the layout gave it.
        if (mediaItem.getDuration() > 0) {
            tvDuration.setText(TimeFormatter.formatDuration(mediaItem.getDuration()));
        }

        // The label and start icon name the action that applies: unlock for a locked item, lock
        // otherwise.
        if (mediaItem.isLocked()) {
            tvLockUnlock.setText(R.string.my_files_item_unlock);
            tvLockUnlock.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_operation_unlock, 0, 0, 0);
        } else {
            tvLockUnlock.setText(R.string.my_files_item_lock);
            tvLockUnlock.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_operation_lock, 0, 0, 0);
        }

        updateActionVisibility();
    }

    /**
     * Only hides or shows views, never the delete, share or lock buttons. Views this method does
     * not set keep the layout's default visibility.
     */
    public final void updateActionVisibility() {
        // Locked items lose rename, play-as-music, download-other and go-to-page and return early,
        // leaving lock/unlock, delete and share.
        if (mediaItem.isLocked()) {
            tvRename.setVisibility(View.GONE);
            tvPlayAsMusic.setVisibility(View.GONE);
            tvDownloadOther.setVisibility(View.GONE);
            tvGoToPage.setVisibility(View.GONE);
            return;
        }

        int mediaType = mediaItem.getMediaType();
        boolean fromLocal = mediaItem.isLocal();
        switch (mediaType) {
            // Type 1 hides play-as-music and download-other; go-to-page shows only when the item
            // is not local.
            case 1:
                tvPlayAsMusic.setVisibility(View.GONE);
                tvDownloadOther.setVisibility(View.GONE);
                tvGoToPage.setVisibility(fromLocal ? View.GONE : View.VISIBLE);
                break;
            case 2:
                // Type 2 shows download-other and go-to-page together, and only when a web site is
                // set; an empty or null site hides both. Other types fall through untouched.
                if (TextUtils.isEmpty(mediaItem.getWebSite())) {
                    tvDownloadOther.setVisibility(View.GONE);
                    tvGoToPage.setVisibility(View.GONE);
                } else {
                    tvDownloadOther.setVisibility(View.VISIBLE);
                    tvGoToPage.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * A null item is ignored and nothing is shown; otherwise the item is stored before
     * showFromFragment so setupViews finds it.
     */
    public void show(Fragment fragment, MediaItem mediaItem) {
        if (mediaItem == null) {
            return;
        }
        this.mediaItem = mediaItem;
        showFromFragment(fragment);
    }

    @Override
    public int getThemeResId() {
        return R.style.alert_dialog_theme_bottom;
    }
}

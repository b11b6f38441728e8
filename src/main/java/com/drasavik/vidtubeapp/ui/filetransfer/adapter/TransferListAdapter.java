/*
 * Shows a transfer list whose rows come in three styles taken from each bean's itemStyle. Styles 1
 * and 2 are file rows with left and right layouts, and style 3 is a plain tip line.
 * getDefItemViewType returns the style, so onCreateDefViewHolder inflates the matching layout and
 * convert picks the matching binder. File rows show a cover, a device name and avatar, the title,
 * a result label and progress. The progress part is shared with the public
 * updateViewsWhenProgressChanged, which refreshes only a row's bar and size text without rebinding
 * the row.
 */
package com.drasavik.vidtubeapp.ui.filetransfer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;

import utils.TimeFormatter;
import app.imageload.ImageLoader;
import com.drasavik.vidtubeapp.util.AvatarHelper;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.img.RoundImageView;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.ui.BaseCommonAdapter;
import com.drasavik.vidtubeapp.ui.BaseViewHolderEx;
import com.drasavik.vidtubeapp.ui.filetransfer.bean.FileTransferBean;
import com.drasavik.vidtubeapp.ui.widget.VipProgressBar;
import com.drasavik.vidtubeapp.util.AppUtils;
import com.drasavik.vidtubeapp.util.ImageUtils;

import java.io.File;

/**
 * 传输列表数据适配器
 */
public class TransferListAdapter extends BaseCommonAdapter<FileTransferBean> {

    public TransferListAdapter() {
        // The layout given here is only a default; onCreateDefViewHolder chooses the real layout
        // by style. Taps on tv_result are reported as child clicks.
        super(R.layout.item_transfer_list_left);
        addChildClickViewIds(R.id.tv_result);
    }

    @Override
    public int getDefItemViewType(int position) {
        // Must return one of the values onCreateDefViewHolder checks; any other value gets an
        // empty Space row.
        return getItem(position).getItemStyle();
    }

    @Override
    public void convert(@NonNull BaseViewHolderEx holder, FileTransferBean item) {
        int itemStyle = item.getItemStyle();
        // Any style other than 1, 2 or 3 binds nothing, to match the Space view created for it.
        if (itemStyle == 1 || itemStyle == 2) {
            convertFileItem(holder, item);
        } else if (itemStyle == 3) {
            convertTipInfo(holder, item);
        }
    }

    @NonNull
    @Override
    public BaseViewHolderEx onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transfer_list_left, parent, false);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transfer_list_right, parent, false);
        } else if (viewType == 3) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transfer_list_tip, parent, false);
        } else {
            view = new Space(parent.getContext());
        }
        return new BaseViewHolderEx(view);
    }

    private void convertFileItem(BaseViewHolderEx holder, FileTransferBean item) {
        TextView tvUserName = (TextView) holder.getView(R.id.tv_user_name);
        RoundImageView userAvatar = (RoundImageView) holder.getView(R.id.iv_user_avatar);
        RoundImageView ivMusic = (RoundImageView) holder.getView(R.id.riv_cover_music);
        RoundImageView ivVideo = (RoundImageView) holder.getView(R.id.riv_cover_video);
        TextView tvVideoDuration = (TextView) holder.getView(R.id.tv_video_duration);
        TextView tvFileName = (TextView) holder.getView(R.id.tv_media_title);
        TextView tvSizeInfo = (TextView) holder.getView(R.id.tv_size_info);
        VipProgressBar pbProgress = (VipProgressBar) holder.getView(R.id.pb_vip_progress);
        TextView tvResult = (TextView) holder.getView(R.id.tv_result);

        // 传输状态：2取消，3完成
        int status = item.getStatus();
        // 文件类型：1音频，2视频
        int fileType = item.getMediaType();
        // For type 1 the media item must be a MusicFile, or the cast throws. For types other than
        // 1 and 2 neither branch runs, and the cover views keep whatever state the reused holder
        // had.
        if (fileType == 1) {
            ivVideo.setVisibility(View.GONE);
            tvVideoDuration.setVisibility(View.GONE);
            ivMusic.setVisibility(View.VISIBLE);
            ImageUtils.loadCover(ivMusic, (MusicFile) item.getMediaItem(), R.drawable.icon_music_cover_default);
        } else if (fileType == 2) {
            ivVideo.setVisibility(View.VISIBLE);
            ivMusic.setVisibility(View.GONE);
            long duration = item.getMediaItem().getDuration();
            // A duration of zero or less hides the label instead of showing a zero time.
            if (duration > 0) {
                tvVideoDuration.setVisibility(View.VISIBLE);
                tvVideoDuration.setText(TimeFormatter.formatDuration(duration, true));
            } else {
                tvVideoDuration.setVisibility(View.GONE);
            }
            // Style 2 rows and completed transfers (status 3) load the cover from the local file
            // path; all others use the remote cover URL.
            if (item.getItemStyle() == 2 || status == 3) {
                ImageLoader.loadImage(ivVideo, new File(item.getFilePath()), R.drawable.icon_video_cover_default);
            } else {
                ImageLoader.loadImage(ivVideo, item.getCoverUrl(), R.drawable.icon_video_cover_default);
            }
        }

        // 显示用户名称和头像
        if (item.getItemStyle() == 1) {
            // Style 1 rows show the shared device's name and avatar by key. Other styles use the
            // local device name from transfer.AvatarHelper, a different class from the imported
            // AvatarHelper that supplies the avatar.
            tvUserName.setText(item.getSharedDeviceName());
            userAvatar.setImageResource(AvatarHelper.getAvatarResById(item.getSharedAvatarKey()));
        } else {
            tvUserName.setText(transfer.AvatarHelper.getDeviceName());
            userAvatar.setImageResource(AvatarHelper.getAvatarRes());
        }

        tvFileName.setText(item.getTitle());

        // 显示传输结果
        if (status == 3) {
            tvResult.setText(R.string.transfer_result_complete);
            tvResult.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_transfer_complete, 0, 0, 0);
        } else if (status == 2) {
            tvResult.setText(R.string.cancel);
            tvResult.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_transfer_cancel, 0, 0, 0);
        } else {
            tvResult.setText(R.string.failed);
            tvResult.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        updateViewsWhenProgressChanged(pbProgress, tvSizeInfo, item);
    }

    private void convertTipInfo(BaseViewHolderEx holder, FileTransferBean item) {
        TextView tvResult = (TextView) holder.itemView();
        tvResult.setText(item.getTipContent());
    }

    /**
     * 当该条记录的进度有变化时,更新信息
     */
    public void updateViewsWhenProgressChanged(FileTransferBean bean, int maxPosition) {
        // maxPosition is a data index; adding the header count turns it into an adapter position
        // for getViewByPosition.
        int position = maxPosition + getHeaderLayoutCount();
        VipProgressBar progressBar = (VipProgressBar) getViewByPosition(position, R.id.pb_vip_progress);
        TextView tvSizeInfo = (TextView) getViewByPosition(position, R.id.tv_size_info);
        // If either view comes back null nothing changes; the next convert call redraws the row
        // from the bean anyway.
        if (tvSizeInfo == null || progressBar == null) {
            return;
        }
        updateViewsWhenProgressChanged(progressBar, tvSizeInfo, bean);
    }

    private void updateViewsWhenProgressChanged(VipProgressBar pbProgress, TextView tvSizeInfo, FileTransferBean item) {
        // A completed row hides the bar and shows only the total size. Otherwise the text reads
        // "transferred/total" once any bytes have moved, and stays empty at zero.
        if (item.getStatus() == 3) {
            pbProgress.setVisibility(View.GONE);
            tvSizeInfo.setText(AppUtils.formatSize(item.getSourceSize()));
        } else {
            if (item.getTransferSize() == 0) {
                tvSizeInfo.setText(null);
            } else {
                tvSizeInfo.setText(String.format("%s/%s", AppUtils.formatSize(item.getTransferSize()), AppUtils.formatSize(item.getSourceSize())));
            }
            pbProgress.setVisibility(View.VISIBLE);
            if (item.getSourceSize() > 0) {
                // Multiplying before dividing keeps the integer percent: 512 of 2048 gives
                // 51200/2048 = 25, where dividing first would give 0. The sourceSize check avoids
                // dividing by zero.
                pbProgress.setProgress((int) (item.getTransferSize() * 100 / item.getSourceSize()));
            } else {
                pbProgress.setProgress(0);
            }
        }
    }
}

/*
 * Binds the download queue list. Each row is a section title, an unfinished download or a finished
 * one, chosen from the item's media type and download time. getDefItemViewType picks the row kind,
 * onCreateDefViewHolder inflates a layout for that kind, and convert hands the row to the matching
 * binder. Unfinished rows combine the item with live state: the status read from DownloadCache and
 * whether DownloadController reports the task active, which is shown as boosted.
 * updateViewWhenProgressChanged patches only the progress, size and speed views of a visible row
 * between full binds, while delete mode and the shared choose map decide whether choose icons or
 * download controls appear.
 */
package com.drasavik.vidtubeapp.ui.download.adapter;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.download2.DownloadController;

import utils.TimeFormatter;

import app.imageload.ImageLoader;

import app.library.cache.DownloadCache;

import com.airbnb.lottie.LottieAnimationView;
import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.img.RoundImageView;
import com.drasavik.vidtubeapp.model.DownloadFile;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.ui.BaseCommonAdapter;
import com.drasavik.vidtubeapp.ui.BaseViewHolderEx;
import com.drasavik.vidtubeapp.ui.widget.VipProgressBar;
import com.drasavik.vidtubeapp.util.AppUtils;
import com.drasavik.vidtubeapp.util.DensityUtils;
import com.drasavik.vidtubeapp.util.ImageUtils;
import com.drasavik.vidtubeapp.util.VerticalAlignImageSpan;

import java.io.File;
import java.util.List;
import java.util.Map;

public class DownloadQueueAdapter extends BaseCommonAdapter<DownloadFile> {

    /**
     * Row kinds returned by getDefItemViewType; the downloading kind uses the default layout
     * passed to the base constructor.
     */
    private final int VIEW_TYPE_TITLE = 1;
    private final int VIEW_TYPE_DOWNLOADING = 2;
    private final int VIEW_TYPE_DOWNLOADED = 3;

    /**
     * Download ids carried by the two section title rows; convertTitle compares against the first
     * to pick text and top padding, and any other id counts as the finished section.
     */
    public static final String TITLE_DOWNLOADING_ID = "queue_downloading_id";
    public static final String TITLE_DOWNLOADED_ID = "queue_downloaded_id";
    /**
     * Built once in the constructor and reused as the boost button text by every unboosted
     * downloading row.
     */
    private final SpannableString speedText;
    /**
     * Selection flags keyed by download id, held by reference so the caller's changes show on the
     * next bind; a missing or false entry means not chosen.
     */
    private final Map<String, Boolean> chooseStatusMap;
    /**
     * Changed only through setDeleteMode, which does not refresh rows itself, so the caller has to
     * rebind the visible rows.
     */
    private boolean isDeleteMode;
    /**
     * Pixel size of 4dp, the unit used for title row padding.
     */
    private int dp4;

    public DownloadQueueAdapter(List<DownloadFile> data, @NonNull Map<String, Boolean> chooseStatusMap, boolean isDeleteMode) {
        super(R.layout.item_my_files_queue, data);
        this.chooseStatusMap = chooseStatusMap;
        this.isDeleteMode = isDeleteMode;
        // For example at density 3 this is about 12 px, so title side padding becomes about 48 px.
        dp4 = DensityUtils.dpToPx(AppThread.getMainContext(), 4.0F);
        speedText = new SpannableString(AppThread.getMainContext().getString(R.string.download_boost_speed));
        Drawable boost = ContextCompat.getDrawable(AppThread.getMainContext(), R.drawable.icon_boost_speed);
        // An ImageSpan needs drawable bounds to measure and draw; the minimum size keeps the icon
        // at its natural size.
        boost.setBounds(0, 0, boost.getMinimumWidth(), boost.getMinimumHeight());
        VerticalAlignImageSpan speedImageSpan = new VerticalAlignImageSpan(boost, 0);
        // Puts the icon over the character at index 1 of the string, so the resource text must be
        // at least two characters long or setSpan throws.
        speedText.setSpan(speedImageSpan, 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Clicks on these child views go to the base adapter's child click listener instead of the
        // row click.
        addChildClickViewIds(R.id.iv_start_pause);
        addChildClickViewIds(R.id.iv_do_speed);
        addChildClickViewIds(R.id.tv_boost_speed);
        addChildClickViewIds(R.id.iv_operation_more);
    }


    @Override
    public int getDefItemViewType(int position) {
        DownloadFile item = getItem(position);
        // The title check runs first, so a title row is never treated as finished whatever its
        // download time; a positive download time marks a finished row, and zero or less a running
        // one.
        if (item.getMediaType() == -1) {
            //目录
            return VIEW_TYPE_TITLE;
        } else if (item.getDownloadTime() > 0) {
            //已完成
            return VIEW_TYPE_DOWNLOADED;
        }
        return VIEW_TYPE_DOWNLOADING;
    }

    @Override
    public void convert(@NonNull BaseViewHolderEx helper, DownloadFile item) {

        // Any other view type binds nothing.
        switch (helper.itemViewType()) {
            case VIEW_TYPE_DOWNLOADING:
                convertDownloading(helper, item);
                break;
            case VIEW_TYPE_DOWNLOADED:
                convertDownloaded(helper, item);
                break;
            case VIEW_TYPE_TITLE:
                convertTitle(helper, item);
                break;
        }
    }

    public void setDeleteMode(boolean deleteMode) {
        isDeleteMode = deleteMode;
    }

    @NonNull
    @Override
    public BaseViewHolderEx onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_TITLE) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_files_queue_title, parent, false);
            return new BaseViewHolderEx(rootView);
        } else if (viewType == VIEW_TYPE_DOWNLOADED) {
            // Finished rows reuse the video file layout, so they share view ids with
            // MyVideoAdapter rows.
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_files_video, parent, false);
            return new BaseViewHolderEx(rootView);
        }
        // Downloading rows fall through to the base class, which inflates the item_my_files_queue
        // layout given in the constructor.
        return super.onCreateDefViewHolder(parent, viewType);
    }

    private void convertDownloaded(@NonNull BaseViewHolderEx helper, DownloadFile data) {
        RoundImageView riv_cover = helper.getView(R.id.riv_cover);
        TextView tv_video_title = helper.getView(R.id.tv_video_title);
        TextView tv_video_size = helper.getView(R.id.tv_video_size);
        TextView durationTextView = helper.getView(R.id.tv_video_duration);
        ImageView chooseImageView = helper.getView(R.id.iv_choose);
        Boolean chooseStatus = null;
        // With no map or no entry the status stays null, which updateChooseView draws as not
        // chosen.
        if (chooseStatusMap != null) {
            chooseStatus = chooseStatusMap.get(data.getDownloadId());
        }
        helper.getView(R.id.iv_operation_more).setVisibility(isDeleteMode ? View.GONE : View.VISIBLE);
        updateChooseView(chooseImageView, chooseStatus);
        long size = 0;
        long duration = 0;
        String videoTitle = null;
        // Type 1 reads from the music file and type 2 from the video file; any other type leaves
        // the title null and the size 0, and loads no cover.
        if (data.getMediaType() == 1) {
            //音频
            MusicFile musicFile = data.getMusicFile();
            videoTitle = musicFile.getTitle();
            size = musicFile.getSize();
            duration = musicFile.getDuration();
            ImageUtils.loadCover(riv_cover, musicFile, R.drawable.icon_video_cover_default);
        } else if (data.getMediaType() == 2) {
            MediaItem videoFile = data.getVideoFile();
            videoTitle = videoFile.getTitle();
            size = videoFile.getSize();
            duration = videoFile.getDuration();
            // Video covers come from the local file path, while audio covers go through
            // ImageUtils.loadCover.
            ImageLoader.loadImage(riv_cover, new File(videoFile.getFilePath()), R.drawable.icon_video_cover_default);
        }
        tv_video_title.setText(videoTitle);
        tv_video_size.setText(AppUtils.formatSize(size));
        // A zero duration clears and hides the label, so a recycled row shows no stale value.
        if (duration == 0) {
            durationTextView.setText(null);
            durationTextView.setVisibility(View.GONE);
        } else {
            durationTextView.setText(TimeFormatter.formatDuration(duration, true));
            durationTextView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 视频下载中
     */
    private void convertDownloading(@NonNull BaseViewHolderEx helper, DownloadFile item) {
        ImageView chooseImageView = helper.getView(R.id.iv_choose);
        RoundImageView riv_cover = helper.getView(R.id.riv_cover);
        TextView durationTextView = helper.getView(R.id.tv_video_duration);
        TextView media_title = helper.getView(R.id.tv_media_title);
        TextView tv_size_info = helper.getView(R.id.tv_size_info);
        TextView tv_speed_info = helper.getView(R.id.tv_speed_info);
        TextView tv_boost_speed = helper.getView(R.id.tv_boost_speed);
        View view_boost_line = helper.getView(R.id.view_boost_line);
        ImageView start_pause = helper.getView(R.id.iv_start_pause);
        LottieAnimationView lottieAnimationView = helper.getView(R.id.iv_do_speed);
        ProgressBar pb_progress = helper.getView(R.id.pb_progress);
        // Can be null because the VIP bar sits in a ViewStub that is inflated only the first time
        // this row shows an active task; once inflated it stays and is found here on later binds.
        VipProgressBar vipProgressBar = (VipProgressBar) helper.getViewOrNull(R.id.pb_vip_progress);
        View tv_failed_tip = helper.getView(R.id.tv_failed_tip);
        //downloadId
        String downloadId = item.getDownloadId();
        //任务状态
        int status = DownloadCache.getInstance().getStatus(downloadId);
        //任务是否活跃
        boolean controllerTaskActive = DownloadController.getInstance().isTaskActive(downloadId);
        if (item.getDuration() == 0) {
            durationTextView.setText(null);
            durationTextView.setVisibility(View.GONE);
        } else {
            durationTextView.setText(TimeFormatter.formatDuration(item.getDuration(), true));
            durationTextView.setVisibility(View.VISIBLE);
        }
        // Reads the map directly, relying on the non-null map required by the constructor.
        updateChooseView(chooseImageView, chooseStatusMap.get(downloadId));

        //标题
        media_title.setText(item.getTitle());

        //封面
        String coverUrl = item.getCoverUrl();
        // With no cover URL, the cover is loaded from the local file path instead.
        if (TextUtils.isEmpty(coverUrl)) {
            ImageLoader.loadImage(riv_cover, item.getFilePath(), R.drawable.icon_video_cover_default);
        } else {
            ImageLoader.loadImage(riv_cover, coverUrl, R.drawable.icon_video_cover_default);
        }

        //大小信息 0/xxxM
        updateTvSizeInfo(tv_size_info, item, status);


        //进度控件

        if (controllerTaskActive) {
            pb_progress.setVisibility(View.GONE);
            if (vipProgressBar == null) {
                ViewStub viewStub = (ViewStub) helper.getView(R.id.vs_vip_progress_bar);
                vipProgressBar = (VipProgressBar) viewStub.inflate();
            }
            vipProgressBar.setVisibility(View.VISIBLE);
        } else {
            if (vipProgressBar != null) {
                pb_progress.setVisibility(View.VISIBLE);
                vipProgressBar.setVisibility(View.GONE);
            } else {
                pb_progress.setVisibility(View.VISIBLE);
            }
        }
        updateProgress(pb_progress, vipProgressBar, item);

        //失败提示
        if (status == 4) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_failed_tip.getLayoutParams();
            // With nothing downloaded, updateTvSizeInfo leaves the size text empty, so the tip
            // takes its place by aligning to its start; otherwise it sits after the size text by
            // aligning to its end. The opposite rule is removed first so a recycled row never
            // keeps both.
            if (item.getDownloadedSize() <= 0) {
                layoutParams.removeRule(RelativeLayout.ALIGN_END);
                layoutParams.addRule(RelativeLayout.ALIGN_START, R.id.tv_size_info);
            } else {
                layoutParams.removeRule(RelativeLayout.ALIGN_START);
                layoutParams.addRule(RelativeLayout.ALIGN_END, R.id.tv_size_info);
            }
            tv_failed_tip.setVisibility(View.VISIBLE);
        } else {
            tv_failed_tip.setVisibility(View.GONE);
        }

        // Delete mode hides every download control, and the speed text is not updated on this
        // path.
        if (isDeleteMode) {
            //管理视频模式
            start_pause.setVisibility(View.GONE);
            lottieAnimationView.setVisibility(View.GONE);
            tv_speed_info.setVisibility(View.GONE);
            tv_boost_speed.setVisibility(View.GONE);
            view_boost_line.setVisibility(View.GONE);
        } else {
            start_pause.setVisibility(View.VISIBLE);
            // Stops any animation left over from a recycled row before a new one is chosen.
            lottieAnimationView.cancelAnimation();
            if (status == 2) {
                //下载中
                tv_failed_tip.setVisibility(View.GONE);
                start_pause.setImageResource(R.drawable.icon_downloading_pause);
                lottieAnimationView.setVisibility(View.VISIBLE);
                // An active task plays the boosted animation and disables it so it cannot be
                // boosted again; otherwise the boost animation stays clickable and the divider
                // line shows.
                if (controllerTaskActive) {
                    //已加速
                    lottieAnimationView.setAnimation(R.raw.btn_boost_already);
                    lottieAnimationView.playAnimation();
                    lottieAnimationView.setEnabled(false);
                    view_boost_line.setVisibility(View.GONE);
                } else {
                    lottieAnimationView.setEnabled(true);
                    lottieAnimationView.setAnimation(R.raw.btn_not_boost);
                    lottieAnimationView.playAnimation();
                    view_boost_line.setVisibility(View.VISIBLE);
                }
            } else {
                // Any other status shows the start icon and hides the boost animation and line.
                start_pause.setImageResource(R.drawable.icon_downloading_start);
                lottieAnimationView.setVisibility(View.GONE);
                view_boost_line.setVisibility(View.GONE);
            }

            updateSpeedInfoWhenDownloading(tv_speed_info, tv_boost_speed, item, status);
        }

    }


    /**
     * 设置目录
     */
    private void convertTitle(@NonNull BaseViewHolderEx helper, DownloadFile item) {
        View view = helper.itemView();
        // Side padding is 16dp and bottom padding 4dp; the downloading title gets 12dp top padding
        // and the finished title 16dp, for example 36 px and 48 px when dp4 is 12.
        int horizantalMargin = dp4 * 4, topMargin;
        if (TITLE_DOWNLOADING_ID.equals(item.getDownloadId())) {
            topMargin = dp4 * 3;
        } else {
            //下载完成
            topMargin = dp4 * 4;
        }
        view.setPaddingRelative(horizantalMargin, topMargin, horizantalMargin, dp4);
        TextView queue_title = helper.getView(R.id.queue_title);
        View space_title = helper.getView(R.id.space_title);
        // The spacer shows only in delete mode.
        space_title.setVisibility(isDeleteMode ? View.VISIBLE : View.GONE);
        queue_title.setText(TITLE_DOWNLOADING_ID.equals(item.getDownloadId()) ? R.string.title_downloading : R.string.title_downloaded);
    }

    /**
     * 更新进度条
     */
    private void updateProgress(ProgressBar pb_progress, VipProgressBar vipProgressBar, @NonNull DownloadFile downloadFile) {
        // The percentage uses integer division and truncates, so 1 of 3 bytes gives 33; a source
        // size of zero or less gives 0, which also avoids dividing by zero.
        if (downloadFile.getSourceSize() > 0) {
            int progress = (int) (downloadFile.getDownloadedSize() * 100 / downloadFile.getSourceSize());
            pb_progress.setProgress(progress);
        } else {
            pb_progress.setProgress(0);
        }
        // The VIP bar copies the plain bar's value, so the plain bar holds the progress even while
        // it is hidden.
        if (vipProgressBar != null && vipProgressBar.getVisibility() == View.VISIBLE) {
            vipProgressBar.setProgress(pb_progress.getProgress());
        }
    }


    private void updateSpeedInfoWhenDownloading(TextView tv_speed_info, TextView tv_boost_speed, DownloadFile item, int status) {
        // This guard matters for updateViewWhenProgressChanged, which calls in without checking
        // delete mode.
        if (isDeleteMode) {
            //管理模式下 不显示速度
            tv_speed_info.setVisibility(View.GONE);
            tv_boost_speed.setVisibility(View.GONE);
            return;
        }
        // Task activity is read again here instead of being passed in, so both callers see the
        // current state.
        boolean isActive = DownloadController.getInstance().isTaskActive(item.getDownloadId());
        String formatSpeed = AppUtils.formatSpeed(item.getSpeed());
        if (status == 2) {
            // A boosted task shows its speed inside the disabled boost text and clears the plain
            // speed text; an unboosted one shows the speed on its own next to the clickable boost
            // text with the icon.
            if (isActive) {
                tv_speed_info.setText(null);
                tv_boost_speed.setText(getContext().getString(R.string.download_boost_speed_ok, formatSpeed));
                tv_boost_speed.setEnabled(false);
            } else {
                tv_speed_info.setText(formatSpeed);
                tv_boost_speed.setText(speedText);
                tv_boost_speed.setEnabled(true);
            }
            tv_boost_speed.setVisibility(View.VISIBLE);
            tv_speed_info.setVisibility(View.VISIBLE);
        } else {
            // For other statuses the speed text is cleared but keeps its visibility, while the
            // boost text is hidden.
            tv_speed_info.setText(null);
            tv_boost_speed.setVisibility(View.GONE);
        }
    }

    private void updateTvSizeInfo(TextView tv_size_info, DownloadFile item, int status) {
        // Shows downloaded and total size separated by a slash, except in status 4 with nothing
        // downloaded, where the text stays empty so the failed tip can take its place.
        if (status == 4 && item.getDownloadedSize() == 0) {
            tv_size_info.setText(null);
        } else {
            tv_size_info.setText(String.format("%s/%s", AppUtils.formatSize(item.getDownloadedSize()), AppUtils.formatSize(item.getSourceSize())));
        }
    }

    public void updateChooseView(ImageView chooseImageView, Boolean chooseStatus) {
        // A null status counts as not chosen, which also avoids unboxing a null Boolean.
        if (isDeleteMode) {
            chooseImageView.setVisibility(View.VISIBLE);
            chooseImageView.setImageResource(chooseStatus != null && chooseStatus ? R.drawable.icon_choose_ok : R.drawable.icon_choose_not);
        } else {
            chooseImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the progress, size and speed of one row in place without a full rebind. The
     * position is an index into the data and is shifted by the header count to get the adapter
     * position. Any lookup may return null, so each group of views is skipped when missing; the
     * failed tip, buttons and animation change only on the next full bind.
     */
    public void updateViewWhenProgressChanged(DownloadFile file, int position) {

        int relatedPos = position + getHeaderLayoutCount();

        ProgressBar pb_progress = (ProgressBar) getViewByPosition(relatedPos, R.id.pb_progress);
        TextView tv_size_info = (TextView) getViewByPosition(relatedPos, R.id.tv_size_info);
        TextView tv_speed_info = (TextView) getViewByPosition(relatedPos, R.id.tv_speed_info);
        TextView tv_boost_speed = (TextView) getViewByPosition(relatedPos, R.id.tv_boost_speed);

        if (pb_progress != null) {
            VipProgressBar pb_vip_progress = (VipProgressBar) getViewByPosition(relatedPos, R.id.pb_vip_progress);
            if (DownloadController.getInstance().isTaskActive(file.getDownloadId())) {
                //已加速
                if (pb_vip_progress == null) {
                    // A ViewStub leaves the view tree once inflated, so this lookup succeeds only
                    // before the first inflation.
                    ViewStub viewStub = (ViewStub) getViewByPosition(relatedPos, R.id.vs_vip_progress_bar);
                    if (viewStub != null) {
                        pb_vip_progress = (VipProgressBar) viewStub.inflate();
                    }
                }
                if (pb_vip_progress != null) {
                    pb_vip_progress.setVisibility(View.VISIBLE);
                    pb_progress.setVisibility(View.GONE);
                } else {
                    // If no VIP bar can be obtained, the plain bar stays visible so progress still
                    // shows.
                    pb_progress.setVisibility(View.VISIBLE);
                }
            } else {
                if (pb_vip_progress != null) {
                    pb_vip_progress.setVisibility(View.GONE);
                    pb_progress.setVisibility(View.VISIBLE);
                } else {
                    pb_progress.setVisibility(View.VISIBLE);
                }
            }
            updateProgress(pb_progress, pb_vip_progress, file);
        }

        // The status is read fresh here for the size and speed text.
        int status = DownloadCache.getInstance().getStatus(file.getDownloadId());

        if (tv_size_info != null) {
            updateTvSizeInfo(tv_size_info, file, status);
        }
        if (tv_speed_info != null && tv_boost_speed != null) {
            updateSpeedInfoWhenDownloading(tv_speed_info, tv_boost_speed, file, status);
        }
    }

}

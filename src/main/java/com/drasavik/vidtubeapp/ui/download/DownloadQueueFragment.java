/*
 * Shows one list of active downloads followed by completed ones, each section headed by a marker
 * row built from a fixed id, and handles playback, pause and resume, per-row actions and a
 * multi-select delete mode. The completed list is cached in downloadedList, and the whole list is
 * rebuilt on an IO thread by onBackPressed, which refreshQueue forces to run. Event-bus observers
 * for download status, cache, lock and rename changes either trigger reloads or patch single rows.
 * Selection lives in selectedMap and selectedCount, which are shared with the adapter, and each
 * selection change is passed up to the parent fragment. Progress callbacks arrive only while the
 * fragment is resumed.
 */
package com.drasavik.vidtubeapp.ui.download;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.activity.BaseActivity;
import com.drasavik.vidtubeapp.model.DownloadFile;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.ui.dialog.BaseDialogFragment;
import com.drasavik.vidtubeapp.ui.dialog.DownloadSpeedDialog;
import com.drasavik.vidtubeapp.ui.dialog.MediaOperationDialog;
import com.drasavik.vidtubeapp.ui.dialog.OperationConfirmDialog;
import com.drasavik.vidtubeapp.ui.download.adapter.DownloadQueueAdapter;

import app.library.cache.DownloadCache;
import app.library.cache.DownloadStatusBus;
import app.library.cache.LocalMediaCache;
import app.library.cache.MediaDeleter;
import app.download2.DownloadController;
import app.download2.DownloadListener;
import event.DownloadCounters;
import event.DownloadHolder;
import event.LockStatus;
import app.player.PlaybackManager;
import app.playlist.PlaylistManager;
import stats.AppEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class DownloadQueueFragment extends DownloadBaseFragment implements DownloadListener {
    @BindView(R.id.rcv_queue)
    RecyclerView rcvQueue;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;
    /**
     * Last mode passed to setMode; this class only stores it, and nothing here reloads when it
     * changes.
     */
    public int downloadStatus = 1;
    /**
     * Completed downloads as last read from DownloadCache; null until loadDownloadedList runs in
     * onViewCreated, then edited in place by the status and lock observers.
     */
    private List<DownloadFile> downloadedList;
    private DownloadQueueAdapter adapter;
    /**
     * Number of rows selected in delete mode, kept in step with selectedMap. It is compared with
     * the downloading count plus the completed size to decide whether everything is selected.
     */
    private int selectedCount;
    /**
     * Keyed by download id and holding only true entries; the same map is handed to the adapter so
     * rows read their selection state directly from it.
     */
    private final Map<String, Boolean> selectedMap = new HashMap<>();
    /**
     * Guard for onBackPressed. It is set when a rebuild starts and is not cleared by the result,
     * so only refreshQueue, which resets it, can start another rebuild.
     */
    public boolean loading;
    /**
     * Current rebuild subscription; it is disposed before the next one starts and in onDestroy.
     */
    public Disposable disposable;
    /**
     * Set in onAttach; receives selection changes and the request to leave delete mode.
     */
    public DownloadBaseFragment parentFragment;

    /**
     * Wires the adapter clicks and the event-bus observers. It must run after the adapter exists,
     * and the observers are tied to the view lifecycle so they stop when the view is destroyed.
     */
    private void bindListeners() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                DownloadFile item = DownloadQueueFragment.this.adapter.getItem(position);
                String downloadId = item.getDownloadId();
                int type = item.getMediaType();
                // Items with media type -1 take no clicks; toggleSelectAll skips the same type.
                if(type == -1){
                    return;
                }
                if(isDeleteMode){
                    Boolean selected = selectedMap.get(downloadId);
                    // The adapter position is offset by the header count to find this row's
                    // checkbox view.
                    ImageView viewByPosition = (ImageView) adapter.getViewByPosition(position + adapter.getHeaderLayoutCount(), R.id.iv_choose);
                    if (selected != null && selected) {
                        selectedCount--;
                        DownloadQueueFragment.this.adapter.updateChooseView(viewByPosition, false);
                        selectedMap.remove(downloadId);
                    } else {
                        selectedCount++;
                        DownloadQueueFragment.this.adapter.updateChooseView(viewByPosition, true);
                        selectedMap.put(downloadId, true);
                    }
                    // Everything counts as selected when the count equals active plus completed
                    // downloads. For example, 2 downloading and 3 completed downloads need 5
                    // selections.
                    boolean selectAll = selectedCount == DownloadCache.getInstance().getDownloadingCount() + downloadedList.size();
                    onSelectionChanged(selectAll, selectedCount);
                }else {
                    //点击到播放
                    DownloadFile downFile = DownloadCache.getInstance().getDownloading(downloadId);
                    // Only items no longer in the active cache start playback; a tap on a row that
                    // is still downloading does nothing.
                    if(downFile == null){
                        // charge becomes true once the tapped item is reached, which freezes index
                        // at the number of playable rows up to and including it, so index-1 is its
                        // position in the playlist. For rows B, X and C, where X has no local file
                        // and C is tapped, index ends at 2 and playback starts at 1, which is C in
                        // [B, C].
                        boolean charge = false;
                        int index = 0;
                        // Media type 1 builds a music playlist from every row that has a local
                        // music file; type 2 below does the same with local video files for the
                        // video player.
                        if(1 == item.getMediaType()){
                            List<MusicFile> musicFiles = new ArrayList<>();
                            List<DownloadFile> datas = DownloadQueueFragment.this.adapter.getData();
                            for(DownloadFile downloadFile : datas){
                                MusicFile musicFile = LocalMediaCache.getInstance().getMusic(downloadFile.getDownloadId());
                                if(musicFile == null){
                                    continue;
                                }
                                musicFiles.add(musicFile);
                                if(!charge){
                                    index++;
                                    if (downloadFile == item) {
                                        charge = true;
                                    }
                                }
                            }
                            PlaybackManager.getInstance().playList(getActivity(), musicFiles, index-1, "my_music");
                        }else if(2 == item.getMediaType()){
                            List<VideoFile> videoFiles = new ArrayList<>();
                            List<DownloadFile> datas = DownloadQueueFragment.this.adapter.getData();
                            for(DownloadFile downloadFile : datas){
                                VideoFile videoFile = LocalMediaCache.getInstance().getVideo(downloadFile.getDownloadId());
                                if(videoFile == null){
                                    continue;
                                }
                                videoFiles.add(videoFile);
                                if(!charge){
                                    index++;
                                    if (downloadFile == item) {
                                        charge = true;
                                    }
                                }
                            }
                            PlaylistManager.getInstance().playAt(getActivity(), videoFiles, index - 1, "my_video", false);
                        }
                    }
                }
            }
        });
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                int id = view.getId();
                DownloadFile item = DownloadQueueFragment.this.adapter.getItem(position);
                // On the start/pause button, status 2 pauses the download and any other status
                // resumes it.
                if(id == R.id.iv_start_pause){
                    int status = DownloadCache.getInstance().getStatus(item.getDownloadId());
                    if(status == 2){
                        DownloadController.getInstance().pauseDownload(item);
                    }else {
                        DownloadController.getInstance().resumeDownload(item);
                    }
                } else if (id == R.id.iv_do_speed || id == R.id.tv_boost_speed) {
                    // The speed icon and the boost label both open the speed dialog for this
                    // download.
                    DownloadSpeedDialog.newInstance(item.getDownloadId())
                            .showFromFragment(DownloadQueueFragment.this);
                } else if (id == R.id.iv_operation_more) {
                    // Type 1 opens the menu on the music file; any other type opens it on the
                    // video file.
                    MediaItem mediaItem = item.getMediaType() == 1 ? item.getMusicFile() : item.getVideoFile();
                    new MediaOperationDialog().show(DownloadQueueFragment.this, mediaItem);
                }
            }
        });

        // Every status event rebuilds the list. Events with index 5 also drop the file from the
        // selection in delete mode, or otherwise put it first in the completed list and rebuild
        // again.
        DownloadStatusBus.observeDownloadStatus(getViewLifecycleOwner(), new Observer<DownloadHolder>() {
            @Override
            public void onChanged(DownloadHolder holder) {
                DownloadQueueFragment.this.refreshQueue();
                if(holder.getIndex() == 5){
                    DownloadFile downloadFile = holder.getDownloadFile();
                    if(isDeleteMode){
                        Boolean selected = selectedMap.get(downloadFile.getDownloadId());
                        if (selected != null && selected) {
                            selectedCount--;
                            selectedMap.remove(downloadFile.getDownloadId());
                            // The select-all flag is recomputed with the reduced count, the same
                            // way as in the item click handler.
                            onSelectionChanged(selectedCount == DownloadCache.getInstance().getDownloadingCount() + downloadedList.size(), selectedCount);
                        }
                    }else {
                        // The second refreshQueue resets loading, disposes the rebuild that was
                        // just started and starts a new one from a snapshot that includes this
                        // file.
                        downloadedList.add(0, downloadFile);
                        DownloadQueueFragment.this.refreshQueue();
                    }
                }
            }
        });

        // Shared by the video and music cache events: it rereads the completed list from the cache
        // and then rebuilds.
        Observer<DownloadCounters> cacheChangedObserver = new Observer<DownloadCounters>() {
            @Override
            public void onChanged(DownloadCounters downloadCounters) {
                loadDownloadedList();
                refreshQueue();
            }
        };
        LiveEventBus.get("VIDEO_CACHE_CHANGED", DownloadCounters.class).observe(getViewLifecycleOwner(), cacheChangedObserver);
        LiveEventBus.get("MUSIC_CACHE_CHANGED", DownloadCounters.class).observe(getViewLifecycleOwner(), cacheChangedObserver);

        LiveEventBus.get("lock_status_changed", LockStatus.class).observe(getViewLifecycleOwner(), new Observer<LockStatus>() {
            @Override
            public void onChanged(LockStatus lockStatus) {
                MediaItem mediaItem = lockStatus.getMediaItem();
                // A null item reloads everything, an item with add time 0 is ignored, a locked
                // item is removed in place and an unlocked one triggers a full reload.
                if(mediaItem == null){
                    //全部获取
                    loadDownloadedList();
                    refreshQueue();
                } else if (mediaItem.getAddTime() == 0) {
                }else {
                    if(lockStatus.isLocked()){
                        //加锁了
                        int size = adapter.getItemCount();
                        // Removes the first row whose download id matches the media id; this path
                        // does not rebuild the list.
                        for(int index=0; index < size; index++){
                            DownloadFile downloadFile = adapter.getItem(index);
                            if(TextUtils.equals(downloadFile.getDownloadId(), mediaItem.getId())){
                                adapter.removeAt(index);
                                break;
                            }
                        }
                        // The item is also dropped from the cached completed list, matched through
                        // DownloadFile equality against a new instance carrying the id, so a later
                        // rebuild does not bring it back.
                        downloadedList.remove(new DownloadFile(mediaItem.getId()));
                        // With no completed downloads left, the completed section's marker row is
                        // removed as well, again by equality with a new instance.
                        if(DownloadCache.getInstance().getCompletedCount() == 0){
                            adapter.remove(new DownloadFile("queue_downloaded_id"));
                        }
                        // The empty view is updated here because this path skips the rebuild that
                        // normally sets it.
                        tvNoData.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                    }else {
                        //去了加锁
                        loadDownloadedList();
                        refreshQueue();
                    }
                }
            }
        });

        // A rename replaces the matching row with the fresh completed record from DownloadCache;
        // items with add time 0 are ignored, as in the lock observer.
        LiveEventBus.get("media_rename_success", MediaItem.class).observe(getViewLifecycleOwner(), mediaItem -> {
            if (mediaItem.getAddTime() == 0) return;
            List<DownloadFile> data = adapter.getData();
            int size = adapter.getItemCount();
            for(int index=0; index < size; index++){
                DownloadFile downloadFile = data.get(index);
                if(TextUtils.equals(downloadFile.getDownloadId(), mediaItem.getId())){
                    DownloadFile completed = DownloadCache.getInstance().findCompleted(mediaItem.getId());
                    adapter.setData(index, completed);
                    break;
                }
            }
        });
    }

    /**
     * Clears the loading guard and calls onBackPressed, which cancels any running rebuild and
     * starts a new one. The reset is what lets each repeated event trigger its own rebuild.
     */
    public void refreshQueue() {
        loading = false;
        onBackPressed();
    }

    /**
     * Replaces the cached completed list with the cache's sorted list. It does not redraw, so
     * callers follow it with refreshQueue.
     */
    private void loadDownloadedList() {
        downloadedList = DownloadCache.getInstance().getCompletedSorted();
    }
 
    @Override
    public void setMode(int status) {
        if(downloadStatus == status){
            return;
        }
        downloadStatus = status;
    }
 
    @Override
    public void onDownloadProgress(DownloadFile downloadFile, long currentOffset, long totalLength) {
        // Scans the rows for the matching download id, stores the new sizes on that row's object
        // and redraws only that row at the position found. An exception from the redraw is ignored
        // and the scan continues.
        int index = 0;
        for(DownloadFile localDownloadFile : adapter.getData()){
            if(localDownloadFile.getDownloadId().equals(downloadFile.getDownloadId())){
                localDownloadFile.setDownloadedSize(currentOffset);
                localDownloadFile.setSourceSize(totalLength);
                if(adapter != null && adapter.getItemCount() > index){
                    try {
                        adapter.updateViewWhenProgressChanged(localDownloadFile, index);
                        return;
                    }catch (Exception e){
                    }
                }
            }
            index++;
        }
    }
 
    @Override
    public void onSelectionChanged(boolean selectAll, int selectedCount) {
        // Forwards to the parent fragment, because the base hook is empty and this is how
        // selection state reaches the parent.
        parentFragment.onSelectionChanged(selectAll, selectedCount);
    }
 
    @Override
    public void onPercentChanged(DownloadFile downloadFile, float speed) {
        // Only stores the speed on the object; it appears when the row is next drawn.
        downloadFile.setSpeed(speed);
    }

    @Override
    public void showDeleteCheckboxes() {
        // Called by enterDeleteMode; redraws every row with checkboxes.
        if(adapter != null){
            adapter.setDeleteMode(true);
            adapter.notifyDataSetChanged();
        }
    }
 
    @Override
    public void toggleSelectAll() {
        // Uses the downloading count plus the completed size as the total. If everything is
        // selected, it clears the selection. Otherwise it marks every row except type -1 and sets
        // the count to that total; for example, 2 downloading and 3 completed downloads give 5.
        int count = DownloadCache.getInstance().getDownloadingCount();
        List<DownloadFile> downloadFiles = downloadedList;
        int total = count + downloadFiles.size();
        boolean selectedAll = selectedCount == total;
        if(selectedAll){
            selectedMap.clear();
            selectedCount = 0;
            onSelectionChanged(false, 0);
        }else {
            List<DownloadFile> downloadFileList = adapter.getData();
            for(DownloadFile downloadFile : downloadFileList){
                if(downloadFile.getMediaType() == -1){
                    continue;
                }
                selectedMap.put(downloadFile.getDownloadId(), true);
            }
            selectedCount = total;
            onSelectionChanged(true, selectedCount);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean delete() {
        // Returns false whether or not the dialog opens, and does nothing when nothing is
        // selected. The removal runs only when the confirm dialog reports its action.
        if(selectedCount == 0){
            return false;
        }
        OperationConfirmDialog operationConfirmDialog = new OperationConfirmDialog();
        operationConfirmDialog.setMode(1)
                .setListener(new BaseDialogFragment.ActionListener2() {
                    @Override
                    public void onAction(BaseDialogFragment dialog) {
                        List<DownloadFile> deletedList = new ArrayList<>();
                        List<MusicFile> musicList = new ArrayList<>();
                        List<VideoFile> videoList = new ArrayList<>();
                        List<DownloadFile> datas = adapter.getData();
                        // Walks the rows in order and sorts the selected ones. A positive download
                        // time sends the music or video file to MediaDeleter; anything else goes
                        // to DownloadController as an unfinished download.
                        for(DownloadFile download : datas){
                            Boolean selected = selectedMap.get(download.getDownloadId());
                            if(selected == null || !selected){
                                continue;
                            }
                            long downloadTime = download.getDownloadTime();
                            if(downloadTime > 0){
                                if(download.getMusicFile() != null){
                                    musicList.add(download.getMusicFile());
                                }else if(download.getVideoFile() != null){
                                    videoList.add(download.getVideoFile());
                                }
                            }else {
                                deletedList.add(download);
                            }
                            // Stops as soon as the number of collected rows reaches selectedCount.
                            if(selectedCount == deletedList.size() + musicList.size() + videoList.size()){
                                break;
                            }
                        }
                        DownloadController.getInstance().deleteDownloads(deletedList);
                        if(musicList.size() > 0){
                            MediaDeleter.deleteMusicBatch((BaseActivity) getActivity(), musicList);
                        }
                        if(videoList.size() > 0){
                            MediaDeleter.deleteVideoBatch((BaseActivity) getActivity(), videoList);
                        }
                        // Delete mode is left through the parent fragment once the deletions have
                        // been requested.
                        parentFragment.exitDeleteMode();
                    }
                });
        operationConfirmDialog.showInFragment(this, selectedCount);
        return false;
    }

    @Override
    public void clearSelection() {
        // Resets the count and the map, then redraws rows without checkboxes; called from
        // exitDeleteMode.
        selectedCount = 0;
        selectedMap.clear();
        adapter.setDeleteMode(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_download_queue;
    }

    @Override
    public void onDownloadFinished(DownloadFile downloadFile) {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The parent must be a DownloadBaseFragment, or this cast throws.
        parentFragment = (DownloadBaseFragment) getParentFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener again and cancels any running rebuild so that no result reaches a
        // destroyed view.
        DownloadController.getInstance().removeListener(this);
        if(disposable != null){
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Progress callbacks stop while the fragment is not resumed; onResume adds the listener
        // back.
        DownloadController.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEvents.logPageVisit("my_download");
        DownloadController.getInstance().addListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The adapter and the completed list must exist before refreshQueue snapshots them, and
        // bindListeners needs both the adapter and the view lifecycle owner.
        super.onViewCreated(view, savedInstanceState);
        tvNoData.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_media_no_download_data, 0, 0);
        // The adapter starts empty and shares selectedMap with this fragment.
        adapter = new DownloadQueueAdapter(null, selectedMap, false);
        rcvQueue.setLayoutManager(new LinearLayoutManager(view.getContext()));
        RecyclerView.ItemAnimator animator = rcvQueue.getItemAnimator();
        // Change animations are turned off so that frequent progress redraws of a row do not
        // cross-fade.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        rcvQueue.setAdapter(adapter);
        loadDownloadedList();
        refreshQueue();
        bindListeners();
    }

    @Override
    public void onBackPressed() {
        // Despite its name, this rebuilds the list. It skips the work while the guard is set;
        // otherwise it cancels the previous subscription, builds the combined list on an IO thread
        // and shows it on the main thread.
        super.onBackPressed();
        if(loading){
            return;
        }
        loading = true;
        if(disposable != null){
            disposable.dispose();
        }
        // The completed list is copied on the main thread so that later edits by the observers do
        // not reach the background build.
        final List<DownloadFile> completedList = downloadedList == null ? null : new ArrayList<>(downloadedList);
        disposable = Observable.create(new ObservableOnSubscribe<List<DownloadFile>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DownloadFile>> emitter) {
                List<DownloadFile> datas = DownloadCache.getInstance().getDownloadingList();
                // Active downloads go first, under a marker row only when there are any; the
                // completed section gets its own marker only when it is non-empty.
                if(datas != null && datas.size() > 0){
                    datas.add(0, new DownloadFile("queue_downloading_id"));
                }
                if(completedList != null && completedList.size() > 0){
                    datas.add(new DownloadFile("queue_downloaded_id"));
                    datas.addAll(completedList);
                }
                emitter.onNext(datas);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DownloadFile>>() {
                    @Override
                    public void accept(List<DownloadFile> downloads) {
                        adapter.setList(downloads);
                        // Shows the empty view when the rebuilt list has no rows.
                        tvNoData.setVisibility(adapter.getData().size() > 0 ? View.GONE : View.VISIBLE);
                    }
                });
    }

    @Override
    public void initViews() {

    }
}

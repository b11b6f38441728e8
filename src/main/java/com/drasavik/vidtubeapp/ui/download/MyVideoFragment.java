/*
 * Shows cached videos for the tab chosen by tabIndex and lets the user play, select, delete or
 * send them. onViewCreated builds the adapter and calls reloadData, which clears loading and calls
 * onBackPressed. That method loads a sorted list on an io thread and applies it on the main
 * thread, replacing the adapter data and pruning the selection. selectedIds and selectedCount hold
 * the selection, and the click handler, toggleSelectAll, clearSelection and each load keep them in
 * step. Observers from bindListeners reload or patch the list on cache, download, lock and rename
 * events, and the base-class hooks act on the selected items.
 */
package com.drasavik.vidtubeapp.ui.download;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.activity.BaseActivity;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.ui.dialog.BaseDialogFragment;
import com.drasavik.vidtubeapp.ui.dialog.MediaOperationDialog;
import com.drasavik.vidtubeapp.ui.dialog.OperationConfirmDialog;
import com.drasavik.vidtubeapp.ui.download.adapter.MyVideoAdapter;
import com.drasavik.vidtubeapp.ui.filetransfer.FileTransferPermissionActivity;
import com.drasavik.vidtubeapp.ui.filetransfer.SenderScanQrCodeActivityNew;
import com.drasavik.vidtubeapp.util.ActivityNavigator;
import com.drasavik.vidtubeapp.util.DensityUtils;

import app.library.cache.DownloadStatusBus;
import app.library.cache.LocalMediaCache;
import app.library.cache.MediaDeleter;

import app.media.MediaFileOps;
import app.playlist.PlaylistManager;
import app.transfer.p2p.FileTransferManager;

import event.DownloadCounters;
import event.DownloadHolder;
import event.LockStatus;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import manager.P2pTransferManager;

import listener.EditModeListener;

import stats.AppEvents;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Tab 1 lists downloaded videos sorted in displayMode 4, and the other tabs list all videos in
 * mode 1. Tabs 2 to 5 start in delete mode with a bottom spacer, and tabs 3, 4 and 5 differ in how
 * onTabSelected sends the selection.
 */
public class MyVideoFragment extends DownloadBaseFragment {

    @BindView(R.id.rcv_videos)
    RecyclerView rcvVideos;

    @BindView(R.id.tv_no_data)
    View tvNoData;

    /**
     * True from the first load onward. Only reloadData clears it, right before starting a new
     * load, so a bare onBackPressed call does not reload, and the download-status observer acts
     * only after a load has started.
     */
    public boolean loading;
    /**
     * Sort mode passed to LocalMediaCache. onViewCreated sets it to 4 for tab 1 and to 1
     * otherwise, and setMode changes it later.
     */
    public int displayMode = 1;
    public MyVideoAdapter videoAdapter;

    public EditModeListener selectionListener;

    /**
     * Maps a video id to its selected flag; an entry mapped to false counts as not selected. The
     * same map is handed to the adapter's constructor.
     */
    public final Map<String, Boolean> selectedIds = new HashMap<>();

    /**
     * Number of ids mapped to true in selectedIds. Each change to the map updates it, and the
     * gathering loops stop once they have found this many items.
     */
    public int selectedCount;

    /**
     * Defaults to tab 0, the page logged as my_video.
     */
    public MyVideoFragment() {
        this(0);
    }

    public MyVideoFragment(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    @Override
    public void initViews() {

    }

    /**
     * Registers the adapter click handlers and the event bus observers. The observers use the view
     * lifecycle owner, so they stop with the view and are registered again on each onViewCreated.
     */
    private void bindListeners() {
        videoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view,
                                    int position) {
                // In delete mode a tap toggles the item's selection; otherwise it plays the list
                // from that position.
                if (isDeleteMode) {
                    String videoId = videoAdapter.getItem(position).getId();
                    Boolean selected = selectedIds.get(videoId);

                    // + header view count
                    ImageView ivChoose = (ImageView) adapter
                            .getViewByPosition(position + adapter.getHeaderLayoutCount(), R.id.iv_choose);
                    // A null or false entry counts as unselected, so the first tap selects the
                    // item.
                    if (selected != null && selected) {
                        selectedCount--;
                        videoAdapter.updateChooseView(ivChoose, false);
                        selectedIds.put(videoId, false);
                    } else {
                        selectedCount++;
                        videoAdapter.updateChooseView(ivChoose, true);
                        selectedIds.put(videoId, true);
                    }
                    // Everything counts as selected when the count equals the list size, for
                    // example 3 of 3.
                    onSelectionChanged(selectedCount == videoAdapter.getData().size(), selectedCount);
                } else {
                    // The source tag follows tabIndex: private_video for tab 1, my_video for every
                    // other tab.
                    PlaylistManager.getInstance().playAt(getActivity(), videoAdapter.getData(), position,
                            tabIndex == 1 ? "private_video" : "my_video", false);
                }
            }
        });
        videoAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                int id = view.getId();
                if (id == R.id.iv_operation_more) {
                    VideoFile item = videoAdapter.getItem(position);
                    new MediaOperationDialog().show(MyVideoFragment.this, item);
                }
            }
        });

        // Any cache change reloads the whole list.
        LiveEventBus.get("VIDEO_CACHE_CHANGED", DownloadCounters.class)
                .observe(getViewLifecycleOwner(), new Observer<DownloadCounters>() {
                    @Override
                    public void onChanged(DownloadCounters event) {
                        reloadData();
                    }
                });
        DownloadStatusBus.observeDownloadStatus(getViewLifecycleOwner(), new Observer<DownloadHolder>() {
            @Override
            public void onChanged(DownloadHolder event) {
                // Reloads only for events with index 5, and only once a load has started.
                if (loading && 5 == event.getIndex()) {
                    reloadData();
                }
            }
        });
        LiveEventBus.get("lock_status_changed", LockStatus.class)
                .observe(getViewLifecycleOwner(), new Observer<LockStatus>() {
                    @Override
                    public void onChanged(LockStatus event) {
                        // Only lock events with media type 2 are handled here.
                        if (event.getMediaType() != 2) return;
                        // Tab 2 closes its host activity on any such event instead of updating the
                        // list.
                        if (tabIndex == 2) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                            return;
                        }
                        final VideoFile videoFile = (VideoFile) event.getMediaItem();
                        // Without an item to patch, the list is reloaded.
                        if (videoFile == null) {
                            reloadData();
                            return;
                        }
                        // Tab 1 drops videos that become unlocked and takes in locked ones, while
                        // the other tabs do the reverse.
                        if (tabIndex == 1) {
                            if (!event.isLocked()) {
                                // Removing the item also drops its selection, so selectedCount
                                // stays equal to the number of true entries.
                                videoAdapter.remove(videoFile);
                                if (Boolean.TRUE.equals(selectedIds.remove(videoFile.getId()))) {
                                    selectedCount--;
                                }
                                tvNoData.setVisibility(videoAdapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                            } else {
                                // In mode 4 a newly locked video goes to the top without a reload;
                                // the other modes reload so the cache sorts it.
                                if (displayMode == 4) {
                                    videoAdapter.addData(0, videoFile);
                                } else {
                                    reloadData();
                                }
                            }
                        } else if (event.isLocked()) {
                            // A newly locked video leaves this list, along with its selection.
                            videoAdapter.remove(videoFile);
                            if (Boolean.TRUE.equals(selectedIds.remove(videoFile.getId()))) {
                                selectedCount--;
                            }
                            tvNoData.setVisibility(videoAdapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            reloadData();
                        }
                    }
                });

        // Only tabs 0 and 3 patch renamed videos in place.
        if (tabIndex == 0 || tabIndex == 3) {
            LiveEventBus.get("media_rename_success", MediaItem.class)
                    .observe(getViewLifecycleOwner(), new Observer<MediaItem>() {
                        @Override
                        public void onChanged(MediaItem mediaItem) {
                            if (!(mediaItem instanceof VideoFile)) {
                                return;
                            }
                            // Replaces the first item whose id matches; with no match the list is
                            // left unchanged.
                            int count = videoAdapter.getData().size();
                            for (int i = 0; i < count; ++i) {
                                if (TextUtils.equals(videoAdapter.getItem(i).getId(), mediaItem.getId())) {
                                    videoAdapter.setData(i, (VideoFile) mediaItem);
                                    break;
                                }
                            }
                        }
                    });
        }

    }

    /**
     * Clears loading first, so the guard in onBackPressed lets this call start a fresh load.
     */
    public void reloadData() {
        loading = false;
        onBackPressed();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_my_video;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // listener from the parent fragment, replaced by the host activity if it implements it
        selectionListener = (EditModeListener) getParentFragment();
        // The parent cast above throws unless the parent fragment is null or an EditModeListener,
        // and this cast needs the context to be an Activity.
        Activity activity = (Activity) context;
        if (activity instanceof EditModeListener) {
            selectionListener = (EditModeListener) activity;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // reset selection
        if (isDeleteMode && selectedCount > 0) {
            // Leaving the page in delete mode drops any selection, and the redraw clears the
            // choose marks.
            selectedCount = 0;
            selectedIds.clear();
            videoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        switch (tabIndex) {
            case 0: {
                // Page visits are logged for tabs 0 to 2 only.
                AppEvents.logPageVisit("my_video");
                break;
            }
            case 1: {
                AppEvents.logPageVisit("private_video");
                break;
            }
            case 2: {
                AppEvents.logPageVisit("private_addvideo");
                break;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tab 1 sorts with mode 4, and all other tabs with mode 1.
        displayMode = (tabIndex == 1) ? 4 : 1;
        isDeleteMode = tabIndex == 2
                || tabIndex == 3
                || tabIndex == 4
                || tabIndex == 5;
        // The adapter starts with no data; the first load fills it.
        videoAdapter = new MyVideoAdapter(null, selectedIds, isDeleteMode);

        if (tabIndex == 3 || tabIndex == 2
                || tabIndex == 4 || tabIndex == 5) {
            // The footer height is 60 dp for tab 3 and 76 dp for tabs 2, 4 and 5, leaving room
            // below the last item.
            int pad = DensityUtils.dpToPx(view.getContext(), tabIndex == 3 ? 60.0F : 76.0F);
            // bottom spacer below the list
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, pad);
            View footer = new Space(view.getContext());
            footer.setLayoutParams(lp);
            videoAdapter.addFooterView(footer);
        }
        rcvVideos.setLayoutManager(new LinearLayoutManager(view.getContext()));
        rcvVideos.setAdapter(videoAdapter);

        // The load posts its result to the main thread, so the observers bound next are in place
        // before that result is applied.
        reloadData();
        bindListeners();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Skips while loading is true, so in practice only reloadData starts a load.
        if (loading) return;
        loading = true;

        Observable.create(new ObservableOnSubscribe<List<VideoFile>>() {
            @Override
            public void subscribe(ObservableEmitter<List<VideoFile>> emitter) {
                List<VideoFile> list;
                if (tabIndex == 1) {
                    list = LocalMediaCache.getInstance().getSortedDownloadedVideos(displayMode);
                } else {
                    list = LocalMediaCache.getInstance().getSortedVideos(displayMode);
                }
                // A null list emits nothing and leaves the adapter and selection as they were. The
                // stream never completes, and errors are ignored.
                if (list != null) emitter.onNext(list);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<List<VideoFile>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<VideoFile> files) {
                        // Replaces the whole list. selectedIds is pruned here, so ids of
                        // vanished videos leave the map.
                        videoAdapter.setList(files);
                        // For example, with a and b selected and a new list holding a and c, kept
                        // is {a} and selectedCount becomes 1.
                        Map<String, Boolean> kept = new HashMap<>();
                        for (VideoFile it : videoAdapter.getData()) {
                            Boolean selected = selectedIds.get(it.getId());
                            if (selected != null && selected) kept.put(it.getId(), true);
                        }
                        selectedIds.clear();
                        selectedIds.putAll(kept);
                        selectedCount = kept.size();
                        boolean empty = videoAdapter.getData().isEmpty();
                        tvNoData.setVisibility(empty ? View.VISIBLE : View.GONE);
                        // The listener gets the total and selected counts after every load.
                        if (selectionListener != null) {
                            selectionListener.onItemCountChanged(
                                    videoAdapter.getData().size(), selectedCount);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();

        // With nothing selected nothing is deleted. Otherwise the selected items are deleted
        // straight away, without a confirm dialog.
        if (selectedCount == 0) return;
        List<MediaItem> selectedList = new ArrayList<>(selectedCount);
        for (VideoFile it : videoAdapter.getData()) {
            Boolean selected = selectedIds.get(it.getId());
            if (selected != null && selected) {
                selectedList.add(it);
            }
            // Stops as soon as every selected item is found. For example, with 2 selected at
            // positions 0 and 1, the loop ends after two items.
            if (selectedCount == selectedList.size()) break;
        }
        MediaFileOps.deleteItems((BaseActivity) getActivity(), selectedList);
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // Asks for confirmation in dialog mode 2. Once confirmed, it deletes the selection with
        // MediaFileOps and leaves delete mode.
        if (selectedCount == 0) return;
        OperationConfirmDialog dlg = new OperationConfirmDialog();
        dlg.setMode(2)
                .setListener(new BaseDialogFragment.ActionListener2() {
                    @Override
                    public void onAction(BaseDialogFragment dialog) {
                        List<MediaItem> selectedList = new ArrayList<>(selectedCount);
                        for (VideoFile it : videoAdapter.getData()) {
                            Boolean selected = selectedIds.get(it.getId());
                            if (selected != null && selected) {
                                selectedList.add(it);
                            }
                            if (selectedCount == selectedList.size()) break;
                        }
                        MediaFileOps.deleteItems((BaseActivity) getActivity(), selectedList);
                        // selectionListener is dereferenced here without a null check, so it must
                        // be set.
                        selectionListener.exitDeleteMode();
                    }
                });
        dlg.showInFragment(this, selectedCount);
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();
        // Guards against a call before onViewCreated has built the adapter.
        if (videoAdapter == null) return;
        List<MediaItem> selectedList = new ArrayList<>(selectedCount);
        for (VideoFile it : videoAdapter.getData()) {
            Boolean selected = selectedIds.get(it.getId());
            if (selected != null && selected) {
                selectedList.add(it);
            }
            if (selectedCount == selectedList.size()) break;
        }

        if (selectedList.isEmpty()) return;

        // Tab 4 queues the items and tab 3 adds them, then opens the QR scan screen or the
        // permission screen. Tab 5 sends them through P2pTransferManager, and other tabs do
        // nothing.
        if (tabIndex == 4) {
            FileTransferManager.getInstance().queueTransfer(selectedList);
        } else if (tabIndex == 3) {
            FileTransferManager.getInstance().addItems(selectedList);
            boolean permitted = FileTransferPermissionActivity.hasAllPermissions(getActivity(), true);
            if (permitted) {
                ActivityNavigator.startActivity(getActivity(), SenderScanQrCodeActivityNew.class);
            } else {
                FileTransferPermissionActivity.start(getActivity(), true);
            }
        } else if (tabIndex == 5) {
            P2pTransferManager.getInstance().sendItems(selectedList);
        }

    }

    @Override
    public void onSelectionChanged(boolean selectedAll, int count) {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedAll, count);
        }
    }

    @Override
    public boolean delete() {
        // With nothing selected, no dialog is shown.
        if (selectedCount == 0) return false;
        OperationConfirmDialog dlg = new OperationConfirmDialog();
        dlg.setMode(1)
                .setListener(new BaseDialogFragment.ActionListener2() {
                    @Override
                    public void onAction(BaseDialogFragment dialog) {
                        // Confirmed deletion here goes through MediaDeleter.deleteVideoBatch,
                        // unlike the MediaFileOps path in onViewDestroyed.
                        List<VideoFile> selectedList = new ArrayList<>(selectedCount);
                        for (VideoFile it : videoAdapter.getData()) {
                            Boolean selected = selectedIds.get(it.getId());
                            if (selected != null && selected) {
                                selectedList.add(it);
                            }
                            if (selectedCount == selectedList.size()) break;
                        }
                        MediaDeleter.deleteVideoBatch((BaseActivity) getActivity(), selectedList);
                        selectionListener.exitDeleteMode();
                    }
                });
        dlg.showInFragment(this, selectedCount);
        // Returns false in both branches; the deletion itself happens later, inside the dialog
        // callback.
        return false;
    }

    @Override
    public void clearSelection() {
        // Also turns off the adapter's delete mode, while isDeleteMode itself is left unchanged.
        selectedCount = 0;
        selectedIds.clear();
        videoAdapter.setDeleteMode(false);
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void showDeleteCheckboxes() {
        // Only the adapter's flag changes; the selection state is left as it is.
        videoAdapter.setDeleteMode(true);
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void setMode(int displayMode) {
        // Setting the same mode does nothing, and any other mode reloads with the new sort.
        if (this.displayMode == displayMode) return;
        this.displayMode = displayMode;
        reloadData();
    }

    @Override
    public void toggleSelectAll() {
        // If everything is selected the toggle clears the selection; otherwise every item is
        // marked, so 2 of 5 becomes 5 of 5. An empty list counts as fully selected and stays
        // empty.
        if (selectedCount == videoAdapter.getData().size()) {
            selectedIds.clear();
            selectedCount = 0;
            onSelectionChanged(false, 0);
        } else {
            for (VideoFile it : videoAdapter.getData()) {
                selectedIds.put(it.getId(), true);
            }
            selectedCount = videoAdapter.getData().size();
            onSelectionChanged(true, selectedCount);
        }
        // A full redraw, so every choose view reflects the map.
        videoAdapter.notifyDataSetChanged();
    }
}

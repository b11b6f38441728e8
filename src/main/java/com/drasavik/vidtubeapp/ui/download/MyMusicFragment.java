/*
 * Shows the music files for one of several tabs chosen by tabIndex. It loads the list from
 * LocalMediaCache on an IO thread and renders it through MyMusicAdapter. In delete mode, taps
 * toggle rows in selectedMap, which is keyed by item id and handed to the adapter, while
 * selectedCount tracks how many entries it holds. That selection then drives deletion or a
 * transfer through the base-class hooks. Event-bus observers for cache changes, download status,
 * lock status and renames keep the list in step, mostly by calling refresh(). Selection and
 * item-count changes go to an EditModeListener taken from the parent fragment or the hosting
 * activity.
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
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.ui.dialog.BaseDialogFragment;
import com.drasavik.vidtubeapp.ui.dialog.MediaOperationDialog;
import com.drasavik.vidtubeapp.ui.dialog.OperationConfirmDialog;
import com.drasavik.vidtubeapp.ui.download.adapter.MyMusicAdapter;
import com.drasavik.vidtubeapp.ui.filetransfer.FileTransferPermissionActivity;
import com.drasavik.vidtubeapp.ui.filetransfer.SenderScanQrCodeActivityNew;
import com.drasavik.vidtubeapp.util.ActivityNavigator;
import com.drasavik.vidtubeapp.util.DensityUtils;

import app.library.cache.DownloadStatusBus;
import app.library.cache.LocalMediaCache;
import app.library.cache.MediaDeleter;


import app.player.PlaybackManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stats.AppEvents;

import listener.EditModeListener;

import event.DownloadCounters;
import event.DownloadHolder;
import event.LockStatus;


import app.media.MediaFileOps;
import app.transfer.p2p.FileTransferManager;
import manager.P2pTransferManager;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class MyMusicFragment extends DownloadBaseFragment {

    @BindView(R.id.rcv_musics)
    RecyclerView rcvMusics;
    @BindView(R.id.tv_no_data)
    View tvNoData;
    /**
     * Sort order passed to LocalMediaCache; onViewCreated sets it to 4 for tab 1 and 1 otherwise,
     * and setMode reloads the list when it changes.
     */
    public int mode = 1;

    public MyMusicAdapter adapter;
    /**
     * Ids of selected rows mapped to true; entries are removed rather than set to false, so
     * selectedCount must equal its size for the early-exit loops below to find every selected row.
     */
    public final Map<String, Boolean> selectedMap = new HashMap<>();
    public int selectedCount;
    /**
     * Set when a load starts in onBackPressed and cleared only by refresh, so a later
     * onBackPressed call without refresh loads nothing, and the download-status observer stays
     * silent until the first load has started.
     */
    public boolean loading;
    /**
     * Null when neither the parent fragment nor the activity supplies a listener; the notifying
     * methods check for that.
     */
    public EditModeListener callback;

    /**
     * Starts at tab 0, the plain music list.
     */
    public MyMusicFragment() {
        this(0);
    }

    /**
     * tabIndex selects list and behaviour: 1 loads downloaded music with sort mode 4, 2 to 5 open
     * in delete mode, and 3 to 5 route the selection to a transfer in onTabSelected.
     */
    public MyMusicFragment(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    /**
     * Needs getViewLifecycleOwner, so it must run from onViewCreated or later; every bus observer
     * is tied to the view's lifecycle.
     */
    private void bindListeners() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // In delete mode a tap toggles the row's selection; otherwise it plays the whole
                // list from the tapped row, tagged private_music for tab 1 and my_music otherwise.
                if (isDeleteMode) {
                    final String id = MyMusicFragment.this.adapter.getItem(position).getId();
                    final Boolean selected = selectedMap.get(id);

                    // getViewByPosition counts header rows, so the data position is shifted by the
                    // header count to reach the tapped row's view.
                    ImageView ivChoose = (ImageView) adapter.getViewByPosition(position + adapter.getHeaderLayoutCount(), R.id.iv_choose);
                    if (selected != null && selected) {
                        selectedCount--;
                        MyMusicFragment.this.adapter.updateChooseView(ivChoose, false);
                        selectedMap.remove(id);
                    } else {
                        selectedCount++;
                        MyMusicFragment.this.adapter.updateChooseView(ivChoose, true);
                        selectedMap.put(id, true);
                    }
                    // Reports all-selected only when every loaded row is selected, e.g. 3 of 3
                    // gives true and 2 of 3 gives false.
                    onSelectionChanged(selectedCount == MyMusicFragment.this.adapter.getData().size(), selectedCount);
                } else {
                    PlaybackManager.getInstance().playList(getActivity(), MyMusicFragment.this.adapter.getData(), position, MyMusicFragment.this.tabIndex == 1 ? "private_music" : "my_music");
                }
            }
        });

        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Only the overflow button opens the operation dialog for the tapped file.
                if (view.getId() == R.id.iv_operation_more) {
                    final MusicFile videoFile = MyMusicFragment.this.adapter.getItem(position);
                    MediaOperationDialog dialog = new MediaOperationDialog();
                    dialog.show(MyMusicFragment.this, videoFile);
                }
            }
        });

        // Any change to the music cache reloads the whole list.
        LiveEventBus.get("MUSIC_CACHE_CHANGED", DownloadCounters.class)
                .observe(getViewLifecycleOwner(), new Observer<DownloadCounters>() {
                    @Override
                    public void onChanged(DownloadCounters counters) {
                        refresh();
                    }
                });

        DownloadStatusBus.observeDownloadStatus(getViewLifecycleOwner(), new Observer<DownloadHolder>() {
            @Override
            public void onChanged(DownloadHolder downloadHolder) {
                // Download status events are ignored until a load has started, and then only index
                // 5 triggers a reload.
                if (!loading) {
                    return;
                }
                if (5 == downloadHolder.getIndex()) {
                    refresh();
                }
            }
        });

        LiveEventBus.get("lock_status_changed", LockStatus.class)
                .observe(getViewLifecycleOwner(), new Observer<LockStatus>() {
                    @Override
                    public void onChanged(LockStatus lockStatus) {
                        // Only lock events for media type 1 apply; tab 2 closes its activity on
                        // any such event.
                        if (lockStatus.getMediaType() != 1) {
                            return;
                        }
                        if (tabIndex == 2) {
                            final Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                            return;
                        }

                        // The event's item is cast to MusicFile, so type-1 events must carry music
                        // files or null.
                        final MusicFile videoFile = (MusicFile) lockStatus.getMediaItem();
                        if (videoFile != null) {
                            // Tab 1 lists locked items: a newly locked file goes to the top when
                            // sorted in mode 4 and otherwise triggers a reload, and an unlocked
                            // one is removed along with its selection.
                            if (tabIndex == 1) {
                                if (lockStatus.isLocked()) {
                                    if (MyMusicFragment.this.mode == 4) {
                                        adapter.addData(0, videoFile);
                                    } else {
                                        refresh();
                                    }
                                } else {
                                    adapter.remove(videoFile);
                                    // remove returns non-null only if the file was selected, so
                                    // selectedCount drops only then and stays equal to the map
                                    // size.
                                    if (selectedMap.remove(videoFile.getId()) != null) {
                                        selectedCount--;
                                    }
                                    tvNoData.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                                }
                            } else {
                                // Other tabs do the reverse: a locked file leaves the list and an
                                // unlocked one comes back through a reload.
                                if (lockStatus.isLocked()) {
                                    adapter.remove(videoFile);
                                    if (selectedMap.remove(videoFile.getId()) != null) {
                                        selectedCount--;
                                    }
                                    tvNoData.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                                } else {
                                    refresh();
                                }
                            }
                        } else {
                            // Without the item itself the list is reloaded in full.
                            refresh();
                        }
                    }
                });

        // Renames are applied in place on tabs 0 and 3 only, replacing the first row whose id
        // matches.
        if (tabIndex == 0 || tabIndex == 3) {
            LiveEventBus.get("media_rename_success", MediaItem.class)
                    .observe(getViewLifecycleOwner(), new Observer<MediaItem>() {
                        @Override
                        public void onChanged(MediaItem item) {
                            if (!(item instanceof MusicFile)) {
                                return;
                            }
                            final int count = adapter.getData().size();
                            for (int i = 0; i < count; ++i) {
                                if (TextUtils.equals(adapter.getItem(i).getId(), item.getId())) {
                                    adapter.setData(i, (MusicFile) item);
                                    break;
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Clears loading so that onBackPressed, which performs the actual load, is not skipped.
     */
    public void refresh() {
        loading = false;
        onBackPressed();
    }

    @Override
    public void setMode(int mode) {
        // The same mode is a no-op; a new one reloads with the new sort order.
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        refresh();
    }

    @Override
    public void onSelectionChanged(boolean allSelected, int selectedCount) {
        if (callback != null) {
            callback.onSelectionChanged(allSelected, selectedCount);
        }
    }

    @Override
    public boolean delete() {
        // Always returns false; with no selection it returns at once, otherwise deletion runs only
        // if the user confirms the dialog.
        if (selectedCount == 0) {
            return false;
        }
        OperationConfirmDialog dialog = new OperationConfirmDialog();
        dialog.setMode(1).
                setListener(new BaseDialogFragment.ActionListener2() {
                    @Override
                    public void onAction(BaseDialogFragment fragment) {
                        // Gathers selected rows in list order and stops once selectedCount are
                        // found, e.g. with a and c of a, b, c, d selected the loop ends at c
                        // without visiting d.
                        final List<MusicFile> deleteList = new ArrayList<>(selectedCount);
                        for (MusicFile item : adapter.getData()) {
                            final Boolean selected = selectedMap.get(item.getId());
                            if (selected != null && selected) {
                                deleteList.add(item);
                            }

                            if (selectedCount == deleteList.size()) {
                                break;
                            }
                        }
                        // The host activity is cast to BaseActivity, so it must be one; delete
                        // mode is left after the batch is handed over.
                        MediaDeleter.deleteMusicBatch((BaseActivity) getActivity(), deleteList);
                        callback.exitDeleteMode();
                    }
                });
        dialog.showInFragment(this, selectedCount);
        return false;
    }

    @Override
    public void clearSelection() {
        // Drops every selection and turns delete mode off in the adapter; the full redraw
        // refreshes each row's checkbox.
        selectedCount = 0;
        selectedMap.clear();
        adapter.setDeleteMode(false);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void showDeleteCheckboxes() {
        // Turns on the checkboxes without changing the current selection.
        adapter.setDeleteMode(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void toggleSelectAll() {
        // With 1 of 3 selected, all 3 become selected and the count is 3; with 3 of 3, everything
        // is cleared. An empty list counts as all selected and reports false with 0.
        final boolean allSelected = (selectedCount == adapter.getData().size());
        if (allSelected) {
            selectedMap.clear();
            selectedCount = 0;
            onSelectionChanged(false, 0);
        } else {
            for (MusicFile item : adapter.getData()) {
                selectedMap.put(item.getId(), true);
            }
            selectedCount = adapter.getData().size();
            onSelectionChanged(true, selectedCount);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_my_music;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The parent fragment is cast first, so it must implement EditModeListener or be null; an
        // activity that implements it takes precedence. The context must be an Activity.
        callback = (EditModeListener) getParentFragment();
        final Activity activity = (Activity) context;
        if (activity instanceof EditModeListener) {
            callback = (EditModeListener) activity;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page drops any selection in delete mode; the callback is not told of the
        // reset.
        if (isDeleteMode && selectedCount > 0) {
            selectedCount = 0;
            selectedMap.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tabs 3 to 5 log no page visit.
        if (tabIndex == 0) {
            AppEvents.logPageVisit("my_music");
        } else if (tabIndex == 1) {
            AppEvents.logPageVisit("private_music");
        } else if (tabIndex == 2) {
            AppEvents.logPageVisit("private_addmusic");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Mode and isDeleteMode are set before the adapter is built because the adapter takes the
        // delete flag at construction.
        mode = tabIndex == 1 ? 4 : 1;
        isDeleteMode = tabIndex == 2 || tabIndex == 3 || tabIndex == 4 || tabIndex == 5;
        adapter = new MyMusicAdapter(null, selectedMap, isDeleteMode);

        // 添加空白区域
        if (tabIndex == 3 || tabIndex == 2 || tabIndex == 4 || tabIndex == 5) {
            // The footer is 60 dp on tab 3 and 76 dp on tabs 2, 4 and 5, adding blank space below
            // the last row.
            final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    DensityUtils.dpToPx(view.getContext(), tabIndex == 3 ? 60.0f : 76.0f));
            final Space space = new Space(view.getContext());
            space.setLayoutParams(lp);
            adapter.addFooterView(space);
        }

        rcvMusics.setLayoutManager(new LinearLayoutManager(view.getContext()));
        rcvMusics.setAdapter(adapter);
        // The first load starts before the listeners are bound; its result arrives later on the
        // main thread.
        refresh();
        bindListeners();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onBackPressed() {
        // The parent's handling runs first; the reload is skipped while loading is still set.
        super.onBackPressed();
        if (loading) {
            return;
        }
        loading = true;
        Observable.create(new ObservableOnSubscribe<List<MusicFile>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<MusicFile>> emitter) {
                        final List<MusicFile> musicFiles;
                        // Tab 1 reads the downloaded music, other tabs the full music list, both
                        // sorted by mode. A null result emits nothing, and the stream never
                        // completes.
                        if (tabIndex == 1) {
                            musicFiles = LocalMediaCache.getInstance().getSortedDownloadedMusic(mode);
                        } else {
                            musicFiles = LocalMediaCache.getInstance().getSortedMusic(mode);
                        }
                        if (musicFiles != null) {
                            emitter.onNext(musicFiles);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<List<MusicFile>>() {

                    @Override
                    public void onNext(List<MusicFile> hotEntryList) {
                        // Replaces the rows, then keeps only selected ids still present so
                        // selectedCount matches what is shown, e.g. 2 selected with one now gone
                        // leaves 1.
                        adapter.setList(hotEntryList);
                        Map<String, Boolean> kept = new HashMap<>();
                        for (MusicFile it : adapter.getData()) {
                            if (selectedMap.containsKey(it.getId())) kept.put(it.getId(), true);
                        }
                        selectedMap.clear();
                        selectedMap.putAll(kept);
                        selectedCount = kept.size();
                        boolean empty = adapter.getData().isEmpty();
                        tvNoData.setVisibility(empty ? View.VISIBLE : View.GONE);
                        if (callback != null) {
                            // Reports the new item count together with the selection count of
                            // the rows still listed.
                            callback.onItemCountChanged(adapter.getData().size(), selectedCount);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    // A failed load is dropped, leaving the current rows shown and loading still
                    // set.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    @Override
    public void onDataLoaded() {
        // Deletes every selected row through MediaFileOps straight away, with no confirmation,
        // collecting rows in list order with the same early exit as delete().
        super.onDataLoaded();
        final List<MediaItem> deleteList = new ArrayList<>(selectedCount);
        for (MusicFile item : adapter.getData()) {
            final Boolean selected = selectedMap.get(item.getId());
            if (selected != null && selected) {
                deleteList.add(item);
            }

            if (selectedCount == deleteList.size()) {
                break;
            }
        }
        MediaFileOps.deleteItems((BaseActivity) getActivity(), deleteList);
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();
        // Can be called before the view exists; without an adapter there is nothing to send.
        if (adapter == null) {
            return;
        }
        List<MediaItem> selectedList = new ArrayList<>(selectedCount);
        for (MusicFile item : adapter.getData()) {
            final Boolean selected = selectedMap.get(item.getId());
            if (selected != null && selected) {
                selectedList.add(item);
            }

            if (selectedCount == selectedList.size()) {
                break;
            }
        }
        // With nothing selected, no transfer is started.
        if (selectedList.isEmpty()) {
            return;
        }
        // Tab 3 hands the files to FileTransferManager and opens SenderScanQrCodeActivityNew, or
        // the permission screen first if permissions are missing; tab 4 queues a transfer and tab
        // 5 sends through P2pTransferManager.
        if (tabIndex == 3) {
            FileTransferManager.getInstance().addItems(selectedList);
            if (FileTransferPermissionActivity.hasAllPermissions(getActivity(), true)) {
                ActivityNavigator.startActivity(getActivity(), SenderScanQrCodeActivityNew.class);
            } else {
                FileTransferPermissionActivity.start(getActivity(), true);
            }
        } else if (tabIndex == 4) {
            FileTransferManager.getInstance().queueTransfer(selectedList);
        } else if (tabIndex == 5) {
            P2pTransferManager.getInstance().sendItems(selectedList);
        }
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // With a selection, asks for confirmation in dialog mode 2, then deletes through
        // MediaFileOps and leaves delete mode.
        if (selectedCount == 0) {
            return;
        }
        OperationConfirmDialog dialog = new OperationConfirmDialog();
        dialog.setMode(2).
                setListener(new BaseDialogFragment.ActionListener2() {
                    @Override
                    public void onAction(BaseDialogFragment fragment) {
                        final List<MediaItem> deleteList = new ArrayList<>(selectedCount);
                        for (MusicFile item : adapter.getData()) {
                            final Boolean selected = selectedMap.get(item.getId());
                            if (selected != null && selected) {
                                deleteList.add(item);
                            }

                            if (selectedCount == deleteList.size()) {
                                break;
                            }
                        }
                        MediaFileOps.deleteItems((BaseActivity) getActivity(), deleteList);
                        callback.exitDeleteMode();
                    }
                });
        dialog.showInFragment(this, selectedCount);
    }

}

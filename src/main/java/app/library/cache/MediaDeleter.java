/*
 * Deletes music and video items from disk, from the download cache and from LocalMediaCache. Each
 * item goes either through a direct file delete or through the system MediaStore delete dialog.
 * Items whose content URI lies in a MediaStore external collection under scoped storage go to the
 * dialog. The rest are removed on a background RxJava thread by deleteMusicFiles or
 * deleteVideoFiles. Before the dialog opens, a DeleteState is stored on the BaseActivity with
 * setCallback. onDeleteActivityResult reads it back when the dialog returns, updates the cache,
 * and for mixed batches runs the deferred direct deletes through completeMusicDelete or
 * completeVideoDelete. Outcomes reach the user as toasts.
 */
package app.library.cache;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.activity.BaseActivity;
import com.drasavik.vidtubeapp.model.DownloadFile;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.util.StoragePaths;
import com.drasavik.vidtubeapp.util.ToastUtils;


import event.DownloadCounters;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class MediaDeleter {

    /**
     * Carries a pending deletion across the system delete dialog. It is stored on the activity
     * with setCallback before the dialog starts and read back by onDeleteActivityResult.
     * hasSystemDeletes is set true only by the batch methods. appDeleteIds lists the items
     * deferred for direct deletion and is null for single-file requests. systemDeleteIds lists the
     * items sent to the dialog. allDeleted records whether the user approved the dialog in a mixed
     * batch.
     */
    public static class DeleteState {
        private boolean hasSystemDeletes;
        private boolean allDeleted;
        private List<String> appDeleteIds = new ArrayList<>();
        private List<String> systemDeleteIds = new ArrayList<>();
    }


    /**
     * Delegates to deleteMusicFiles. deleteMusicAsync calls this on its worker thread and treats a
     * result of 0 as failure.
     */
    public static int deleteMusic(List<MusicFile> list) {
        return deleteMusicFiles(list);
    }


    /**
     * Delegates to deleteVideoFiles, which deleteVideoAsync runs on its worker thread.
     */
    public static int deleteVideo(List<VideoFile> list) {
        return deleteVideoFiles(list);
    }


    public static void onDeleteActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent result) {
        // Without a stored DeleteState there is nothing to complete, so the result is ignored.
        DeleteState state = activity.getCallback();
        if (state == null) {
            return;
        }
        // 1106: system delete request for music, 1107: for videos
        boolean deleteMusicSystem = (requestCode == 1106);
        boolean deleteVideoSystem = (requestCode == 1107);
        // RESULT_OK means the user approved the system dialog. Any other result code is handled as
        // a refusal.
        boolean allowDelete = (resultCode == Activity.RESULT_OK);
        boolean hasSystemDeletes = state.hasSystemDeletes;
        // appDeleteIds is null for single-file requests, and it is empty for a batch whose items
        // all went to the dialog. Both cases count as having no deferred direct deletes.
        boolean hasAppDeletes = !(state.appDeleteIds == null || state.appDeleteIds.isEmpty());

        if (deleteMusicSystem || deleteVideoSystem) {
            if (allowDelete) {
                if (deleteMusicSystem) {
                    // After an approved dialog, only the cached entries for the dialog's ids are
                    // dropped here. Listeners are notified only when at least one entry was
                    // actually removed.
                    int count = LocalMediaCache.getInstance().removeMusic(state.systemDeleteIds);
                    if (count > 0) {
                        DownloadCounters counters = new DownloadCounters();
                        counters.setPending(count);
                        CacheEvents.notifyMusicChanged();
                    }
                } else {
                    int count = LocalMediaCache.getInstance().removeVideos(state.systemDeleteIds);
                    if (count > 0) {
                        DownloadCounters counters = new DownloadCounters();
                        counters.setSpeed(count);
                        CacheEvents.notifyVideoChanged();
                    }
                }
            }

            // Mixed batch: the direct deletes were held back until now. allDeleted keeps the
            // dialog's answer so the final toast can report a partial failure. The complete method
            // clears the callback later.
            if (hasSystemDeletes && hasAppDeletes) {
                state.allDeleted = allowDelete;
                if (deleteMusicSystem) {
                    completeMusicDelete(activity, state);
                } else {
                    completeVideoDelete(activity, state);
                }
            } else {
                // Single-file or dialog-only batch: the flow ends here, so the state is released
                // before the toast reports approval or cancellation.
                activity.setCallback(null);
                ToastUtils.showToastRes(allowDelete ? R.string.deleted_success : R.string.delete_failed_by_user_cancel);
            }
        }
    }


    /**
     * Ids no longer present in LocalMediaCache are skipped. The callback is cleared by the
     * observer below, or directly when none of the ids remain.
     */
    public static void completeMusicDelete(BaseActivity activity, DeleteState state) {
        // Collects the deferred items that are still cached. deleteMusicAsync removes them on a
        // worker thread, and the results come back on the main thread. If it removes nothing it
        // signals an error, which shows the SD-card failure toast.
        List<MusicFile> list = new ArrayList<>();
        List<String> ids = state.appDeleteIds;
        for (String id : ids) {
            MusicFile music = LocalMediaCache.getInstance().getMusic(id);
            if (music != null) {
                list.add(music);
            }
        }

        if (!list.isEmpty()) {
            deleteMusicAsync(list)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onError(@NonNull Throwable e) {
                            ToastUtils.showToastRes(R.string.delete_sdcard_file_fail);
                            activity.setCallback(null);
                        }

                        @Override
                        public void onComplete() {
                            // Counts come from the full id lists, including ids skipped above.
                            // Example: two deferred songs plus one dialog song the user refused
                            // give the partial message 2 with the plural word, then 1 with the
                            // singular word.
                            int appDeleteNumber = state.appDeleteIds.size();
                            int strId = (appDeleteNumber == 1 ? R.string.single_song : R.string.multi_songs);
                            String appDeleteSongs = AppThread.getMainContext().getString(strId);
                            int systemDeleteNumber = state.systemDeleteIds.size();
                            strId = (systemDeleteNumber == 1 ? R.string.single_song : R.string.multi_songs);
                            String systemDeleteSongs = AppThread.getMainContext().getString(strId);
                            String msg;
                            if (state.allDeleted) {
                                msg = AppThread.getMainContext().getString(R.string.deleted_success);
                            } else {
                                msg = AppThread.getMainContext().getString(R.string.delete_partly_media_failed_by_user_cancel,
                                        appDeleteNumber, appDeleteSongs,
                                        systemDeleteNumber, systemDeleteSongs);
                            }
                            ToastUtils.showToast(msg);
                            activity.setCallback(null);
                        }

                        @Override
                        public void onSubscribe(@NonNull Disposable d) {}

                        @Override
                        public void onNext(@NonNull Integer integer) {}

                    });
        } else {
            // No deferred item is still cached, so the outcome rests on the dialog answer alone.
            activity.setCallback(null);
            ToastUtils.showToastRes(state.allDeleted ? R.string.deleted_success : R.string.delete_failed_by_user_cancel);
        }
    }


    public static void completeVideoDelete(BaseActivity activity, DeleteState state) {
        // Same flow as completeMusicDelete, using video lookups, deleteVideoAsync and the video
        // singular and plural words in the partial-failure message.
        List<VideoFile> list = new ArrayList<>();
        List<String> ids = state.appDeleteIds;
        for (String id : ids) {
            VideoFile video = LocalMediaCache.getInstance().getVideo(id);
            if (video != null) {
                list.add(video);
            }
        }

        if (!list.isEmpty()) {
            deleteVideoAsync(list)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onError(@NonNull Throwable e) {
                            ToastUtils.showToastRes(R.string.delete_sdcard_file_fail);
                            activity.setCallback(null);
                        }

                        @Override
                        public void onComplete() {
                            int appDeleteNumber = state.appDeleteIds.size();
                            int strId = (appDeleteNumber == 1 ? R.string.single_video : R.string.multi_videos);
                            String appDeleteSongs = AppThread.getMainContext().getString(strId);
                            int systemDeleteNumber = state.systemDeleteIds.size();
                            strId = (systemDeleteNumber == 1 ? R.string.single_video : R.string.multi_videos);
                            String systemDeleteSongs = AppThread.getMainContext().getString(strId);
                            String msg;
                            if (state.allDeleted) {
                                msg = AppThread.getMainContext().getString(R.string.deleted_success);
                            } else {
                                msg = AppThread.getMainContext().getString(R.string.delete_partly_media_failed_by_user_cancel,
                                        appDeleteNumber, appDeleteSongs,
                                        systemDeleteNumber, systemDeleteSongs);
                            }
                            ToastUtils.showToast(msg);
                            activity.setCallback(null);
                        }

                        @Override
                        public void onSubscribe(@NonNull Disposable d) {}

                        @Override
                        public void onNext(@NonNull Integer integer) {}

                    });
        } else {
            activity.setCallback(null);
            ToastUtils.showToastRes(state.allDeleted ? R.string.deleted_success : R.string.delete_failed_by_user_cancel);
        }
    }


    public static void deleteMusicFile(BaseActivity activity, MusicFile file) {
        if (file == null) {
            return;
        }
        // The single id is recorded as a dialog delete, so onDeleteActivityResult can drop it from
        // the cache once the user approves.
        List<String> systemDeleteIds = new ArrayList<>(1);
        systemDeleteIds.add(file.getId());

        // hasSystemDeletes false and appDeleteIds null send the result down the simple branch of
        // onDeleteActivityResult, which clears the callback and shows a toast. The state must be
        // set before the request is launched, because the result handler reads it back.
        DeleteState state = new DeleteState();
        state.hasSystemDeletes = false;
        state.appDeleteIds = null;
        state.systemDeleteIds = systemDeleteIds;
        activity.setCallback(state);

        List<MusicFile> list = new ArrayList<>();
        list.add(file);
        requestMusicSystemDelete(activity, list);
    }


    public static void requestMusicSystemDelete(BaseActivity activity, List<MusicFile> list) {
        try {
            boolean errActivity = activity == null || activity.isFinishing();
            boolean errList = (list == null || list.isEmpty());
            if (errActivity || errList) {
                return;
            }
            // Each item's stored content URI string becomes a Uri. MediaStore.createDeleteRequest
            // wraps the system confirmation dialog for those URIs in a PendingIntent.
            List<Uri> trashUris = new ArrayList<>();
            for (MusicFile file : list) {
                trashUris.add(Uri.parse(file.getUriStr()));
            }
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(activity.getContentResolver(), trashUris);
            IntentSender intentSender = pendingIntent.getIntentSender();
            // The dialog's answer comes back to the activity with request code 1106, which
            // onDeleteActivityResult treats as a music request.
            activity.startIntentSenderForResult(intentSender, 1106, null, 0, 0, 0);
        } catch (Exception e) {
            // Any exception while building or launching the request, for example from a null URI
            // string in Uri.parse, drops the stored state and shows the failure toast.
            if (activity != null) {
                activity.setCallback(null);
            }
            ToastUtils.showToastRes(R.string.delete_sdcard_file_fail);
        }
    }


    public static void deleteVideoFile(BaseActivity activity, VideoFile file) {
        if (file == null) {
            return;
        }
        // Mirrors deleteMusicFile for a single video, whose dialog result returns with request
        // code 1107.
        DeleteState state = new DeleteState();
        state.hasSystemDeletes = false;
        state.appDeleteIds = null;
        state.systemDeleteIds = Collections.singletonList(file.getId());
        activity.setCallback(state);

        requestVideoSystemDelete(activity, Collections.singletonList(file));
    }


    public static void requestVideoSystemDelete(BaseActivity activity, List<VideoFile> list) {
        try {
            boolean errActivity = activity == null || activity.isFinishing();
            boolean errList = (list == null || list.isEmpty());
            if (errActivity || errList) {
                return;
            }
            List<Uri> trashUris = new ArrayList<>();
            for (VideoFile file : list) {
                trashUris.add(Uri.parse(file.getUriStr()));
            }
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(activity.getContentResolver(), trashUris);
            IntentSender intentSender = pendingIntent.getIntentSender();
            // Request code 1107 marks the dialog result as a video request for
            // onDeleteActivityResult.
            activity.startIntentSenderForResult(intentSender, 1107, null, 0, 0, 0);
        } catch (Exception e) {
            if (activity != null) {
                activity.setCallback(null);
            }
            ToastUtils.showToastRes(R.string.delete_sdcard_file_fail);
        }
    }


    public static void deleteMusicFileAsync(MusicFile file) {
        if (file == null) {
            return;
        }
        // No dialog or DeleteState is involved here. The file is deleted directly off the main
        // thread and the toast appears on the main thread. A delete that removes nothing arrives
        // as an error.
        deleteMusicAsync(Collections.singletonList(file))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToastRes(R.string.delete_sdcard_file_fail);
                    }

                    @Override
                    public void onComplete() {
                        ToastUtils.showToastRes(R.string.deleted_success);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onNext(Integer integer) {}

                });
    }


    public static void deleteMusicAuto(BaseActivity activity, MusicFile file) {
        // Items that isMusicInMediaStore accepts go through the system delete dialog. All others
        // are deleted directly without one.
        boolean inMediaStore = isMusicInMediaStore(file);
        if (inMediaStore) {
            deleteMusicFile(activity, file);
        } else {
            deleteMusicFileAsync(file);
        }
    }


    public static Observable<Integer> deleteMusicAsync(List<MusicFile> files) {
        return Observable
                .create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) {
                        // Nothing runs until subscription, and each subscription runs on a new
                        // thread. A count of 0 means nothing was removed and is reported through
                        // onError. A positive count is emitted once, followed by completion.
                        int count = deleteMusic(files);
                        if (count > 0) {
                            emitter.onNext(count);
                            emitter.onComplete();
                        } else {
                            Exception e = new Exception("Delete failed.");
                            emitter.onError(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.newThread());
    }


    public static void deleteMusicBatch(BaseActivity activity, List<MusicFile> musicList) {
        List<MusicFile> appDeleteList = new ArrayList<>();
        List<MusicFile> systemDeleteList = new ArrayList<>();
        // Partitions the list: items isMusicInMediaStore accepts go to the system dialog, and the
        // rest are deleted directly.
        for (MusicFile file : musicList) {
            if (isMusicInMediaStore(file)) {
                systemDeleteList.add(file);
            } else {
                appDeleteList.add(file);
            }
        }

        if (systemDeleteList.isEmpty()) {
            // With no dialog items, everything is deleted right away. An empty input list reaches
            // deleteMusicFiles, returns 0 and shows the failure toast.
            deleteMusicAsync(appDeleteList)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.showToastRes(R.string.delete_sdcard_file_fail);
                        }

                        @Override
                        public void onComplete() {
                            ToastUtils.showToastRes(R.string.deleted_success);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {}

                        @Override
                        public void onNext(Integer integer) {}

                    });
        } else {
            // Only ids are stored, because completeMusicDelete looks the deferred items up again
            // in LocalMediaCache after the dialog returns. The direct deletes run only after the
            // dialog result, and both parts are then reported in one message.
            List<String> appDeleteIds = new ArrayList<>();
            for (MusicFile file : appDeleteList) {
                appDeleteIds.add(file.getId());
            }
            List<String> systemDeleteIds = new ArrayList<>();
            for (MusicFile file : systemDeleteList) {
                systemDeleteIds.add(file.getId());
            }

            DeleteState state = new DeleteState();
            state.hasSystemDeletes = true;
            state.appDeleteIds = appDeleteIds;
            state.systemDeleteIds = systemDeleteIds;
            activity.setCallback(state);

            requestMusicSystemDelete(activity, systemDeleteList);
        }
    }


    public static void deleteVideoFileAsync(VideoFile file) {
        if (file == null) {
            return;
        }
        // deleteVideoAsync already subscribes on a new thread, so only the hop back to the main
        // thread is added here.
        deleteVideoAsync(Collections.singletonList(file))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToastRes(R.string.delete_sdcard_file_fail);
                    }

                    @Override
                    public void onComplete() {
                        ToastUtils.showToastRes(R.string.deleted_success);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onNext(Integer integer) {}

                });
    }


    /**
     * Routes like deleteMusicAuto, using isVideoInMediaStore.
     */
    public static void deleteVideoAuto(BaseActivity activity, VideoFile file) {
        boolean inMediaStore = isVideoInMediaStore(file);
        if (inMediaStore) {
            deleteVideoFile(activity, file);
        } else {
            deleteVideoFileAsync(file);
        }
    }


    public static Observable<Integer> deleteVideoAsync(List<VideoFile> files) {
        return Observable
                .create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) {
                        // Same contract as deleteMusicAsync: a positive count is emitted and then
                        // completes, and zero is reported as an error.
                        int count = deleteVideo(files);
                        if (count > 0) {
                            emitter.onNext(count);
                            emitter.onComplete();
                        } else {
                            Exception e = new Exception("Delete failed.");
                            emitter.onError(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.newThread());
    }


    /**
     * Same partition and deferral as deleteMusicBatch, using request code 1107 and completing
     * through completeVideoDelete.
     */
    public static void deleteVideoBatch(BaseActivity activity, List<VideoFile> videoList) {
        List<VideoFile> appDeleteList = new ArrayList<>();
        List<VideoFile> systemDeleteList = new ArrayList<>();
        for (VideoFile file : videoList) {
            if (isVideoInMediaStore(file)) {
                systemDeleteList.add(file);
            } else {
                appDeleteList.add(file);
            }
        }

        if (systemDeleteList.isEmpty()) {
            deleteVideoAsync(appDeleteList)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.showToastRes(R.string.delete_sdcard_file_fail);
                        }

                        @Override
                        public void onComplete() {
                            ToastUtils.showToastRes(R.string.deleted_success);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {}

                        @Override
                        public void onNext(Integer integer) {}

                    });
        } else {
            List<String> appDeleteIds = new ArrayList<>();
            for (VideoFile file : appDeleteList) {
                appDeleteIds.add(file.getId());
            }
            List<String> systemDeleteIds = new ArrayList<>();
            for (VideoFile file : systemDeleteList) {
                systemDeleteIds.add(file.getId());
            }

            DeleteState state = new DeleteState();
            state.hasSystemDeletes = true;
            state.appDeleteIds = appDeleteIds;
            state.systemDeleteIds = systemDeleteIds;
            activity.setCallback(state);

            requestVideoSystemDelete(activity, systemDeleteList);
        }
    }


    /**
     * Returns the number of items removed: download records plus deleted local-only files.
     */
    public static int deleteMusicFiles(List<MusicFile> musicFileList) {
        if (musicFileList == null || musicFileList.isEmpty()) {
            return 0;
        }

        DownloadCache cache = DownloadCache.getInstance();
        List<String> audioIds = new ArrayList<>();
        List<DownloadFile> files = new ArrayList<>();
        DownloadCounters counters = new DownloadCounters();

        for (MediaItem tempFile : musicFileList) {
            // Exceptions for one item are swallowed, so the rest of the list is still processed.
            try {
                // The caller's object supplies only its id. The cached MusicFile provides the path
                // and the local flag.
                MusicFile musicFile = LocalMediaCache
                        .getInstance()
                        .getMusic(tempFile.getId());
                if (musicFile == null) {
                    // An item that is no longer cached still has its completed download record, if
                    // any, queued for removal.
                    DownloadFile file = cache.findCompleted(tempFile.getId());
                    if (file != null) {
                        files.add(file);
                    }
                    continue;
                }

                // A missing file counts as already deleted. A file that exists but cannot be
                // deleted skips the item, leaving its cache entry and download record in place.
                boolean deleted = true;
                File file = new File(musicFile.getFilePath());
                if (file.exists()) {
                    deleted = file.delete();
                }
                if (!deleted) {
                    continue;
                }
                audioIds.add(musicFile.getId());

                // Local-only files are also dropped from the media scanner. Downloaded files have
                // their completed download record queued instead.
                if (musicFile.isLocal()) {
                    counters.incrementPending();
                    MediaScanner.removeMusic(musicFile);
                } else {
                    counters.incrementCompleted();
                    DownloadFile downloadFile = cache.findCompleted(musicFile.getId());
                    if (downloadFile != null) {
                        files.add(downloadFile);
                    }
                }
            } catch (Exception e) {}
        }

        // Removals are batched after the loop, with one call each to the download cache and to
        // LocalMediaCache.
        cache.removeDownloads(files);
        LocalMediaCache.getInstance().removeMusic(audioIds);

        // Example: one local-only file deleted, one downloaded file with a record and one uncached
        // id with a record give files.size() of 2. counters.pending is read after the single
        // incrementPending call, so if it is 1, num is 3. A downloaded item with no record adds
        // nothing to num, even though its file and cache entry are gone.
        int num = files.size() + counters.pending;
        // Listeners are notified only when something was removed.
        if (num > 0) {
            CacheEvents.notifyMusicChanged();
        }
        return num;
    }


    public static int deleteVideoFiles(List<VideoFile> videoFileList) {
        // Same steps as deleteMusicFiles for videos, with the speed counter for local-only files
        // and the paused counter for downloaded ones. There is no early return, so an empty list
        // falls through the loop and returns 0.
        DownloadCache cache = DownloadCache.getInstance();
        List<String> videoIds = new ArrayList<>();
        List<DownloadFile> files = new ArrayList<>();
        DownloadCounters counters = new DownloadCounters();

        for (MediaItem tempFile : videoFileList) {
            try {
                VideoFile videoFile = LocalMediaCache
                        .getInstance()
                        .getVideo(tempFile.getId());
                if (videoFile == null) {
                    DownloadFile file = cache.findCompleted(tempFile.getId());
                    if (file != null) {
                        files.add(file);
                    }
                    continue;
                }

                boolean deleted = true;
                File file = new File(videoFile.getFilePath());
                if (file.exists()) {
                    deleted = file.delete();
                }
                if (!deleted) {
                    continue;
                }
                videoIds.add(videoFile.getId());

                if (videoFile.isLocal()) {
                    counters.incrementSpeed();
                    MediaScanner.removeVideo(videoFile);
                } else {
                    counters.incrementPaused();
                    DownloadFile downloadFile = cache.findCompleted(videoFile.getId());
                    if (downloadFile != null) {
                        files.add(downloadFile);
                    }
                }
            } catch (Exception e) {}
        }

        cache.removeDownloads(files);
        LocalMediaCache.getInstance().removeVideos(videoIds);

        // The count adds the queued download records to counters.speed, which is read after one
        // incrementSpeed call per deleted local-only video.
        int num = files.size() + counters.speed;
        if (num > 0) {
            CacheEvents.notifyVideoChanged();
        }
        return num;
    }


    public static boolean isMusicInMediaStore(MusicFile file) {
        // A null URI string is treated as empty and so never matches. Example: a URI made of the
        // external audio collection URI plus an item id matches the prefix. The method still
        // returns false unless StoragePaths.isScopedStorage() is true.
        String storePrefix = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString();
        String uriStr = (file.getUriStr() == null ? "" : file.getUriStr());
        boolean inStore = uriStr.startsWith(storePrefix);
        return StoragePaths.isScopedStorage() && inStore;
    }


    public static boolean isVideoInMediaStore(VideoFile file) {
        // Same test against the external video collection URI.
        String storePrefix =MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString();
        String uriStr = (file.getUriStr() == null ? "" : file.getUriStr());
        boolean inStore = uriStr.startsWith(storePrefix);
        return StoragePaths.isScopedStorage() && inStore;
    }


}

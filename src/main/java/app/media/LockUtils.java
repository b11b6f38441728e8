/*
 * Locks and unlocks media items by moving their file between a private and a public folder, then
 * updating the download and local media caches. moveFile does the disk work by copying into a
 * randomly named temporary file beside the destination and renaming it into place. updateLockInDb
 * then records the new state. toggleLock and toggleLockAll run these two steps, move first and
 * update second, on the RxJava io scheduler. They report back on the main thread, where they
 * dismiss the progress dialog, show a toast and post a LockStatus on the "lock_status_changed"
 * LiveEventBus channel. moveItemToFolder is a separate rename helper.
 */
package app.media;

import android.app.ProgressDialog;
import android.text.TextUtils;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.activity.BaseActivity;
import com.drasavik.vidtubeapp.model.DownloadFile;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.net.ResultException;
import com.drasavik.vidtubeapp.util.FileUtils;
import com.drasavik.vidtubeapp.util.StoragePaths;
import com.drasavik.vidtubeapp.util.ToastUtils;

import app.library.cache.DownloadCache;
import app.library.cache.LocalMediaCache;
import app.library.cache.MediaFileNotifier;
import event.LockStatus;
import stats.AppEvents;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LockUtils {
    /**
     * Only delegates to updateLockInDb, which does all the cache updates.
     */
    public static void updateLock(MediaItem item, boolean lock) {
        updateLockInDb(item, lock);
    }

    public static void updateLockInDb(MediaItem item, boolean lock) {
        // A positive add time marks an item that has a download record. The record is looked up
        // among completed downloads when locking and among locked files when unlocking; if none is
        // found, nothing changes.
        if (item.getAddTime() > 0) {
            DownloadFile downloadFile = null;
            if (lock) {
                downloadFile = DownloadCache.getInstance().findCompleted(item.getId());
            } else {
                downloadFile = DownloadCache.getInstance().getLockedFile(item.getId());
            }
            if (downloadFile != null) {
                // The lock time is the current clock on lock and 0 on unlock. The item is attached
                // to the record before both caches are updated.
                item.setLockTime(lock ? System.currentTimeMillis() : 0);
                downloadFile.setMediaItem(item);
                LocalMediaCache.getInstance().setMediaLocked(item, lock);

                DownloadCache.getInstance().setLocked(downloadFile, lock);
            }

        } else {
            // For items without a download record, locking marks the item non-local and drops its
            // uri, and unlocking marks it local again. The download cache is told through
            // setDownloadable.
            if (lock) {
                item.setLockTime(System.currentTimeMillis());
                item.setLocal(false);
                item.setUriStr(null);
            } else {
                item.setLockTime(0);
                item.setLocal(true);
            }
            LocalMediaCache.getInstance().setMediaLocked(item, lock);
            DownloadCache.getInstance().setDownloadable(item, lock);
        }
    }

    public static void moveFile(MediaItem item, boolean lock, boolean updateUrl) throws ResultException {
        // The destination keeps the source file name and only the folder changes. Example: locking
        // a MusicFile at /a/song.mp3 copies it to privateMusicDir plus a UUID, then renames that
        // to privateMusicDir + song.mp3. An item that is neither a MusicFile nor a VideoFile
        // leaves newFile null and ends in the "can not be" error below.
        File file = new File(item.getFilePath());
        String newFilePath = null;
        String name = file.getName();
        File newFile = null;
        if (lock) {
            if (item instanceof MusicFile) {
                newFile = new File(StoragePaths.privateMusicDir + UUID.randomUUID().toString());
                newFilePath = StoragePaths.privateMusicDir + name;
            } else if (item instanceof VideoFile) {
                newFile = new File(StoragePaths.privateVideoDir + UUID.randomUUID().toString());
                newFilePath = StoragePaths.privateVideoDir + name;
            }
        } else {
            if (item instanceof MusicFile) {
                newFile = new File(StoragePaths.publicMusicDir + UUID.randomUUID().toString());
                newFilePath = StoragePaths.publicMusicDir + name;
            } else if (item instanceof VideoFile) {
                newFile = new File(StoragePaths.publicVideoDir + UUID.randomUUID().toString());
                newFilePath = StoragePaths.publicVideoDir + name;
            }
        }

        if (newFile != null && !TextUtils.isEmpty(newFilePath)) {
            File file2 = new File(newFilePath);
            // When locking, an existing destination counts as already moved unless it is another
            // file: the source is still there with a different length. When unlocking it is an
            // error, so nothing is overwritten.
            if (file2.exists()) {
                if (lock) {
                    if (file.exists() && file.length() != file2.length()) {
                        throw new ResultException(123,
                                "Lock failed because destination file is already exist");
                    }
                    // With updateUrl set, the source is deleted and the item points at the
                    // existing destination, just as after a normal move.
                    if (updateUrl) {
                        file.delete();
                        item.setFilePath(newFilePath);
                    }
                    return;
                } else {
                    throw new ResultException(123,
                            "Unlock failed because destination file is already exist");
                }
            }

            // copy into a temporary file first, then rename it to the destination
            boolean moved = false;
            Exception innerException = null;
            FileOutputStream outputStream = null;
            try {
                // The temporary name is a fresh UUID in the destination folder, so a partly
                // written copy never sits at the final path.
                outputStream = new FileOutputStream(newFile);
                FileUtils.copyFile(file, outputStream);
                moved = true;
            } catch (Exception e) {
                moved = false;
                newFile.delete();
                innerException = new ResultException(123, "IO exception");
            } finally {
                // Closing is attempted whether or not the copy worked; an error while closing is
                // ignored and does not change the result.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {

                    }
                }
            }

            if (innerException != null) {
                throw (ResultException) innerException;
            }

            if (moved) {
                boolean success = newFile.renameTo(file2);
                if (success) {
                    // updateUrl turns the copy into a move: the source is deleted and the item
                    // points at the new path. Without it, the source stays and the item keeps its
                    // old path.
                    if (updateUrl) {
                        file.delete();
                        item.setFilePath(newFilePath);
                    }
                    // Only an unlock puts a file into a public folder, so only then is the new
                    // path announced through MediaFileNotifier.
                    if (!lock) {
                        MediaFileNotifier.notifyFileAdded(newFilePath);
                    }

                } else {
                    throw new ResultException(123, "IO Exception ");
                }
            }
        } else {
            // Reached when no destination could be built, as for an item that is neither music nor
            // video.
            throw new ResultException(123,
                    lock ? "It can not be locked" : "It can not be unlocked");
        }
    }

    public static void toggleLock(MediaItem item, ProgressDialog dialog) {
        if (item == null) {
            if (dialog != null) {
                dialog.dismiss();
            }
            return;
        }

        // The direction is fixed before the background work starts: a locked item is unlocked, and
        // an unlocked one is locked.
        boolean isLock = !item.isLocked();

        Observable.create(new ObservableOnSubscribe<LockStatus>() {
            @Override
            public void subscribe(ObservableEmitter<LockStatus> emitter) throws Exception {
                // An exception thrown here reaches onError on the main thread, so updateLock and
                // the event run only after the file move has succeeded.
                moveFile(item, isLock, true);

                updateLock(item, isLock);

                LockStatus status = new LockStatus();
                status.setLocked(isLock);
                status.setMediaItem(item);
                status.setMediaType(item.getMediaType());

                emitter.onNext(status);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LockStatus>() {
                    @Override
                    public void onNext(LockStatus lockStatus) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtils.showToastRes(isLock ?
                                R.string.toast_lock_success : R.string.toast_unlock_success);
                        LiveEventBus.get("lock_status_changed", LockStatus.class)
                                .post(lockStatus);
                        // Only a lock is logged as a private add, tagged music or video by item
                        // type.
                        if (isLock) {
                            AppEvents.logPrivateAdd(item instanceof  MusicFile ? "music" : "video");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        e.printStackTrace();
                        // A ResultException carries its own message; any other error gets the
                        // generic failure toast for the direction.
                        if (e instanceof ResultException) {
                            ToastUtils.showToast(((ResultException) e).getDesc());
                        } else
                            ToastUtils.showToastRes(isLock ? R.string.toast_lock_failed : R.string.toast_unlock_failed);

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                });
    }


    public static <T extends MediaItem> void toggleLockAll(List<T> list, ProgressDialog dialog) {
        if (list == null || list.isEmpty()) {
            if (dialog != null) {
                dialog.dismiss();
            }
            return;
        }

        // A single item goes through toggleLock, whose event also carries the MediaItem.
        if (list.size() == 1) {
            toggleLock(list.get(0), dialog);
            return;
        }

        MediaItem firstItem = list.get(0);
        // Every item gets the direction opposite to the first item's state, including items
        // already in that state.
        boolean lock = !firstItem.isLocked();
        // A one-element array lets the background code flag a failure that the main-thread
        // observer then reads.
        final boolean[] failed = {false};

        Observable.create(new ObservableOnSubscribe<LockStatus>() {
            @Override
            public void subscribe(ObservableEmitter<LockStatus> emitter) {
                boolean hasOneChanged = false;
                // The loop stops at the first failure. Items handled before it stay moved and
                // updated, and the error toast is shown right here.
                try {
                    for (T r : list) {
                        moveFile(r, lock, true);
                        updateLock(r, lock);
                        hasOneChanged = true;
                        if (lock) {
                            AppEvents.logPrivateAdd(r instanceof MusicFile ? "music" : "video");
                        }
                    }
                } catch (Exception e) {
                    failed[0] = true;
                    if (e instanceof ResultException) {
                        ToastUtils.showToast(((ResultException) e).getDesc());
                    } else {
                        ToastUtils.showToastRes(lock ? R.string.toast_lock_failed : R.string.toast_unlock_failed);
                    }
                }

                // An event is posted if at least one item changed, even after a later failure. It
                // carries only the direction and the first item's media type, not a MediaItem.
                // With no change, the stream just completes.
                if (hasOneChanged) {
                    LockStatus status = new LockStatus();
                    status.setLocked(lock);
                    status.setMediaType(firstItem.getMediaType());

                    emitter.onNext(status);
                } else {
                    emitter.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LockStatus>() {
                    @Override
                    public void onNext(LockStatus status) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // After a partial failure the error toast has already been shown, so the
                        // success toast is skipped.
                        if (!failed[0]) {
                            ToastUtils.showToastRes(lock ?
                                    R.string.toast_lock_success : R.string.toast_unlock_success);
                        }

                        LiveEventBus.get("lock_status_changed", LockStatus.class)
                                .post(status);
                    }

                    @Override
                    public void onComplete() {
                        // nothing was changed, only the dialog has to go
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        e.printStackTrace();
                        ToastUtils.showToastRes(lock ? R.string.toast_lock_failed : R.string.toast_unlock_failed);

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                });
    }

    public static void moveItemToFolder(BaseActivity activity, MediaItem item, String newVideoDir, String newTitle, String suffix) {
        // Example: dir /movies/, title clip and suffix .mp4 give /movies/clip.mp4. Nothing happens
        // if the item is null or already at that path.
        String newPath = newVideoDir + newTitle + suffix;
        if (item != null && !TextUtils.equals(item.getFilePath(), newPath)) {
            File srcFile = new File(item.getFilePath());
            File newFile = new File(newPath);
            // An existing target is never overwritten: a toast is shown and the rename is not
            // attempted.
            if (newFile.exists()) {
                ToastUtils.showToastRes(R.string.toast_file_already_exist);
                return;
            }

            MediaFileOps.rename(activity, item, srcFile, newFile, newTitle);
        }

    }
}

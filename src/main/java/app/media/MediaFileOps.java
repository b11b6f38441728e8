/*
 * Locks or deletes media items and renames them, asking the system for user consent first when an
 * item is backed by a MediaStore content URI under scoped storage. Before starting a consent
 * request, the caller's pending work is stored in a LockFileHolder on the BaseActivity. The
 * activity must pass its result back through onActivityResult, which reads and clears that holder,
 * then finishes through LockUtils.toggleLockAll or applyRename. Items that need no consent skip
 * the request and go straight to those finishing steps.
 */
package app.media;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.activity.BaseActivity;
import com.drasavik.vidtubeapp.model.DownloadFile;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.net.ResultException;
import com.drasavik.vidtubeapp.ui.lockfile.LockFileHolder;
import com.drasavik.vidtubeapp.util.StoragePaths;
import com.drasavik.vidtubeapp.util.ToastUtils;

import app.library.cache.DownloadCache;
import app.library.cache.LocalMediaCache;


import app.imageload.ImageLoader;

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

public class MediaFileOps {

    /**
     * The four request codes are distinct, so onActivityResult can tell a delete result from a
     * rename result. Music and video get separate codes, but onActivityResult handles each pair
     * the same way.
     */
    private static final int REQUEST_DELETE_MUSIC = 0x111;
    private static final int REQUEST_DELETE_VIDEO = 0X112;
    private static final int REQUEST_RENAME_MUSIC = 0x113;
    private static final int REQUEST_RENAME_VIDEO = 0x114;

    public static void deleteItem(BaseActivity mActivity, MediaItem mediaItem) {
        deleteItems(mActivity, Collections.singletonList(mediaItem));
    }

    /**
     * A null or empty list returns before any dialog is shown. The first item alone decides
     * whether consent is sought and which request code is used, so callers pass lists whose items
     * share lock state and type.
     */
    public static <T extends MediaItem> void deleteItems(BaseActivity mActivity, List<T> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        MediaItem firstItem = dataList.get(0);

        // only check for unlock media
        List<Uri> uriList = null;
        // URIs are gathered only for unlocked items, and only for those isMediaStoreUri accepts. A
        // locked first item leaves uriList null, which takes the direct branch below.
        if (!firstItem.isLocked()) {
            uriList = new ArrayList<>();
            for (T item : dataList) {
                if (isMediaStoreUri(item)) {
                    uriList.add(Uri.parse(item.getUriStr()));
                }
            }
        }

        // The dialog is created here and handed on to whichever path runs. It is dismissed later
        // by LockUtils, by the result handler, or by an error path.
        ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("processing...");
        progressDialog.show();


        // If the list is unlocked but no item has a MediaStore URI, the list is empty and the
        // items are processed directly with no system dialog.
        if (uriList != null && !uriList.isEmpty()) {
            int requestCode;
            if (firstItem instanceof MusicFile) {
                requestCode = REQUEST_DELETE_MUSIC;
            } else {
                requestCode = REQUEST_DELETE_VIDEO;
            }
            requestDelete(mActivity, dataList, uriList, requestCode, progressDialog);
        } else {
            // no system request needed, process the items directly
            LockUtils.toggleLockAll(dataList, progressDialog);
        }
    }

    /**
     * Runs in two stages. LockUtils.moveFile is called for every item on the io scheduler. Then,
     * on the main thread, the holder is stored and the system delete request is launched.
     */
    public static <T extends MediaItem> void requestDelete(BaseActivity mActivity, List<T> dataList, List<Uri> uriList, int requestCode, ProgressDialog progressDialog) {
        Observable.create(new ObservableOnSubscribe<List<T>>() {
            @Override
            public void subscribe(ObservableEmitter<List<T>> emitter) throws Exception {
                for (MediaItem item : dataList) {
                    LockUtils.moveFile(item, true, false);
                }
                // Only onNext is emitted here. An exception thrown while moving a file reaches
                // onError instead.
                emitter.onNext(dataList);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<T>>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(List<T> itemList) {
                        // When the activity is already destroyed, no request is launched and the
                        // holder is never set.
                        if (ImageLoader.isContextDestroyed(mActivity)) {
                            return;
                        }

                        LockFileHolder<T> lockFileHolder = new LockFileHolder<>();
                        lockFileHolder.setProgressDialog(progressDialog);
                        lockFileHolder.setMediaItemList(itemList);
                        try {
                            // The holder is stored before the intent starts, because
                            // onActivityResult returns early when no holder is present.
                            mActivity.setLockFileHolder(lockFileHolder);
                            PendingIntent pendingIntent = MediaStore.createDeleteRequest(mActivity.getContentResolver(), uriList);
                            mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                                    null, 0, 0, 0);
                        } catch (Exception e) {
                            // If launching fails, the holder is cleared so a later unrelated
                            // result cannot pick up this list.
                            mActivity.setLockFileHolder(null);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            ToastUtils.showToastRes(R.string.toast_lock_failed);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // A ResultException shows its own description. Any other failure shows the
                        // generic lock-failed message.
                        if (throwable instanceof ResultException) {
                            ResultException exception = (ResultException) throwable;
                            ToastUtils.showToast(exception.getDesc());
                        } else {
                            ToastUtils.showToastRes(R.string.toast_lock_failed);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * A result that arrives with no stored holder is ignored. For rename codes, RESULT_OK means
     * the user granted write access, even though the flag is named for deletion.
     */
    public static <T extends MediaItem> void onActivityResult(BaseActivity mActivity, int requestCode, int result, Intent data) {
        LockFileHolder<T> lockFileHolder = mActivity.getLockFileHolder();
        if (lockFileHolder == null) return;
        boolean operatorDelete = result == Activity.RESULT_OK;
        // list delete
        switch (requestCode) {
            case REQUEST_DELETE_MUSIC:
            case REQUEST_DELETE_VIDEO:
                // The holder is cleared before acting, so each consent result is consumed at most
                // once.
                mActivity.setLockFileHolder(null);
                ProgressDialog progressDialog = lockFileHolder.getProgressDialog();
                // On consent, the stored list is finished with the same dialog it was created
                // with. On cancel, the dialog is dismissed and a cancel message is shown.
                if (operatorDelete) {
                    LockUtils.toggleLockAll(lockFileHolder.getMediaItemList(), progressDialog);
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.showToastRes(R.string.toast_lock_failed_by_user_cancel);
                }
                break;

            case REQUEST_RENAME_MUSIC:
            case REQUEST_RENAME_VIDEO:
                mActivity.setLockFileHolder(null);
                if (operatorDelete) {
                    applyRename(lockFileHolder);
                } else {
                    ToastUtils.showToastRes(R.string.toast_rename_failed_by_user_cancel);
                }
                break;

            default:
                break;
        }
    }

    /**
     * All of the item's updates depend on File.renameTo succeeding. For example, with destFile
     * /x/b.mp4, the item's path becomes that absolute path and its title becomes the stored title.
     */
    public static <T extends MediaItem> void applyRename(LockFileHolder<T> lockFileHolder) {
        T mediaItem = lockFileHolder.getMediaItem();
        File originFile = lockFileHolder.getOriginFile();
        File destFile = lockFileHolder.getDestFile();
        String title = lockFileHolder.getTitle();
        boolean success = originFile.renameTo(destFile);
        if (success) {
            mediaItem.setTitle(title);
            mediaItem.setFilePath(destFile.getAbsolutePath());
            LocalMediaCache.getInstance().updateMedia(mediaItem);
            // A completed download with the same id is pointed at the updated item, so the
            // download list and the media cache agree.
            DownloadFile downloadFile = DownloadCache.getInstance().findCompleted(mediaItem.getId());
            if (downloadFile != null) {
                downloadFile.setMediaItem(mediaItem);
                DownloadCache.getInstance().updateFile(downloadFile);
            }
            ToastUtils.showToastRes(R.string.toast_rename_success);
            // Listeners subscribed to "media_rename_success" receive the renamed item after both
            // caches are updated.
            LiveEventBus.get("media_rename_success", MediaItem.class).post(mediaItem);
        } else {
            ToastUtils.showToastRes(R.string.toast_rename_failed);
        }
    }

    /**
     * The holder is built first because both branches need it: the consent path stores it on the
     * activity, and the direct path passes it to applyRename.
     */
    public static void rename(BaseActivity mActivity, MediaItem mediaItem, File originFile, File destFile, String resultTitle) {
        LockFileHolder<MediaItem> lockFileHolder = new LockFileHolder<>();
        lockFileHolder.setMediaItem(mediaItem);
        lockFileHolder.setOriginFile(originFile);
        lockFileHolder.setDestFile(destFile);
        lockFileHolder.setTitle(resultTitle);

        if (isMediaStoreUri(mediaItem)) {
            // When the activity is destroyed, the method returns without renaming and without
            // showing a message.
            if (ImageLoader.isContextDestroyed(mActivity)) {
                return;
            }

            try {
                mActivity.setLockFileHolder(lockFileHolder);
                int requestCode;
                if (mediaItem instanceof MusicFile) {
                    requestCode = REQUEST_RENAME_MUSIC;
                } else {
                    requestCode = REQUEST_RENAME_VIDEO;
                }
                // Write access is requested for the single URI of this item. The actual rename
                // happens in applyRename once RESULT_OK comes back.
                List<Uri> uriList = Collections.singletonList(Uri.parse(mediaItem.getUriStr()));
                PendingIntent pendingIntent = MediaStore.createWriteRequest(mActivity.getContentResolver(), uriList);
                mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                        null, 0, 0, 0);
            } catch (Exception e) {
                // If launching fails, the stored holder is dropped and the rename-failed message
                // is shown.
                mActivity.setLockFileHolder(null);
                ToastUtils.showToastRes(R.string.toast_rename_failed);
            }

        } else {
            applyRename(lockFileHolder);
        }
    }

    /**
     * Returns false when scoped storage is off or the item has no URI string.
     */
    public static boolean isMediaStoreUri(MediaItem mediaItem) {
        boolean scopedStorage = StoragePaths.isScopedStorage();
        String uriStr = mediaItem.getUriStr();
        if (!scopedStorage || TextUtils.isEmpty(uriStr)) return false;

        String storePrefix = null;
        // check for uri
        if (mediaItem instanceof MusicFile) {
            storePrefix = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString();
        } else if (mediaItem instanceof VideoFile) {
            storePrefix = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString();
        }

        // Only MusicFile and VideoFile have a collection prefix, so any other MediaItem type
        // returns false here.
        if (TextUtils.isEmpty(storePrefix)) return false;

        // This is a plain prefix check on the URI string. For example, a VideoFile whose URI
        // starts with the video collection URI returns true, while a MusicFile with that same URI
        // returns false, because it is checked against the audio collection.
        return uriStr.startsWith(storePrefix);
    }
}

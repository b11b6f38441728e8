/*
 * Test screen whose click handler runs fixed scenarios against the download and playback layers:
 * starting or resuming a download for testId, playing one video stream through PlaylistManager,
 * playing a two-track music list through PlaybackManager, and opening the download speed dialog
 * for testId. The download and speed cases share the same ID, so the dialog works on the task the
 * download case created.
 */
package com.download.sample.test;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.activity.BaseActivity;
import com.drasavik.vidtubeapp.model.DownloadFile;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.ui.dialog.DownloadSpeedDialog;

import app.download2.DownloadController;

import app.library.cache.DownloadCache;

import app.player.PlaybackManager;

import app.playlist.PlaylistManager;

import convert.MediaConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TestMachineActivity extends BaseActivity {

    /**
     * Used as the download ID, the video item ID and the speed dialog argument, tying the
     * download, play and accelerate cases to one entry.
     */
    public static String testId = "3ea0d0fb-9e34-42a9-9d5b-150c348eb2e4";

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_test_machine;
    }

    @Override
    public void initViews() {

    }

    /**
     * Dispatches on the clicked view's ID across the four test buttons; any other ID falls through
     * to default and does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.test_download:
                // An in-progress cache entry for testId is resumed instead of building a new item;
                // only when none exists is a fresh video item created and handed to
                // createDownload.
                DownloadFile df = DownloadCache.getInstance().getDownloading(testId);
                if (df != null) {
                    DownloadController.getInstance().resumeDownload(df);
                } else {
                    MediaItem item = new VideoFile(testId);
                    item.setDownloadUrl("https://testsource.example/test_group10/M00/12/18/cc7810ca933b4a9289e11f410dba99a0.mp4");
                    item.setTitle("title_video");
                    item.setFormat("mp4");
                    DownloadController.getInstance().createDownload(item);

                }
                break;
            case R.id.test_video_play:
                VideoFile df2 = new VideoFile(testId);
                df2.setDownloadUrl("http://hls.stream.example/livestream/tengxuntiyu4/playlist.m3u8?k=STREAM_KEY_PLACEHOLDER&a=203.0.113.22&u=111&t=1693286121");
                df2.setTitle("title_video");
                df2.setFormat("mp4");
                // Plays a one-element list starting at index 0, passing null as the last argument.
                PlaylistManager.getInstance().play(this, Collections.singletonList(df2), 0, null);
                break;
            case R.id.test_music_play:
                List<MediaItem> itemList = new ArrayList<>();
                MusicFile mf = new MusicFile("musicID_12345");
                mf.setDownloadUrl("https://source.example/group10/M00/06/16/f695de93dcf0471aa446883406c63dfd.mp3");
                mf.setTitle("title_music_1");
                mf.setFormat("mp3");
                itemList.add(mf);
                MusicFile mf2 = new MusicFile("musicID_67890");
                mf2.setDownloadUrl("https://source.example/group10/M00/06/23/ff66023f499946cd8f2ccb571467c6af.mp3");
                mf2.setTitle("Changed Music Title_2");
                mf2.setFormat("mp3");
                itemList.add(mf2);
                // The music items are converted to player items first, playback starts at the
                // first track, and web_download is passed as the last argument.
                PlaybackManager.getInstance().playList(this, MediaConverter.toPlayItems(itemList), 0, "web_download");
                break;
            case R.id.test_accelerate:
                // 加速演示

                DownloadSpeedDialog dialog = DownloadSpeedDialog.newInstance(testId);
                // Shown from this activity for the same testId used by the download case.
                dialog.show(this);
                break;
            default:
                break;
        }
    }
}

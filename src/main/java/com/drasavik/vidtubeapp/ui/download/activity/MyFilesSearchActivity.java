/*
 * Runs a title search over the locally cached, sorted video and music lists when the search bar
 * reports a search or its right button is pressed. The matches are kept in two public lists and
 * flattened into one row list for the adapter. A tap hands the whole group list and the row's
 * index to the video or music player, so playback can move on through the other matches.
 */
package com.drasavik.vidtubeapp.ui.download.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.activity.BaseActivity;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.ui.download.adapter.FileSearchAdapter;
import com.drasavik.vidtubeapp.ui.widget.SearchTitleBar;
import com.drasavik.vidtubeapp.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

import app.library.cache.LocalMediaCache;
import app.player.PlaybackManager;
import app.playlist.PlaylistManager;

/**
 * Searches the local videos and music by title. Matches are listed under a Video and a Music
 * title row; a tap plays the match within its own group.
 */
public class MyFilesSearchActivity extends BaseActivity implements SearchTitleBar.OnSearchBarListener {

    RecyclerView rcvSearchResult;
    TextView tvNoData;

    /**
     * The two result lists are kept apart from the adapter rows because playItem needs each group
     * alone, with no title rows, as its play queue.
     */
    public FileSearchAdapter adapter;
    public final List<VideoFile> videoResults = new ArrayList<>();
    public final List<MusicFile> musicResults = new ArrayList<>();

    @Override
    public int getLayoutResId() {
        return R.layout.activity_my_files_search;
    }

    @Override
    public void initViews() {
        // Found here: this class has no generated ButterKnife binding.
        rcvSearchResult = findViewById(R.id.rcv_search_result);
        tvNoData = findViewById(R.id.tv_no_data);
        // The activity itself receives the bar's back, button and search events.
        searchTitleBar.setOnBtnClickListener(this);
        searchTitleBar.setEditHintText(R.string.my_files_search_hint);
        searchTitleBar.setRightBtnFirstText(R.string.search);
        adapter = new FileSearchAdapter(new ArrayList<>());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                // Title rows reach playItem too; their media type matches neither branch there, so
                // tapping a title does nothing.
                playItem(adapter.getItem(position));
            }
        });
        rcvSearchResult.setLayoutManager(new LinearLayoutManager(this));
        rcvSearchResult.setAdapter(adapter);
    }

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onRightBtnClick(int index) {
        onSearch();
    }

    @Override
    public void onSearch() {
        // The keyboard is hidden first so the result list is not covered.
        KeyboardUtils.hideKeyboard(searchTitleBar.getEdtSearch());
        String keyword = searchTitleBar.getEditInputText();
        // Both lists are cleared first, so a new search replaces the last results instead of
        // adding to them.
        videoResults.clear();
        videoResults.addAll(findMatches(LocalMediaCache.getInstance().getSortedVideos(1), keyword));
        musicResults.clear();
        musicResults.addAll(findMatches(LocalMediaCache.getInstance().getSortedMusic(1), keyword));
        // A file made without an id has media type -1, which the adapter shows as a title row.
        List<MediaItem> rows = new ArrayList<>();
        // A group with no match gets no title row; for example, 3 video matches and 0 music give 4
        // rows: one title row, then the three videos.
        if (!videoResults.isEmpty()) {
            rows.add(new VideoFile());
            rows.addAll(videoResults);
        }
        if (!musicResults.isEmpty()) {
            rows.add(new MusicFile());
            rows.addAll(musicResults);
        }
        adapter.setList(rows);
        // The empty text shows only when neither group matched.
        tvNoData.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The input order is kept, so matches stay in the cache's sort order; the match rule itself is
     * each item's isMatchSearchByKey.
     */
    public static <T extends MediaItem> List<T> findMatches(List<T> files, String keyword) {
        List<T> matches = new ArrayList<>();
        for (T file : files) {
            if (file.isMatchSearchByKey(keyword)) {
                matches.add(file);
            }
        }
        return matches;
    }

    public final void playItem(MediaItem item) {
        // Type 2 goes to the video playlist and type 1 to the music player. indexOf finds the item
        // by equals in its own group, so the index points into the same list that is passed as the
        // queue.
        if (item.getMediaType() == 2) {
            PlaylistManager.getInstance().playAt(this, videoResults, videoResults.indexOf(item), "my_files_search", false);
        } else if (item.getMediaType() == 1) {
            PlaybackManager.getInstance().playList(this, musicResults, musicResults.indexOf(item), "my_files_search");
        }
    }
}

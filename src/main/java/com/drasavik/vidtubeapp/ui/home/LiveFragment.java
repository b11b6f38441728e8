/*
 * Lists live entries that a LiveExtractor reads from a fixed page. Loading runs on the extractor
 * manager's executor and replaces liveList, then posts refreshView to the UI thread to stop the
 * refresh spinner and hand the list to the adapter. Pulling to refresh repeats the same load. The
 * tap counter on the title opens a test screen.
 */
package com.drasavik.vidtubeapp.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import app.extractor.ExtractorManager;

import com.bp.extractor.bean.LiveBean;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.fragment.BaseFragment;
import com.download.sample.test.TestMachineActivity;
import com.drasavik.vidtubeapp.ui.home.adapter.LiveAdapter;
import com.drasavik.vidtubeapp.ui.widget.AutoSwipeRefreshLayout;

import app.live.LiveExtractor;

import java.util.ArrayList;
import java.util.List;

import stats.AppEvents;

public class LiveFragment extends BaseFragment {

    @BindView(R.id.listView)
    RecyclerView listView;
    @BindView(R.id.lay_refresh)
    AutoSwipeRefreshLayout layFresh;

    public LiveExtractor liveExtractor;
    /**
     * Starts empty so the adapter has a list before the first load finishes.
     */
    public List<LiveBean> liveList = new ArrayList<>();
    public LiveAdapter liveAdapter;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_live;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        liveExtractor = new LiveExtractor("http://www.wuchajian.tv/index_en.html", null);
        liveAdapter = new LiveAdapter(liveList);
        // The adapter shares this fragment's extractor.
        liveAdapter.liveExtractor = liveExtractor;
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(liveAdapter);
        loadData();
        layFresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    public final void loadData() {
        // getLiveList runs on the executor rather than the UI thread.
        ExtractorManager.getInstance().getExecutor().execute(this::fetchLiveList);
    }

    public final void fetchLiveList() {
        // Runs on the executor thread and replaces the shared field.
        liveList = liveExtractor.getLiveList(true);
        // When the result is null nothing is posted, so the adapter keeps its previous items.
        if (liveList != null)
            listView.post(() -> refreshView());
    }

    public final void refreshView() {
        layFresh.setRefreshing(false);
        liveAdapter.setList(liveList);
    }

    /**
     * Taps counted since the first tap of the current run.
     */
    public int clickCount;
    /**
     * Time of the first tap in the current run, or 0 after a reset.
     */
    public long lastClickTime;

    // Three taps on the title within one second open the test screen
    @OnClick(R.id.tittle)
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tittle) {
            // If the first tap is at t and the third at t+800, the screen opens and the count
            // resets. A tap at t+1000 or later clears the count, and that tap does not start a new
            // run.
            clickCount++;
            if (clickCount == 1) {
                lastClickTime = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - lastClickTime < 1000 && clickCount == 3) {
                clickCount = 0;
                startActivity(new Intent(getActivity(), TestMachineActivity.class));
            } else if (System.currentTimeMillis() - lastClickTime >= 1000) {
                lastClickTime = 0;
                clickCount = 0;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEvents.logPageVisit("live");
        if (layFresh != null) {
            layFresh.playRefreshAnimation();
        }
    }
}

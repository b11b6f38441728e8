/*
 * Shows the open windows from MainApplication.multiWindowList as a two-column grid, with the
 * current one framed. It is started for result by WebViewMainFragment and answers with result code
 * 10 to add a window, 11 with "intent_switch_position" to switch, or 12 to close all. Closing a
 * single window does not end the screen: the index is posted on "web_window_removed" for the
 * fragment to act on, and the adapter updates its highlight and removes the cell locally.
 */
package com.drasavik.vidtubeapp.ui.mulitwindow;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.drasavik.vidtubeapp.MainApplication;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.activity.BaseActivity;
import com.drasavik.vidtubeapp.ui.home.GridSpacingItemDecoration;
import com.drasavik.vidtubeapp.util.ActivityNavigator;
import com.drasavik.vidtubeapp.util.ToastUtils;

import stats.AppEvents;

public class MultiWindowActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Kept as a field so the click listeners created in onCreate can reach it.
     */
    public MultiWindowAdapter adapter;

    /**
     * Starts the activity with request code 0; isUpToMaxWindow makes it show the limit toast on
     * opening.
     */
    public static void launchMultiWindow(Fragment fragment, boolean isUpToMaxWindow, int currentPosition) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpToMaxWindow", isUpToMaxWindow);
        bundle.putInt("currentPosition", currentPosition);
        ActivityNavigator.startActivityForResult(fragment, MultiWindowActivity.class, bundle, 0);
    }


    @Override
    public int getLayoutResId() {
        return R.layout.activity_multiactivity_layout;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAddWindow) {
            // Uses the same limit of 10 as the fragment; the screen stays open and only shows a
            // toast.
            if (MainApplication.multiWindowList.size() >= 10) {
                ToastUtils.showToastRes(R.string.max_window_hint);
                return;
            }
            // Result 10: add a new window.
            setResult(10, getIntent());
            finish();
        } else if (v.getId() == R.id.return_btn) {
            finish();
        } else if (v.getId() == R.id.close_all) {
            // Result 12: close all windows.
            setResult(12);
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Intent intent = getIntent();
        int currentPosition = intent.getIntExtra("currentPosition", 0);
        boolean isUpToMaxWindow = intent.getBooleanExtra("isUpToMaxWindow", false);


        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        TextView windowsNum = findViewById(R.id.windows_num);
        TextView closeAll = findViewById(R.id.close_all);
        ImageView btnAddWindow = findViewById(R.id.btnAddWindow);
        TextView returnBtn = findViewById(R.id.return_btn);


        // Set once; the count is not refreshed when windows are closed here.
        windowsNum.setText(String.valueOf(MainApplication.multiWindowList.size()));
        btnAddWindow.setOnClickListener(this);
        returnBtn.setOnClickListener(this);
        closeAll.setOnClickListener(this);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int referWidth = 328;
        // Converts a 328 dp reference width to pixels; the leftover screen width divided by 6
        // gives the gap. E.g. density 3 and width 1080 give 984 px and a gap of (1080 - 984) / 6 =
        // 16 px.
        int outerSpace = Math.round(dm.density * referWidth);
        int space = (int) ((dm.widthPixels - outerSpace) / 6);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(space));

        adapter = new MultiWindowAdapter(currentPosition);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                // The launch intent is reused as the result data, and the tapped grid position is
                // sent as the window index.
                Intent intent1 = getIntent();
                intent1.putExtra("intent_switch_position", i);
                // Result 11: switch to the chosen window.
                setResult(11, intent1);
                MultiWindowActivity.this.finish();
            }
        });

        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int i) {
                if (view.getId() == R.id.btn_close_mulit) {
                    // Posted before the local update so the fragment removes the window from the
                    // shared list and storage.
                    LiveEventBus.get("web_window_removed", Integer.class).post(i);
                    int oldPosition = adapter.getCurrentPosition();
                    // With only one window left there is nothing to rearrange; the screen just
                    // finishes, and the fragment handles the empty list.
                    if (adapter.getItemCount() == 1) {
                        MultiWindowActivity.this.finish();
                        return;
                    } else {
                        // Matches the fragment's index shift, e.g. current 3 and close 1: the
                        // frame on cell 3 is hidden, cell 2 is framed, and the stored index
                        // becomes 2.
                        if (oldPosition >= i) {
                            adapter.setCurrentPosition(Math.max(oldPosition - 1, 0));
                            View view1 = adapter.getViewByPosition(oldPosition, R.id.iv_round_frame);
                            if (view1 != null) view1.setVisibility(View.GONE);
                            View view2 = adapter.getViewByPosition(oldPosition - 1, R.id.iv_round_frame);
                            if (view2 != null) view2.setVisibility(View.VISIBLE);
                        }
                    }

                    // Runs after the frame update so getViewByPosition still looks up the old
                    // positions.
                    adapter.removeAt(i);
                }
            }
        });


        recyclerView.setAdapter(adapter);
        adapter.setList(MainApplication.multiWindowList);

        // Shown when the fragment opened this screen because the window limit was reached.
        if (isUpToMaxWindow) {
            ToastUtils.showToastRes(R.string.max_window_hint);
        }

    }

    @Override
    public void initViews() {

    }

    @Override
    public void onResume() {
        super.onResume();
        AppEvents.logPageVisit("windows");
    }
}

/*
 * Screen for choosing downloaded music or videos to lock. start puts the media type in the
 * "mediaType" extra. onCreate reads it, places a music or video fragment built with argument 2
 * into fl_container, and keeps it in currentFragment2. Selection and item-count callbacks from the
 * base activity keep the tv_do_lock button's text and visibility up to date. Tapping that button
 * hands the work to the placed fragment through onDataLoaded.
 */
package com.drasavik.vidtubeapp.ui.lockfile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.ui.download.DownloadBaseFragment;
import com.drasavik.vidtubeapp.ui.download.MyMusicFragment;
import com.drasavik.vidtubeapp.ui.download.MyVideoFragment;
import com.drasavik.vidtubeapp.ui.filetransfer.FileOperationBaseActivity;
import com.drasavik.vidtubeapp.ui.widget.TitleBar;
import com.drasavik.vidtubeapp.util.ActivityNavigator;

public class LockMediaActivity extends FileOperationBaseActivity {
    @BindView(R.id.tv_do_lock)
    TextView tvDoLock;

    /**
     * Assigned only for types 1 and 2. For any other extra, including the default -1, no fragment
     * is placed.
     */
    public DownloadBaseFragment currentFragment2;

    /**
     * Time of the last accepted tap in milliseconds. It is zero before the first tap, so the
     * difference is large and the first tap always passes.
     */
    public long lastClickTime;

    /**
     * Pass 1 for music or 2 for video; onCreate switches on these same values.
     */
    public static void start(Context context, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("mediaType", type);
        ActivityNavigator.startActivity(context, LockMediaActivity.class, bundle);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_lock_media;
    }

    @Override
    public void onSelectionChanged(boolean isAllSelected, int count) {
        super.onSelectionChanged(isAllSelected, count);
        // Exactly one selection gets its own singular text. Any other count, zero included, is
        // formatted into the plural text.
        if (count == 1) {
            tvDoLock.setText(R.string.my_files_lock_tip_1);
        } else {
            String str = AppThread.getMainContext().getString(R.string.my_files_lock_tip, count);
            tvDoLock.setText(str);
        }
    }

    @Override
    public void onItemCountChanged(int itemCount, int fileCount) {
        super.onItemCountChanged(itemCount, fileCount);
        // The button is hidden when the list has no items. Otherwise its text shows fileCount, not
        // itemCount.
        if (itemCount <= 0) {
            tvDoLock.setVisibility(View.GONE);
        } else {
            tvDoLock.setVisibility(View.VISIBLE);
            String str = AppThread.getMainContext().getString(R.string.my_files_lock_tip, fileCount);
            tvDoLock.setText(str);
        }
    }

    @Override
    public void initViews() {
        titleBar.setLeftBtnDrawable(R.drawable.icon_back_white);
        titleBar.setOnBtnClickListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onLeftBtnClick() {
                finish();
            }

            @Override
            public void onRightBtnClick(int index) {

            }
        });
    }

    @OnClick(R.id.tv_do_lock)
    public void onClick(View view) {
        // Ignore repeated clicks within one second
        long time = System.currentTimeMillis() - lastClickTime;
        // A zero or negative difference, from the same millisecond or a clock set back, is not
        // counted as a repeat, so the tap goes through.
        if (time > 0 && time < 1000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // Delegates the work to whichever fragment onCreate placed.
        currentFragment2.onDataLoaded();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("mediaType", -1);
        // The same 1 and 2 values that start writes; the title and fragment type follow from them.
        switch (type) {
            case 1:
                titleBar.setTvLeftTitle(R.string.title_music);
                currentFragment2 = new MyMusicFragment(2);
                replaceFragment(R.id.fl_container, currentFragment2, null);
                break;
            case 2:
                titleBar.setTvLeftTitle(R.string.title_video);
                currentFragment2 = new MyVideoFragment(2);
                replaceFragment(R.id.fl_container, currentFragment2, null);
                break;
        }
    }
}

package com.drasavik.vidtubeapp.ui.download.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.activity.BaseFragmentActivity;
import com.drasavik.vidtubeapp.ui.home.MyFilesFragment;

/**
 * Hosts MyFilesFragment as a screen of its own, opened from the home page and the browser. The
 * fragment shows a back button in this host and finishes it from there.
 */
public class MyDownloadActivity extends BaseFragmentActivity {

    public MyFilesFragment myFilesFragment;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_my_download;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onBackPressed() {
        // Back first leaves the fragment's delete mode.
        if (myFilesFragment != null && myFilesFragment.isFullScreen()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myFilesFragment = new MyFilesFragment();
        replaceFragment(R.id.fl_container, myFilesFragment, null);
    }
}

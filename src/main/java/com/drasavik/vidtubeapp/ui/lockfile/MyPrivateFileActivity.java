/*
 * Hosts MyPrivateFileFragment in fl_container and ignores the back button while that fragment
 * reports full-screen mode.
 */
package com.drasavik.vidtubeapp.ui.lockfile;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.activity.BaseFragmentActivity;

public class MyPrivateFileActivity extends BaseFragmentActivity {
    @Override
    public int getLayoutResId() {
        return R.layout.avtivity_my_private_file;
    }

    @Override
    public void initViews() {

    }

    public MyPrivateFileFragment currentFragment3;

    @Override
    public void onBackPressed() {
        // While full screen, the back press is consumed with no action. Otherwise normal back
        // handling runs.
        if (currentFragment3 != null && currentFragment3.isFullScreen()) {
            return;
        }
        super.onBackPressed();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment replaces the container's contents on every onCreate, including after the
        // activity is recreated.
        currentFragment3 = new MyPrivateFileFragment();
        replaceFragment(R.id.fl_container, currentFragment3, null);
    }
}

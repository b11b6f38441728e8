/*
 * Hosts a single WebViewMainFragment in fl_container, built from the launching intent's "url"
 * extra. The fragment is kept in a field so back presses can first ask whether it is in full
 * screen.
 */
package com.drasavik.vidtubeapp.ui.mainweb;

import android.os.Bundle;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.activity.BaseFragmentActivity;

@Deprecated
public class WebViewMainActivity extends BaseFragmentActivity {

    public WebViewMainFragment fragment;

    @Override
    public void onBackPressed() {
        // When the fragment reports full screen, the press is swallowed and the activity stays.
        // Otherwise normal back handling runs.
        if (fragment != null && fragment.isFullScreen()) {
            // the fragment consumed the back press
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null when the intent has no "url" extra, and that null is passed
        // on to newInstance.
        fragment = WebViewMainFragment.newInstance(this.getIntent().getStringExtra("url"), null, null);
        switchFragment(R.id.fl_container, fragment);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_web_view_main;
    }

    @Override
    public void initViews() {
    }
}

/*
 * Shows the live screen as a LiveFragment placed in fl_container, under a title bar whose back
 * button finishes the activity. The title bar comes from the base activity and is set up in
 * initViews.
 */
package com.drasavik.vidtubeapp.ui.home;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.activity.BaseFragmentActivity;
import com.drasavik.vidtubeapp.ui.widget.TitleBar;

public class LiveHomeActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new LiveFragment replaces the container's contents on every onCreate call.
        replaceFragment(R.id.fl_container, new LiveFragment(), null);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_live_home;
    }

    @Override
    public void initViews() {
        titleBar.setTvLeftTitle(R.string.live);
        titleBar.setLeftBtnDrawable(R.drawable.icon_back_white);
        titleBar.setOnBtnClickListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onLeftBtnClick() {
                LiveHomeActivity.this.finish();
            }

            @Override
            public void onRightBtnClick(int which) {

            }
        });
    }
}

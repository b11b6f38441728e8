/*
 * Lets the user pick videos or music to send, shown as two pages in a ViewPager2 with a
 * MagicIndicator tab strip above them. onCreate reads the "isSender" extra and turns it into a
 * selection type for both page fragments. It then wires the pager adapter, the tab titles and a
 * page callback that keeps tabs and pages in step in both directions. Selection counts come back
 * through onItemCountChanged and onSelectionChanged and drive the confirm label. Tapping that
 * label hands off to the visible page's fragment and closes the screen. launch is the entry point
 * that supplies the extra.
 */
package com.drasavik.vidtubeapp.ui.filetransfer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.OnClick;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.fragment.BaseViewPager2Adapter;
import com.drasavik.vidtubeapp.ui.download.DownloadBaseFragment;
import com.drasavik.vidtubeapp.ui.download.MyMusicFragment;
import com.drasavik.vidtubeapp.ui.download.MyVideoFragment;
import com.drasavik.vidtubeapp.ui.widget.TitleBar;
import com.drasavik.vidtubeapp.util.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import stats.AppEvents;

/**
 * 发送文件时，选择要发送的文件
 */
public class TransferSelectFileActivity extends FileOperationBaseActivity {

    /**
     * Views and colors assigned by TransferSelectFileActivity_ViewBinding; unbind sets the three
     * view fields back to null.
     */
    @BindView(R.id.tv_select_files)
    TextView tvSelectFiles;
    @BindView(R.id.mid_transfer)
    MagicIndicator midTransfer;
    @BindView(R.id.vp_medias)
    ViewPager2 vpMedias;
    @BindColor(R.color.color_999999)
    int color_999999;
    @BindColor(R.color.color_90_black)
    int color_90_black;

    /**
     * Holds the fragments in page order, index 0 video and index 1 music, which must match the
     * title order in initIndicator.
     */
    public BaseViewPager2Adapter<DownloadBaseFragment> pagerAdapter;
    /**
     * Time in ms of the last accepted tap on the confirm label; it starts at 0, so the first tap
     * always passes the one-second check.
     */
    public long lastClickTime;
    /**
     * Kept in a field so onDestroy can unregister the same instance that initPageChangeListener
     * registered.
     */
    public ViewPager2.OnPageChangeCallback pageChangeCallback;

    @Override
    public void initViews() {
        // The left button closes the screen; the right button has no action here.
        titleBar.setTvLeftTitle(R.string.transfer_send_files);
        titleBar.setLeftBtnDrawable(R.drawable.icon_back_white);
        titleBar.setOnBtnClickListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onLeftBtnClick() {
                finish();
            }

            @Override
            public void onRightBtnClick(int type) {

            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_transfer_select_file;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // vpMedias and the color fields must already be bound by this point, or setAdapter and the
        // title colors fail.
        List<DownloadBaseFragment> fragments = new ArrayList<>(2);
        // A missing extra counts as sender mode and gives selectFileType 4; only an explicit false
        // gives 5.
        boolean isSender = getIntent().getBooleanExtra("isSender", true);
        int selectFileType = isSender ? 4 : 5;
        fragments.add(new MyVideoFragment(selectFileType));
        fragments.add(new MyMusicFragment(selectFileType));

        pagerAdapter = new BaseViewPager2Adapter<>(this, fragments);
        vpMedias.setAdapter(pagerAdapter);

        initIndicator();
        initPageChangeListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover a callback that was never registered; clearing the field makes a
        // second pass do nothing.
        if (vpMedias != null && pageChangeCallback != null) {
            vpMedias.unregisterOnPageChangeCallback(pageChangeCallback);
            pageChangeCallback =null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so coming back from another screen counts as another visit.
        AppEvents.logPageVisit("transfer_files");
    }

    @OnClick({R.id.tv_select_files})
    public void onClick(View view) {
        // Ignores taps less than 1000 ms after the last accepted one: last at 5000 and a tap at
        // 5600 gives 600 and returns, while a tap at 6200 gives 1200 and proceeds. A zero or
        // negative gap is not treated as a repeat.
        long currentClickTime = System.currentTimeMillis();
        long clickDuration = currentClickTime - lastClickTime;
        if (clickDuration > 0 && clickDuration < 1000) {
            return;
        }
        // Updated only for accepted taps, so ignored taps do not extend the one-second window.
        lastClickTime = System.currentTimeMillis();

        // Uses the page currently shown, so the result depends on which tab is selected when the
        // label is tapped.
        int currentItem = vpMedias.getCurrentItem();
        DownloadBaseFragment downloadFragment = pagerAdapter.getFragment(currentItem);
        downloadFragment.onTabSelected();
        finish();
    }

    @Override
    public void onItemCountChanged(int totalSize, int selectionSize) {
        super.onItemCountChanged(totalSize, selectionSize);
        // With no items the label is hidden; otherwise it shows selectionSize, e.g. totalSize 8
        // with 3 selected fills the n-files text with 3.
        if (totalSize <= 0) {
            tvSelectFiles.setVisibility(View.GONE);
        } else {
            tvSelectFiles.setVisibility(View.VISIBLE);
            tvSelectFiles.setText(AppThread.getMainContext()
                    .getString(R.string.transfer_select_n_files, selectionSize));
        }
    }

    @Override
    public void onSelectionChanged(boolean isSelectAll, int totalSize) {
        super.onSelectionChanged(isSelectAll, totalSize);
        // Only a count of exactly 1 uses the singular string; 0 and 2 or more use the n-files
        // format with the count.
        if (totalSize == 1) {
            tvSelectFiles.setText(R.string.transfer_select_1_files);
        } else {
            tvSelectFiles.setText(AppThread.getMainContext()
                    .getString(R.string.transfer_select_n_files, totalSize));
        }
    }

    private void initIndicator() {
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            // Title index i must match fragment index i, because a title tap calls setCurrentItem
            // with that same index.
            private final int[] titles = new int[]{R.string.title_video, R.string.title_music};

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                // Sizes are given in dp and converted to pixels for the current screen: radius 5,
                // width 14, height 4.
                indicator.setRoundRadius(UIUtil.dip2px(context, 5.0));
                indicator.setLineWidth(UIUtil.dip2px(context, 14.0));
                indicator.setLineHeight(UIUtil.dip2px(context, 4.0));
                indicator.setLineBackgroundResource(R.drawable.icon_indicator_line);
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setText(titles[index]);
                titleView.setTextSize(14);
                titleView.setNormalColor(color_999999);
                titleView.setSelectedColor(color_90_black);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index comes from the getTitleView parameter, so each title opens its own
                        // page; the page callback then moves the indicator.
                        vpMedias.setCurrentItem(index);
                    }
                });
                return titleView;
            }
        });
        midTransfer.setNavigator(navigator);
    }

    private void initPageChangeListener() {
        // Forwards each pager event to midTransfer so the tab highlight follows both swipes and
        // title taps; the null checks skip forwarding once the view has been cleared.
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (midTransfer != null) {
                    midTransfer.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                if (midTransfer != null) {
                    midTransfer.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (midTransfer != null) {
                    midTransfer.onPageSelected(position);
                }
            }
        };
        vpMedias.registerOnPageChangeCallback(pageChangeCallback);
    }

    /**
     * 打开选择文件界面
     *
     * @param isSender true表示发送文件，false表示接收文件
     */
    public static void launch(Context context, boolean isSender) {
        // Uses the same "isSender" key that onCreate reads; the click event is logged right after
        // the start request.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSender", isSender);
        ActivityNavigator.startActivity(context, TransferSelectFileActivity.class, bundle);

        AppEvents.logEvent("transfer_select_click");
    }
}

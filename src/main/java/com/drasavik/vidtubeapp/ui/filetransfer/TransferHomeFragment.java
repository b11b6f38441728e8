/*
 * Shows the transfer home screen: a two-page ViewPager2 of video and music lists under a
 * MagicIndicator tab strip, plus send and receive buttons. The send button hands control to the
 * current page's onTabSelected. The receive button opens ReceiverHotspotActivityNew when
 * FileTransferPermissionActivity reports all permissions and otherwise opens the permission
 * screen. Page position flows both ways: a page callback passes pager scroll events to the
 * indicator, and a tap on a tab title moves the pager. The title bar's right button shares the
 * app.
 */
package com.drasavik.vidtubeapp.ui.filetransfer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.OnClick;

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

import app.ads.BoostManager;

import stats.AppEvents;

public class TransferHomeFragment extends FileOperationBaseFragment implements TitleBar.OnTitleBarListener {

    @BindView(R.id.mid_transfer)
    MagicIndicator midTransfer;
    @BindView(R.id.vp_medias)
    ViewPager2 vpMedias;
    /**
     * Both colors are filled in by the generated binding and are used as the tab titles' normal
     * and selected colors.
     */
    @BindColor(R.color.color_90_black)
    int color_90_black;
    @BindColor(R.color.color_999999)
    int color_999999;
    /**
     * Created in onViewCreated; onClick uses it to find the fragment on the current page.
     */
    public BaseViewPager2Adapter<DownloadBaseFragment> pagerAdapter;
    /**
     * Kept so onDestroy can unregister the same callback instance.
     */
    public ViewPager2.OnPageChangeCallback pageChangeCallback;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_transfer_home;
    }

    @OnClick({R.id.fl_send, R.id.fl_receive})
    public void onClick(View view) {
        // The current page and its fragment are looked up before the switch, so this lookup runs
        // for receive taps too.
        final int page = vpMedias.getCurrentItem();
        final DownloadBaseFragment currentFragment = pagerAdapter.getFragment(page);
        switch (view.getId()) {
            case R.id.fl_receive:
                // The same false argument goes to both the permission check and the permission
                // screen.
                if (FileTransferPermissionActivity.hasAllPermissions(getActivity(), false)) {
                    ActivityNavigator.startActivity(getActivity(), ReceiverHotspotActivityNew.class);
                } else {
                    FileTransferPermissionActivity.start(getActivity(), false);
                }
                AppEvents.logEvent("transfer_receive_click");
                break;
            case R.id.fl_send:
                // Send hands control to whichever page is showing; on page 1 this calls
                // MyMusicFragment's onTabSelected.
                currentFragment.onTabSelected();
                AppEvents.logEvent("transfer_send_click");
                break;
        }
    }

    @Override
    public void initViews() {
        // titleBar is not declared here; this sets its left title and right icon and routes its
        // button clicks to this fragment.
        titleBar.setTvLeftTitle(R.string.transfer_title);
        titleBar.setRightBtnFirstDrawable(R.drawable.icon_title_invite);
        titleBar.setOnBtnClickListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // List order fixes the page index: 0 is video and 1 is music, and it must match the order
        // of the indicator's titles array.
        final List<DownloadBaseFragment> mediaFragments = new ArrayList<>(2);
        mediaFragments.add(new MyVideoFragment(3));
        mediaFragments.add(new MyMusicFragment(3));
        // The adapter is stored in pagerAdapter and set on the pager in one expression.
        vpMedias.setAdapter(pagerAdapter = new BaseViewPager2Adapter<>(this, mediaFragments));
        setupIndicator();
        registerPageListener();
    }

    public final void setupIndicator() {
        final CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            // Entry i labels page i, so this order must match the order in which onViewCreated
            // adds the fragments.
            public final int[] titles = {
                    R.string.title_video,
                    R.string.title_music
            };

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setRoundRadius(UIUtil.dip2px(context, 5.0));
                indicator.setLineWidth(UIUtil.dip2px(context, 14.0));
                indicator.setLineHeight(UIUtil.dip2px(context, 4.0));
                indicator.setLineBackgroundResource(R.drawable.icon_indicator_line);
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ColorTransitionPagerTitleView mTitleView = new ColorTransitionPagerTitleView(context);
                mTitleView.setText(titles[position]);
                mTitleView.setTextSize(14);
                mTitleView.setNormalColor(color_999999);
                mTitleView.setSelectedColor(color_90_black);
                mTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moving the pager also moves the indicator, through the callback set up
                        // in registerPageListener.
                        vpMedias.setCurrentItem(position);
                    }
                });
                return mTitleView;
            }
        });
        midTransfer.setNavigator(commonNavigator);
    }

    public final void registerPageListener() {
        // Passes the pager's three scroll events on to the indicator so it follows swipes. Each
        // forward checks midTransfer, which unbind sets to null.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When vpMedias has already been cleared, this check skips unregistering.
        if (vpMedias != null && pageChangeCallback != null) {
            vpMedias.unregisterOnPageChangeCallback(pageChangeCallback);
            pageChangeCallback = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEvents.logPageVisit("transfer");
    }

    @Override
    public void onLeftBtnClick() {

    }

    @Override
    public void onRightBtnClick(int rightBtnIndex) {
        // The button index is ignored, so any right button shares the app.
        BoostManager.getInstance().shareApp(getActivity());
    }
}

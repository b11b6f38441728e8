/*
 * Hosts four swipeable pages in a ViewPager2 (the download queue, videos, music and a private
 * password page, in that order), with a MagicIndicator tab strip that a page change callback keeps
 * in step with swipes. Title bar taps are routed here. The right buttons open an operations menu,
 * a sort menu or a search screen, and sort, delete and select-all requests go to whichever page is
 * current. Delete mode swaps the title bar icons and locks swiping until it ends. The starting
 * page can come from an "it_index" intent extra or a pending private-tab flag, and both are
 * applied on resume.
 */
package com.drasavik.vidtubeapp.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.adc.AdcManager;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.base.fragment.BaseViewPager2Adapter;
import com.drasavik.vidtubeapp.model.DownloadFile;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.ui.dialog.DownloadTipDialog;
import com.drasavik.vidtubeapp.ui.download.DownloadBaseFragment;
import com.drasavik.vidtubeapp.ui.download.DownloadQueueFragment;
import com.drasavik.vidtubeapp.ui.download.MyMusicFragment;
import com.drasavik.vidtubeapp.ui.download.MyVideoFragment;
import com.drasavik.vidtubeapp.ui.download.activity.MyDownloadActivity;
import com.drasavik.vidtubeapp.ui.download.activity.MyFilesSearchActivity;
import com.drasavik.vidtubeapp.ui.lockfile.MyPrivatePasswordFragment;
import com.drasavik.vidtubeapp.ui.popwindow.BasePopupWindow;
import com.drasavik.vidtubeapp.ui.popwindow.DownloadOperationWindow;
import com.drasavik.vidtubeapp.ui.popwindow.DownloadOrderByWindow;
import com.drasavik.vidtubeapp.ui.widget.TitleBar;
import com.drasavik.vidtubeapp.util.ActivityNavigator;
import com.drasavik.vidtubeapp.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import app.download2.DownloadController;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import stats.AppEvents;

public class MyFilesFragment extends DownloadBaseFragment implements TitleBar.OnTitleBarListener {
    /**
     * The four child pages, built in onViewCreated. List index equals tab index, so titleResIds,
     * privateTabIndex and the title bar rules for each index all depend on this order. The list is
     * null after onDestroy.
     */
    public List<DownloadBaseFragment> fragments;
    @BindView(R.id.mi_category)
    MagicIndicator miCategory;
    @BindView(R.id.vp_category)
    ViewPager2 vpCategory;
    /**
     * Host set in onAttach. Its type decides whether the left button is a back arrow that finishes
     * it and whether onPause cancels the guide float.
     */
    public Activity activity;
    /**
     * Set from outside and consumed once in onResume, which clears it and jumps to the private
     * tab.
     */
    public boolean pendingPrivate;
    /**
     * Both popup windows are created on first use and reused afterwards, so their listeners are
     * attached only once.
     */
    public DownloadOperationWindow operationWindow;
    public DownloadOrderByWindow orderByWindow;
    /**
     * Kept so onDestroy can unregister it from the pager.
     */
    public ViewPager2.OnPageChangeCallback pageChangeCallback;
    /**
     * Normal and selected colours for the tab titles, resolved by the view binding class.
     */
    @BindColor(R.color.color_999999)
    int color_999999;
    @BindColor(R.color.color_90_black)
    int color_90_black;

    /**
     * 私有文件夹
     */
    public final int privateTabIndex = 3;

    private void switchToPrivateTab() {
        // Marks the password page with setResetOnResume(true), then jumps straight to it without
        // the slide animation.
        MyPrivatePasswordFragment privatePwdFragment = (MyPrivatePasswordFragment) this.fragments.get(this.privateTabIndex);
        privatePwdFragment.setResetOnResume(true);
        this.vpCategory.setCurrentItem(this.privateTabIndex, false);
    }

    private void setUpCategoryIndicator() {
        // Adjust mode spreads the four titles evenly across the strip instead of letting it
        // scroll.
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            // Titles in the same order as fragments; index 3 is the private page.
            public final int[] titleResIds = {R.string.download, R.string.title_video, R.string.title_music, R.string.title_private};

            @Override
            public int getCount() {
                // Fixed at 4. It must stay equal to titleResIds.length and to the number of pages,
                // or getTitleView indexes past the array.
                return 4;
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
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each title fades between color_999999 and color_90_black as the pager scrolls
                // toward or away from its page.
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setText(titleResIds[index]);
                titleView.setTextSize(14.0F);
                titleView.setNormalColor(color_999999);
                titleView.setSelectedColor(color_90_black);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tab taps are ignored in edit mode, matching the swipe lock in
                        // showDeleteCheckboxes, so delete mode stays on the page it started on.
                        if (!isDeleteMode) {
                            vpCategory.setCurrentItem(index);
                        }
                    }
                });
                return titleView;
            }
        });

        miCategory.setNavigator(commonNavigator);
    }


    @SuppressLint("ClickableViewAccessibility")
    private void registerPageChangeCallback() {
        // Forwards all three pager events to the tab strip so the indicator line and title colours
        // follow the finger. miCategory is checked because the view binding's unbind sets it to
        // null.
        this.pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (miCategory != null) {
                    miCategory.onPageScrollStateChanged(state);
                }
                // Title bar buttons are reset only once a scroll settles. Page 0 hides the sort
                // button (1), pages 1 and 2 show all three, and the private page hides all three
                // and logs "private_click" each time a scroll comes to rest on it.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    int currentIndex = vpCategory.getCurrentItem();
                    if (currentIndex == 0) {
                        titleBar.setRightBtnVisibility(0, View.VISIBLE);
                        titleBar.setRightBtnVisibility(1, View.GONE);
                        titleBar.setRightBtnVisibility(2, View.VISIBLE);
                    } else if (currentIndex == 1) {
                        titleBar.setRightBtnVisibility(0, View.VISIBLE);
                        titleBar.setRightBtnVisibility(1, View.VISIBLE);
                        titleBar.setRightBtnVisibility(2, View.VISIBLE);
                    } else if (currentIndex == 2) {
                        titleBar.setRightBtnVisibility(0, View.VISIBLE);
                        titleBar.setRightBtnVisibility(1, View.VISIBLE);
                        titleBar.setRightBtnVisibility(2, View.VISIBLE);
                    } else if (currentIndex == 3) {
                        titleBar.setRightBtnVisibility(0, View.GONE);
                        titleBar.setRightBtnVisibility(1, View.GONE);
                        titleBar.setRightBtnVisibility(2, View.GONE);
                        AppEvents.logEvent("private_click");
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
                super.onPageScrolled(position, positionOffset, positionOffsetPx);
                if (miCategory != null) {
                    miCategory.onPageScrolled(position, positionOffset, positionOffsetPx);
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (miCategory != null) {
                    miCategory.onPageSelected(position);
                }
            }
        };
        this.vpCategory.registerOnPageChangeCallback(this.pageChangeCallback);
    }

    public void applyIntentTabIndex() {
        Intent intent = this.activity.getIntent();
        // A value of -1 means the extra is absent and the page is left alone. After use the extra
        // is overwritten with -1, so later calls from onResume do not jump back. For example,
        // it_index 2 opens the music page once and is then inert.
        int dstIndex = intent.getIntExtra("it_index", -1);
        if (dstIndex > -1) {
            this.vpCategory.setCurrentItem(dstIndex, false);
            this.activity.getIntent().putExtra("it_index", -1);
        }
    }

    public void setPendingPrivate(boolean pendingPrivate) {
        this.pendingPrivate = pendingPrivate;
    }

    public final void showOperationWindow() {
        if (this.operationWindow == null) {
            this.operationWindow = new DownloadOperationWindow(this.activity);
            this.operationWindow.setOnItemClickListener(new BasePopupWindow.OnPopupItemClickListener() {
                @Override
                public void onItemSelected(int position) {
                    // Item 0 pauses and item 1 resumes every download through DownloadController;
                    // item 2 calls the inherited enterDeleteMode.
                    switch (position) {
                        case 0:
                            DownloadController.getInstance().pauseAll();
                            break;
                        case 1:
                            DownloadController.getInstance().resumeAll();
                            break;
                        case 2: {
                            enterDeleteMode();
                            break;
                        }
                    }
                }
            });
        }
        // A tap while the window is already open does nothing, rather than showing it again.
        if (this.operationWindow.isShowing()) {
            return;
        }
        // Dropped below the title bar, aligned to its end edge and pulled up 8dp.
        this.operationWindow.showAsDropDown(this.titleBar, 0, -DensityUtils.dpToPx(AppThread.getMainContext(), 8.0F), Gravity.END);
    }

    public final void showOrderByWindow() {
        if (this.orderByWindow == null) {
            this.orderByWindow = new DownloadOrderByWindow(this.activity);
            this.orderByWindow.setOnItemClickListener(new BasePopupWindow.OnPopupItemClickListener() {
                @Override
                public void onItemSelected(int position) {
                    // Sort items 0, 1 and 2 map to modes 1, 2 and 3, which setMode hands to the
                    // current page.
                    switch (position) {
                        case 0:
                            setMode(1);
                            break;
                        case 1:
                            setMode(2);
                            break;
                        case 2:
                            setMode(3);
                            break;
                    }
                }
            });
        }
        if (this.orderByWindow.isShowing()) {
            return;
        }
        // Same anchor as the operation window, but also shifted 39dp toward the start.
        this.orderByWindow.showAsDropDown(this.titleBar, -DensityUtils.dpToPx(AppThread.getMainContext(), 39.0F), -DensityUtils.dpToPx(AppThread.getMainContext(), 8.0F), Gravity.END);
    }

    @Override
    public void setMode(int mode) {
        // Only the visible page is re-sorted. For example, choosing the second sort item on the
        // video page calls MyVideoFragment.setMode(2), while the other pages keep their mode.
        int currentIndex = vpCategory.getCurrentItem();
        fragments.get(currentIndex).setMode(mode);
    }

    @Override
    public void onSelectionChanged(boolean all, int selectCount) {
        // In delete mode the second right button acts as select-all. It shows icon_choose_all_not
        // when every item is selected and icon_choose_all otherwise. Outside delete mode that
        // button is the sort button and is left unchanged.
        if (isDeleteMode) {
            titleBar.setRightBtnSecondDrawable(all ? R.drawable.icon_choose_all_not : R.drawable.icon_choose_all);

        }
    }

    @Override
    public boolean delete() {
        int currentIndex = vpCategory.getCurrentItem();
        // Delete mode ends only when the current page reports a successful delete; on false it
        // stays on.
        if (fragments.get(currentIndex).delete()) {
            exitDeleteMode();
            return true;
        }
        return false;
    }

    @Override
    public void onLeftBtnClick() {
        // In delete mode the left button is the close icon and leaves delete mode. Otherwise it
        // only finishes a MyDownloadActivity host, the only host that initViews gives a back icon.
        if (isDeleteMode) {
            exitDeleteMode();
        } else {
            if (activity instanceof MyDownloadActivity) {
                activity.finish();
            }
        }
    }

    @Override
    public void onRightBtnClick(int index) {
        // Button 0 is delete or the operations menu, and button 1 is select-all or the sort menu,
        // depending on delete mode. Button 2 opens search and is hidden during delete mode.
        switch (index) {
            case 0:
                if (isDeleteMode) {
                    delete();
                } else {
                    showOperationWindow();
                }
                break;
            case 1:
                if (isDeleteMode) {
                    toggleSelectAll();
                } else {
                    showOrderByWindow();
                }
                break;
            case 2: {
                ActivityNavigator.startActivity(activity, MyFilesSearchActivity.class);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void clearSelection() {
        // Undoes each change made by showDeleteCheckboxes. Swiping was locked meanwhile, so the
        // current item is still the page that entered delete mode.
        vpCategory.setUserInputEnabled(true);
        // Restores the back arrow only for a MyDownloadActivity host, as initViews does; other
        // hosts get 0.
        titleBar.setLeftBtnDrawable(activity instanceof MyDownloadActivity ? R.drawable.icon_back_white : 0);
        titleBar.setRightBtnFirstDrawable(R.drawable.icon_more);
        titleBar.setRightBtnSecondDrawable(R.drawable.icon_order_by);
        titleBar.setRightBtnVisibility(2, View.VISIBLE);
        int currentIndex = vpCategory.getCurrentItem();
        fragments.get(currentIndex).exitDeleteMode();
    }

    @Override
    public void showDeleteCheckboxes() {
        // Swiping is locked first so the page that enters delete mode stays current until
        // clearSelection reads it back. The search button is hidden, and the first two right
        // buttons become delete and select-all.
        vpCategory.setUserInputEnabled(false);
        titleBar.setLeftBtnDrawable(R.drawable.icon_close_white);
        titleBar.setRightBtnFirstDrawable(R.drawable.icon_delete);
        titleBar.setRightBtnSecondDrawable(R.drawable.icon_choose_all);
        titleBar.setRightBtnVisibility(2, View.GONE);
        int currentIndex = vpCategory.getCurrentItem();
        fragments.get(currentIndex).enterDeleteMode();
    }

    @Override
    public void toggleSelectAll() {
        // Only the visible page's items are affected.
        int currentIndex = vpCategory.getCurrentItem();
        fragments.get(currentIndex).toggleSelectAll();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_main_my_files;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context is cast to Activity and kept for popups, intents and host-type checks.
        this.activity = (Activity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // vpCategory is checked because the binding's unbind sets it to null.
        if (this.vpCategory != null) {
            if (this.pageChangeCallback != null) {
                this.vpCategory.unregisterOnPageChangeCallback(this.pageChangeCallback);
                this.pageChangeCallback = null;
            }
        }
        // The page list is emptied and dropped, so the forwarding methods that index it must not
        // run after this.
        if (this.fragments != null) {
            this.fragments.clear();
            this.fragments = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (activity instanceof MainActivity) {
            MainActivity ma = (MainActivity) activity;
            ma.cancelGuideFloat();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pending private switch runs before the intent index, so when both are set the
        // intent's page wins.
        if (pendingPrivate) {
            pendingPrivate = false;
            switchToPrivateTab();
        }
        applyIntentTabIndex();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Delete mode is not kept once the fragment is stopped.
        if (isDeleteMode) {
            exitDeleteMode();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Pages are created in the order that the tabs, privateTabIndex and title bar rules
        // expect. The adapter is set before applyIntentTabIndex so setCurrentItem has pages to
        // move to.
        this.fragments = new ArrayList<>(4);
        this.fragments.add(new DownloadQueueFragment());
        this.fragments.add(new MyVideoFragment());
        this.fragments.add(new MyMusicFragment());
        this.fragments.add(new MyPrivatePasswordFragment());
        this.vpCategory.setAdapter(new BaseViewPager2Adapter<>(this, this.fragments));
        setUpCategoryIndicator();
        registerPageChangeCallback();
        applyIntentTabIndex();
    }

    @Override
    public void initViews() {
        // Button 1 (sort) starts hidden because page 0 is shown first, matching the idle rule for
        // page 0.
        this.titleBar.setTvLeftTitle(R.string.title_my_files);
        this.titleBar.setOnBtnClickListener(this);
        this.titleBar.setRightBtnFirstDrawable(R.drawable.icon_more);
        this.titleBar.setRightBtnSecondDrawable(R.drawable.icon_order_by);
        this.titleBar.setRightBtnThirdDrawable(R.drawable.icon_search);
        this.titleBar.setRightBtnVisibility(1, View.GONE);
        if (activity instanceof MyDownloadActivity) {
            titleBar.setLeftBtnDrawable(R.drawable.icon_back_white);
        }
        if (AdcManager.isAdEnabled()) {
            // When ads are enabled, a long press on the title bar creates a sample video download
            // with a random id. If DownloadController returns a file, a DownloadTipDialog is shown
            // for it.
            this.titleBar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MediaItem mediaItem = new VideoFile(UUID.randomUUID().toString());
                    mediaItem.setDownloadUrl("https://testsource.example/group10/M00/03/09/704f67ff32cb4f4c9fdcd471813a23e7.mp4");
                    mediaItem.setTitle("title_video_" + mediaItem.getId());
                    mediaItem.setFormat("mp4");
                    mediaItem.setWebSource("Youtube");
                    DownloadFile downloadFile = DownloadController.getInstance().createDownload(mediaItem);
                    if (downloadFile != null) {
                        DownloadTipDialog ad = DownloadTipDialog.newInstance(downloadFile);
                        ad.showFromFragment(MyFilesFragment.this);
                    }
                    return true;
                }
            });
        }
    }
}

/*
 * Hosts a private-space screen with two swipeable pages, video first and music second, and keeps
 * the tab strip in step with the pager through a page-change callback. The title-bar buttons
 * change meaning with selectionMode. In normal mode they start delete selection, open the sort
 * popup or start unlock selection. In a selection mode they act on the page currently shown, which
 * getCurrentFragment finds. Entering a selection mode locks paging and tab clicks so the selection
 * stays on one page, and clearSelection unlocks them again. A side lock panel slides in and out
 * through a guarded animator.
 */
package com.drasavik.vidtubeapp.ui.lockfile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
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
import com.drasavik.vidtubeapp.ui.popwindow.BasePopupWindow;
import com.drasavik.vidtubeapp.ui.popwindow.DownloadOrderByWindow;
import com.drasavik.vidtubeapp.ui.widget.TitleBar;
import com.drasavik.vidtubeapp.util.DensityUtils;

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

public class MyPrivateFileFragment extends DownloadBaseFragment implements TitleBar.OnTitleBarListener {

    @BindView(R.id.mi_category)
    MagicIndicator miCategory;
    @BindView(R.id.vp_category)
    ViewPager2 vpCategory;
    @BindView(R.id.ll_lock_root)
    View llLockRoot;
    @BindView(R.id.fl_lock_video)
    View flLockVideo;
    @BindColor(R.color.color_999999)
    int color_999999;
    @BindColor(R.color.color_90_black)
    int color_90_black;

    /**
     * Holds the two page fragments; getCurrentFragment and onViewDestroyed index it by the pager's
     * current item.
     */
    public BaseViewPager2Adapter<DownloadBaseFragment> pagerAdapter;
    /**
     * Kept so onDestroy can unregister the same callback instance that initViewPager registered.
     */
    public ViewPager2.OnPageChangeCallback pageChangeCallback;
    // 0: normal, 1: delete selection, 2: unlock selection
    public int selectionMode = 0;
    /**
     * Point of the last ACTION_DOWN on the pager, compared on ACTION_MOVE to tell vertical drags
     * from horizontal ones; both values reset to 0 on ACTION_UP.
     */
    public int touchStartX;
    public int touchStartY;
    /**
     * Pixel distance, computed from 140 dp in onViewCreated, that the lock panel sits off to the
     * side when closed; the animator moves translationX between this value and 0.
     */
    public int lockOffset;
    /**
     * Sort popup, created on first use and reused afterwards.
     */
    public DownloadOrderByWindow orderByWindow;
    /**
     * Most recent lock-panel animation; checked so a new one cannot start while it runs, and
     * cancelled in onDestroy.
     */
    public ObjectAnimator lockAnimator;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_my_private_file;
    }

    @Override
    public void initViews() {
        titleBar.setTvLeftTitle(R.string.private_space_title);
        titleBar.setLeftBtnDrawable(R.drawable.icon_back_white);
        // The three right buttons are indexed 0, 1 and 2 in onRightBtnClick; these are their
        // normal-mode icons, which clearSelection sets again.
        titleBar.setRightBtnFirstDrawable(R.drawable.icon_delete);
        titleBar.setRightBtnSecondDrawable(R.drawable.icon_order_by);
        titleBar.setRightBtnThirdDrawable(R.drawable.icon_unlock);
        titleBar.setOnBtnClickListener(this);
    }

    /**
     * Returns true after leaving a selection mode so the caller treats the event as handled; in
     * normal mode it returns false and leaves the event to the caller.
     */
    @Override
    public boolean isFullScreen() {
        if (selectionMode != 0) {
            exitDeleteMode();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The offset needs a context for screen density, so it is computed here rather than in the
        // field initializer.
        lockOffset = DensityUtils.dpToPx(view.getContext(), 140.0f);
        List<DownloadBaseFragment> fragments = new ArrayList<>(2);
        // Page order must match the titles array in initMagicIndicator, because tab index and page
        // index are used interchangeably.
        fragments.add(new MyVideoFragment(1));
        fragments.add(new MyMusicFragment(1));
        vpCategory.setAdapter(pagerAdapter = new BaseViewPager2Adapter<>(this, fragments));
        initMagicIndicator();
        initViewPager();
    }

    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Adjust mode spreads the tabs across the full width of the indicator.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            private final int[] titles = new int[]{
                    R.string.title_video,
                    R.string.title_music,
            };

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setRoundRadius(UIUtil.dip2px(context, 5));
                indicator.setLineWidth(UIUtil.dip2px(context, 14));
                indicator.setLineHeight(UIUtil.dip2px(context, 4));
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
                    public void onClick(View view) {
                        // Tab clicks are ignored in a selection mode so the page holding the
                        // selection stays on screen.
                        if (selectionMode != 0) return;
                        vpCategory.setCurrentItem(index);
                    }
                });
                return titleView;
            }
        });
        miCategory.setNavigator(commonNavigator);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViewPager() {
        vpCategory.registerOnPageChangeCallback(pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The field is read into a local and null-checked because unbind sets miCategory
                // to null, while this callback stays registered until onDestroy.
                MagicIndicator miCategory = MyPrivateFileFragment.this.miCategory;
                if (miCategory != null) {
                    miCategory.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                MagicIndicator miCategory = MyPrivateFileFragment.this.miCategory;
                if (miCategory != null) {
                    miCategory.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                MagicIndicator miCategory = MyPrivateFileFragment.this.miCategory;
                if (miCategory != null) {
                    miCategory.onPageScrollStateChanged(state);
                }
            }
        });
        vpCategory.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Start point for the direction test on ACTION_MOVE.
                        touchStartX = (int) e.getX();
                        touchStartY = (int) e.getY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        int currentX = (int) e.getX();
                        int currentY = (int) e.getY();
                        // A mostly vertical drag turns paging off so the page's own vertical
                        // scrolling keeps the gesture. ACTION_UP turns paging back on outside a
                        // selection mode. Returning
                        // false leaves every event to the pager as well.
                        if (Math.abs(currentX - touchStartX) < Math.abs(currentY - touchStartY)) {
                            vpCategory.setUserInputEnabled(false);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Paging switched off by a vertical drag is switched back on here. In a
                        // selection mode it stays off, because showDeleteCheckboxes and
                        // enterUnlockMode turned it off on purpose.
                        touchStartX = 0;
                        touchStartY = 0;
                        if (selectionMode == 0) {
                            vpCategory.setUserInputEnabled(true);
                        }
                        break;
                    }
                }
                return false;
            }
        });
    }

    @OnClick({R.id.iv_go_lock, R.id.fl_lock_video, R.id.fl_lock_music, R.id.iv_lock_close})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_go_lock:
                // The video tile's visibility serves as the open state. It becomes visible when an
                // opening slide starts and invisible when a closing slide ends, so this call
                // toggles the panel.
                animateLockPanel(!(flLockVideo.getVisibility() == View.VISIBLE));
                break;
            case R.id.iv_lock_close:
                animateLockPanel(false);
                break;
            case R.id.fl_lock_video:
                // The video and music tiles open the same activity and differ only in the argument
                // passed.
                LockMediaActivity.start(getActivity(), 2);
                break;
            case R.id.fl_lock_music:
                LockMediaActivity.start(getActivity(), 1);
                break;
            default:
                break;

        }
    }

    // 显示排序界面
    private void showOrderByWindow() {
        // The popup and its listener are built once; later calls only show the existing window.
        if (orderByWindow == null) {
            orderByWindow = new DownloadOrderByWindow(getActivity());
            orderByWindow.setOnItemClickListener(new BasePopupWindow.OnPopupItemClickListener() {
                @Override
                public void onItemSelected(int position) {
                    // Maps popup rows to mode ids for the current page: row 0 gives 4, row 1 gives
                    // 2, row 2 gives 3, and any other row does nothing.
                    switch (position) {
                        case 0:
                            setMode(4);
                            break;
                        case 1:
                            setMode(2);
                            break;
                        case 2:
                            setMode(3);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        // A tap while the popup is already open does not show it a second time.
        if (orderByWindow.isShowing()) return;
        // Drops the popup below the title bar, aligned to its end and shifted 39 dp left and 8 dp
        // up.
        orderByWindow.showAsDropDown(titleBar, -DensityUtils.dpToPx(AppThread.getMainContext(), 39), -DensityUtils.dpToPx(AppThread.getMainContext(), 8), Gravity.END);
    }

    public final void animateLockPanel(boolean isOpen) {
        // A tap during a running slide is dropped rather than queued, so the panel never reverses
        // mid-slide.
        if (lockAnimator != null && lockAnimator.isRunning()) return;
        if (isOpen) {
            // Opening slides the panel from lockOffset back to 0; closing slides it from 0 out to
            // lockOffset.
            lockAnimator = ObjectAnimator.ofFloat(llLockRoot, "translationX", lockOffset, 0);
        } else {
            lockAnimator = ObjectAnimator.ofFloat(llLockRoot, "translationX", 0, lockOffset);
        }
        lockAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        lockAnimator.setDuration(300);
        lockAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The background and video tile appear at the start of an opening and are removed
                // only at the end of a closing, so they stay visible while the panel moves.
                if (isOpen) {
                    llLockRoot.setBackgroundResource(R.drawable.bg_private_space_lock);
                    flLockVideo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!isOpen) {
                    llLockRoot.setBackgroundResource(0);
                    flLockVideo.setVisibility(View.INVISIBLE);
                } else {
                    // Logged once for each completed opening.
                    AppEvents.logEvent("private_add_click");
                }
            }
        });
        lockAnimator.start();
    }

    @Override
    public void onLeftBtnClick() {
        // Back leaves a selection mode first; the activity closes only from normal mode.
        if (selectionMode != 0) {
            exitDeleteMode();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onRightBtnClick(int position) {
        // In mode 0 position 0 starts delete selection, in mode 1 it deletes the selected items,
        // and in mode 2 it calls onViewDestroyed. Position 1 opens the sort popup in normal mode
        // and toggles select-all otherwise. Position 2 is hidden in both selection modes, so it
        // fires only from normal mode.
        switch (position) {
            case 0:
                if (selectionMode == 0) {
                    enterDeleteMode();
                } else if (selectionMode == 1) {
                    delete();
                } else if (selectionMode == 2) {
                    onViewDestroyed();
                }
                break;
            case 1:
                if (selectionMode == 0) {
                    showOrderByWindow();
                } else {
                    toggleSelectAll();
                }
                break;
            case 2:
                enterUnlockMode();
            default:
                break;
        }
    }

    @Override
    public void setMode(int actionId) {
        // Only the page currently shown receives the sort mode; the other page is not told.
        getCurrentFragment().setMode(actionId);
    }

    @Override
    public void showDeleteCheckboxes() {
        // Mode 1 is delete selection. The second button becomes select-all, the third is hidden,
        // and paging is locked so the selection cannot be swiped away.
        selectionMode = 1;
        titleBar.setRightBtnSecondDrawable(R.drawable.icon_choose_all);
        titleBar.setRightBtnVisibility(2, View.GONE);
        getCurrentFragment().enterDeleteMode();
        vpCategory.setUserInputEnabled(false);
    }

    @Override
    public void clearSelection() {
        // Sets every normal-mode icon again, including the first button's icon that
        // enterUnlockMode replaced.
        selectionMode = 0;
        titleBar.setRightBtnFirstDrawable(R.drawable.icon_delete);
        titleBar.setRightBtnSecondDrawable(R.drawable.icon_order_by);
        titleBar.setRightBtnThirdDrawable(R.drawable.icon_unlock);
        titleBar.setRightBtnVisibility(2, View.VISIBLE);
        getCurrentFragment().exitDeleteMode();
        vpCategory.setUserInputEnabled(true);
    }

    @Override
    public boolean delete() {
        getCurrentFragment().delete();
        // Returns false whatever the page's own delete does.
        return false;
    }

    @Override
    public void toggleSelectAll() {
        getCurrentFragment().toggleSelectAll();
    }

    @Override
    public void onSelectionChanged(boolean isSelectAll, int selectedCount) {
        // The icon swap happens only in a selection mode; in normal mode the second button shows
        // the sort icon and is left alone.
        int mode = selectionMode;
        if ((mode == 1) || (mode == 2)) {
            titleBar.setRightBtnSecondDrawable(isSelectAll ? R.drawable.icon_choose_all_not : R.drawable.icon_choose_all);
        }
    }

    public final void enterUnlockMode() {
        // Mode 2 reuses the page's delete-selection view. It differs from mode 1 only in the first
        // button's icon and in what onRightBtnClick does for position 0.
        selectionMode = 2;
        titleBar.setRightBtnFirstDrawable(R.drawable.icon_unlock);
        titleBar.setRightBtnSecondDrawable(R.drawable.icon_choose_all);
        titleBar.setRightBtnVisibility(2, View.GONE);
        getCurrentFragment().enterDeleteMode();
        vpCategory.setUserInputEnabled(false);
    }

    public final DownloadBaseFragment getCurrentFragment() {
        // Returns the fragment of the visible page; selection, deletion and sorting all go through
        // this lookup.
        int position = vpCategory.getCurrentItem();
        return pagerAdapter.getFragment(position);
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // Forwards the call to the page currently shown only.
        int position = vpCategory.getCurrentItem();
        pagerAdapter.getFragment(position).onViewDestroyed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter and removes the callback; clearing pageChangeCallback makes this
        // block run at most once.
        if (vpCategory != null && pageChangeCallback != null) {
            vpCategory.setAdapter(null);
            vpCategory.unregisterOnPageChangeCallback(pageChangeCallback);
            pageChangeCallback = null;
        }
        if (lockAnimator != null) {
            // Stops any slide still running when the fragment is destroyed.
            lockAnimator.cancel();
            lockAnimator = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any active selection mode is exited when the fragment stops.
        if (selectionMode != 0) {
            exitDeleteMode();
        }
    }

}

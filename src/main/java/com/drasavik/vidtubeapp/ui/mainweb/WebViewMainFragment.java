/*
 * Runs a multi-window browser: each window is a WebCommonFragment child, and the window list lives
 * in the static MainApplication.multiWindowList, which MultiWindowActivity also reads. When the
 * view is created, initWindows rebuilds that list from windows stored by WebWindowStore, appends a
 * window for the launch URL if fewer than 10 are open, and shows it. currentPosition records which
 * list index is shown and changes only through switchFragment. MultiWindowActivity answers through
 * result codes handled in onActivityResult, and it reports closed windows by posting their index
 * on the "web_window_removed" LiveEventBus channel, which observeWindowRemoval handles.
 */
package com.drasavik.vidtubeapp.ui.mainweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.drasavik.vidtubeapp.MainApplication;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.base.fragment.BaseFragment;
import com.drasavik.vidtubeapp.model.MultiWindowInfo;
import com.drasavik.vidtubeapp.ui.mulitwindow.MultiWindowActivity;

import java.util.List;
import java.util.UUID;

import stats.AppEvents;

public class WebViewMainFragment extends BaseFragment {

    /**
     * Main-thread handler whose pending callbacks and messages are all dropped in onDestroy.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Index into MainApplication.multiWindowList of the window on screen.
     */
    public int currentPosition;

    /**
     * Set in onAttach; when no windows remain, a MainActivity host resets its web container and
     * any other host is finished.
     */
    public Activity hostActivity;
    /**
     * Read from the arguments in initWindows and passed to the first window; createWindowInfo then
     * sets it to null, so later windows added from onActivityResult get null.
     */
    public String visitSource;
    /**
     * Set by lockSwitching; a second call returns early.
     */
    public boolean switchLocked;

    /**
     * The posted Integer is a list index from the grid screen; the stored row, the list entry and
     * the child fragment are removed before a neighbouring window is shown.
     */
    private void observeWindowRemoval() {
        LiveEventBus.get("web_window_removed", Integer.class).observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer position) {
                // Fetched before the remove so its uuid and fragment stay reachable afterwards.
                MultiWindowInfo multiWindowInfo = MainApplication.multiWindowList.get(position);
                WebWindowStore.deleteWindow(multiWindowInfo);
                int oldPosition = currentPosition;
                MainApplication.multiWindowList.remove(position.intValue());
                BaseFragment windowFragment = multiWindowInfo.getFragment();
                removeChildFragment(windowFragment);

                // Dropping the reference keeps pause, resume and isFullScreen from reaching a
                // fragment that has been removed.
                if (currentChildFragment == windowFragment) {
                    currentChildFragment = null;
                }

                if (MainApplication.multiWindowList.isEmpty()) {
                    if (hostActivity instanceof MainActivity) {
                        ((MainActivity) hostActivity).resetWebContainer();
                    } else {
                        hostActivity.finish();
                    }
                } else {
                    // Closing at or before the current window shifts it down one slot, e.g.
                    // current 3, close 1, show 2; closing window 0 while it is current shows the
                    // new window 0. Closing a later window leaves the lower indices unchanged.
                    if (oldPosition >= position) {
                        switchFragment(Math.max(oldPosition - 1, 0));
                    }
                }

            }
        });
    }


    /**
     * The three strings are stored under the argument keys that initWindows reads back.
     */
    public static WebViewMainFragment newInstance(String param1, String param2, String param3) {
        Bundle args = new Bundle();
        args.putString("url", param1);
        args.putString("visitSource", param2);
        args.putString("web_enter_source", param3);
        WebViewMainFragment fragment = new WebViewMainFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Appends a new window and shows it, or only opens the window grid when 10 are already open.
     */
    public void addWindow(String url, String visit, String enter) {
        if (isWindowLimitReached()) return;

        MultiWindowInfo windowInfo = createWindowInfo(url, visit, enter);

        MainApplication.multiWindowList.add(windowInfo);
        // The new window is last in the list, e.g. with 3 windows open it is added at index 3.
        int position = MainApplication.multiWindowList.size() - 1;
        switchFragment(position);
    }

    /**
     * Not a pure check: at 10 or more windows it also launches MultiWindowActivity with the max
     * flag and the current index, so every true result opens that screen.
     */
    public final boolean isWindowLimitReached() {
        if (MainApplication.multiWindowList.size() >= 10) {
            MultiWindowActivity.launchMultiWindow(this, true, getCurrentPosition());
            return true;
        }
        return false;
    }

    /**
     * Builds the entry but does not add it to the list. The random UUID keys the window in
     * WebWindowStore, both for deleting it and for naming its cover file.
     */
    public final MultiWindowInfo createWindowInfo(String url, String visit, String enter) {
        WebCommonFragment fragment = WebCommonFragment.newInstance(url, visit, enter);
        // Argument values are already evaluated at this point, so the fragment above still
        // receives the visit source that is being cleared here.
        visitSource = null;

        MultiWindowInfo windowInfo = new MultiWindowInfo();
        windowInfo.setUuid(UUID.randomUUID().toString());
        windowInfo.setFragment(fragment);
        windowInfo.setLinkUrl(url);
        windowInfo.setSource(enter);
        windowInfo.setAddTime(System.currentTimeMillis());
        return windowInfo;
    }


    /**
     * Returns null when no child is shown or after the shown window has been closed.
     */
    public BaseFragment getCurrentFragment() {
        return (BaseFragment) currentChildFragment;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getWindowCount() {
        return MainApplication.multiWindowList.size();
    }


    /**
     * Matches by reference, not equals; returns null when the fragment belongs to no window.
     */
    public MultiWindowInfo findWindowInfo(Fragment fragment) {
        int windowNum = getWindowCount();
        for (int i = 0; i < windowNum; i++) {
            if (MainApplication.multiWindowList.get(i).getFragment() == fragment) {
                return MainApplication.multiWindowList.get(i);
            }
        }
        return null;
    }


    @Override
    public int getLayoutResId() {
        return R.layout.fragment_web_view_main;
    }


    @SuppressLint("WrongConstant")
    public final void initWindows() {

        String url = null;
        String enterSource = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            visitSource = bundle.getString("visitSource");
            url = bundle.getString("url");
            enterSource = bundle.getString("web_enter_source");
        }

        // The list is static and may still hold entries from an earlier instance, so it is emptied
        // before restoring.
        MainApplication.multiWindowList.clear();

        List<MultiWindowInfo> cacheWindows = WebWindowStore.getWindows();
        if (cacheWindows != null && !cacheWindows.isEmpty()) {
            for (MultiWindowInfo info : cacheWindows) {
                // Each restored window gets a new fragment that reloads its saved URL, with a null
                // visit source.
                BaseFragment fragment = WebCommonFragment.newInstance(info.getLinkUrl(), null, info.getSource());
                info.setFragment(fragment);
                MainApplication.multiWindowList.add(info);
            }

        }

        // Stays 0 only when the limit is hit, and in that case the list holds at least 10 entries,
        // so index 0 is always valid.
        int position = 0;
        if (!isWindowLimitReached()) {
            MultiWindowInfo newInfo = createWindowInfo(url, visitSource, enterSource);
            MainApplication.multiWindowList.add(newInfo);
            position = MainApplication.multiWindowList.size() - 1;
        }

        switchFragment(position);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWindows();
        // Registered with the view lifecycle owner, so the observer goes away when the view is
        // destroyed.
        observeWindowRemoval();

        // Intercept touch events.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    /**
     * Calls the child's lifecycle method directly; does nothing when no child is shown.
     */
    public void pauseCurrentFragment() {
        if (currentChildFragment != null) {
            currentChildFragment.onPause();
        }
    }

    public void resumeCurrentFragment() {
        if (currentChildFragment != null) currentChildFragment.onResume();
        // The visit is logged even when no child is shown.
        AppEvents.logPageVisit("web_search");
    }
    public void lockSwitching(int delay) {
        if (switchLocked) return;
        switchLocked = true;
    }


    /**
     * Out-of-range indices are ignored and currentPosition keeps its old value; e.g. with 3
     * windows, position 3 does nothing.
     */
    public final void switchFragment(int position) {
        if (position >= 0 && position < MainApplication.multiWindowList.size()) {
            addChildFragment(R.id.fl_root, MainApplication.multiWindowList.get(position).getFragment());
            currentPosition = position;
        }

    }

    @Override
    public void initViews() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes from MultiWindowActivity: 10 add window, 11 switch window, 12 close all.
        if (resultCode == 10) {
            // The new window has an empty URL and the "create_new" source.
            addWindow("", visitSource, "create_new");
        } else if (resultCode == 11) {
            if (data != null) {
                // Falls back to window 0 if the extra is missing.
                int postition = data.getIntExtra("intent_switch_position", 0);
                switchFragment(postition);
            }
        } else if (resultCode == 12) {
            // Clears only the stored windows; the static list is emptied in onDestroy.
            WebWindowStore.clearWindows();
            if (hostActivity instanceof MainActivity) {
                ((MainActivity) hostActivity).resetWebContainer();
            } else {
                hostActivity.finish();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to a Context that is not
        // an Activity.
        hostActivity = (Activity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        // Empties the shared list so the next instance starts again from the stored windows.
        MainApplication.multiWindowList.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEvents.logPageVisit("web_search");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns true when the current web window reports full screen. Otherwise the answer comes
     * from MainActivity.closeWebFragment, or is false for any other host.
     */
    @Override
    public boolean isFullScreen() {
        if (currentChildFragment instanceof WebCommonFragment && ((WebCommonFragment) currentChildFragment).isFullScreen()) {
            return true;
        }

        if (hostActivity instanceof MainActivity) {
            return ((MainActivity) hostActivity).closeWebFragment();
        }

        return false;
    }
}

/*
 * Hosts a three-page main screen (home, transfer, my files) in a swipe-disabled ViewPager2, along
 * with a music player bar and a web container that URL requests are sent into. Incoming intents
 * are dispatched by their "it_from" extra: they open a URL, play a shared video or audio file, or
 * jump to the files tab. After the first resume that passes the foreground check, a main-thread
 * Handler runs a chain of delayed messages. The chain schedules interval ads and an update check,
 * then runs either an in-app update flow or a clipboard link check, and the clipboard path ends
 * with a guide dialog step. The tab index constants, the icon arrays, tabViews and the pager's
 * fragment list all share one order.
 */
package com.drasavik.vidtubeapp.base;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.OnClick;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.MainApplication;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.adc.AdcManager;
import com.drasavik.vidtubeapp.base.activity.BaseFragmentActivity;
import com.drasavik.vidtubeapp.base.fragment.BaseFragment;
import com.drasavik.vidtubeapp.base.fragment.BaseViewPager2Adapter;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.model.UpdateStrategy;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.receivers.NetStateChangeReceiver;
import com.drasavik.vidtubeapp.ui.dialog.BaseDialogFragment;
import com.drasavik.vidtubeapp.ui.dialog.CheckEnterLinkDialog;
import com.drasavik.vidtubeapp.ui.dialog.GuideFloatDialog;
import com.drasavik.vidtubeapp.ui.filetransfer.TransferHomeFragment;
import com.drasavik.vidtubeapp.ui.home.HomeFragment;
import com.drasavik.vidtubeapp.ui.home.MusicPlayerBarFragment;
import com.drasavik.vidtubeapp.ui.home.MyFilesFragment;
import com.drasavik.vidtubeapp.ui.mainweb.WebViewMainFragment;
import com.drasavik.vidtubeapp.update.FlexibleUpgradeDialog;
import com.drasavik.vidtubeapp.update.GoogleUpgradeManager;
import com.drasavik.vidtubeapp.update.InAppUpdateManager;
import com.drasavik.vidtubeapp.util.ActivityNavigator;
import com.drasavik.vidtubeapp.util.BrandAdapterManager;
import com.drasavik.vidtubeapp.util.PrefsUtils;
import com.drasavik.vidtubeapp.util.UriUtils;

import app.imageload.ImageLoader;
import app.library.cache.DownloadStatusBus;
import app.library.cache.LocalMediaCache;
import app.player.PlaybackManager;
import app.playlist.PlaylistManager;
import app.ads.AdTriggerManager;
import event.DownloadHolder;
import redpoint.RedPointManager;
import tracker.ActivityTracker;
import settings.PlayerSettings;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MainActivity extends BaseFragmentActivity {
    /**
     * Message codes for messageHandler, one per step of the post-resume chain plus the guide
     * dialog. The removeMessages and sendEmptyMessageDelayed calls rely on these codes being
     * distinct.
     */
    private final int msgCheckUpdate = 1;
    private final int msgCheckClipboard = 2;
    private final int msgCheckGuideDialog = 3;
    private final int msgShowGuideFloat = 4;
    private final int msgShowFloatOnResume = 5;
    /**
     * Page indexes that are shared by vpMainHome, tabViews and the icon arrays.
     */
    private final int tabHome = 0;
    private final int tabTransfer = 1;//根据viewpager中Fragment的添加顺序，进行相应的更改。
    private final int tabMyFiles = 2;
    /**
     * Set once the resume chain actually starts. While it is false, every onResume reschedules the
     * chain, so the chain starts at most once per activity instance.
     */
    private boolean floatShown;
    /**
     * Runs on the main looper, so every step may touch views and fragments. Its pending messages
     * are all cleared in onDestroy.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgCheckUpdate:
                    checkAppUpdate();
                    break;
                case msgCheckClipboard:
                    // The clipboard is read only while this activity is current, but the guide
                    // dialog step is queued 10 seconds later either way.
                    Activity current = AppLifecycleUtils.getInstance().getCurrentActivity();
                    if (current instanceof MainActivity) {
                        checkClipboardUrl();
                    }
                    sendEmptyMessageDelayed(msgCheckGuideDialog, 10000);
                    break;
                case msgCheckGuideDialog:
                    // When ImageLoader.isContextDestroyed reports this activity, fm stays null and
                    // the step does nothing.
                    FragmentManager fm = ImageLoader.isContextDestroyed(MainActivity.this) ? null : getSupportFragmentManager();
                    if (fm != null) {
                        DialogFragment cd = (DialogFragment) fm.findFragmentByTag(CheckEnterLinkDialog.DIALOG_TAG);
                        // In mode 1, with the guide not yet recorded as seen, any open link dialog
                        // is dismissed first so the guide dialog does not stack on top of it.
                        if (PlayerSettings.mode == 1 && !PrefsUtils.getBoolean2("guided_new_float", false)) {
                            if (cd != null && cd.isAdded()) {
                                cd.dismissAllowingStateLoss();
                            }
                            GuideFloatDialog guideFloatDialog = new GuideFloatDialog();
                            guideFloatDialog.show(ActivityTracker.getInstance().getTopActivity());
                        }
                    }
                    break;
                case msgShowGuideFloat:
                    new GuideFloatDialog().show(ActivityTracker.getInstance().getTopActivity());
                    break;
                case msgShowFloatOnResume:
                    // Starts the chain only when the app is in the foreground and no external
                    // activity is current. Otherwise floatShown stays false and the next onResume
                    // tries again.
                    if (!AppLifecycleUtils.getInstance().isExternalActivity()) {
                        if (AppLifecycleUtils.getInstance().isForeground()) {
                            floatShown = true;
                            AdTriggerManager.getInstance().scheduleIntervalAd();
                            messageHandler.sendEmptyMessage(msgCheckUpdate);
                        }
                    }
                    break;
            }
        }
    };

    @BindView(R.id.rl_root)
    View rlRoot;
    @BindColor(R.color.color_1e1e1e)
    int color_1e1e1e;
    @BindColor(R.color.color_ff7b00)
    int color_ff7b00;
    @BindView(R.id.fl_my_files)
    View fl_my_files;
    @BindView(R.id.iv_files_red_point)
    View ivFilesRedPoint;
    @BindView(R.id.vp_main_home)
    ViewPager2 vpMainHome;

    /**
     * Indexed by tab position. updateTabSelection loops over this array's length and reads
     * tabViews.get(i), so both arrays must match tabViews in length and order.
     */
    private final int[] tabIconsNormal = new int[]{R.drawable.ic_homepage, R.drawable.icon_file_transfer_normal, R.drawable.icon_my_files};
    private final int[] tabIconsSelected = new int[]{R.drawable.ic_homepage_select, R.drawable.icon_file_transfer_select, R.drawable.icon_my_files_select};
    private final List<TextView> tabViews = new ArrayList<>(tabIconsNormal.length);

    private BaseViewPager2Adapter<BaseFragment> pagerAdapter;

    private MusicPlayerBarFragment musicPlayerBar;
    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetStateChangeReceiver.addListener(MainApplication.getInstance());
        // Added in tab-index order: home, transfer, my files.
        tabViews.add((TextView) findViewById(R.id.btnHome));
        tabViews.add((TextView) findViewById(R.id.tv_transfer));
        tabViews.add((TextView) findViewById(R.id.btnMyFiles));

        List<BaseFragment> fragments = new ArrayList<>(tabViews.size());
        fragments.add(new HomeFragment());
        fragments.add(new TransferHomeFragment());
        fragments.add(new MyFilesFragment());
        // Swiping is off, so the page changes only through onTabClicked and handleIntent.
        vpMainHome.setUserInputEnabled(false);
        pagerAdapter = new BaseViewPager2Adapter<>(this, fragments);
        vpMainHome.setAdapter(pagerAdapter);
        musicPlayerBar = new MusicPlayerBarFragment();
        replaceFragment(R.id.fl_play_bar_container, musicPlayerBar, "music_player_bar");
        observeRedPoint();
        // The launch intent is handled here; later intents arrive through onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token matches every message, so no chain step or queued guide dialog runs against
        // the destroyed activity.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it rather than the launch
        // intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        RedPointManager.getInstance().setRedPoint(1, false);
        RedPointManager.getInstance().setRedPoint(2, false);
        // The pending message is removed first, so quick repeated resumes leave just one message,
        // which fires 1 second after the latest resume.
        if (!floatShown) {
            int adcFlag = AdcManager.DEFAULT_FLAG;
            messageHandler.removeMessages(msgShowFloatOnResume);
            messageHandler.sendEmptyMessageDelayed(msgShowFloatOnResume, 1000);
        }
    }

    /**
     * An absent or unknown "it_from" value does nothing. The "flat_window" case clicks the files
     * tab, which runs onTabClicked (hiding the red point and maybe scheduling the guide), and then
     * also sets the page directly.
     */
    private void handleIntent(Intent intent) {
        String from = intent.getStringExtra("it_from");
        if ("third_part".equals(from)) {
            handleThirdPartIntent(intent);
        } else if ("other_page".equals(from)) {
            String url = intent.getStringExtra("it_open_url");
            String webEnterSource = intent.getStringExtra("it_web_enter_source");
            openUrlInWebFragment(url, null,webEnterSource);
        } else if ("flat_window".equals(from)) {
            fl_my_files.performClick();
            vpMainHome.setCurrentItem(tabMyFiles, false);
        }
    }

    /**
     * Returns true for the "web", "video" and "audio" types and false for any other. For video and
     * audio, the Uri is resolved to a file path and looked up in LocalMediaCache. A miss builds a
     * new item with a random UUID, a default format and the source "System". The one-item list is
     * then played from index 0.
     */
    private boolean handleThirdPartIntent(Intent intent) {
        String fileType = intent.getStringExtra("it_third_file_type");
        String thirdPartUrl = intent.getStringExtra("url");
        if ("web".equals(fileType)) {
            openUrlInWebFragment(thirdPartUrl, null,null);
            return true;
        } else if ("video".equals(fileType)) {
            String realPath = UriUtils.getRealPath(this, Uri.parse(thirdPartUrl));
            VideoFile videoFile = LocalMediaCache.getInstance().findVideoByPath(realPath);
            if (videoFile == null) {
                videoFile = new VideoFile(UUID.randomUUID().toString(), true);
                videoFile.setFormat("mp4");
                videoFile.setFilePath(realPath);
                videoFile.setWebSource("System");
            }
            PlaylistManager.getInstance().play(this, Collections.singletonList(videoFile), 0, null);
            return true;
        } else if ("audio".equals(fileType)) {
            String realPath = UriUtils.getRealPath(this, Uri.parse(thirdPartUrl));
            MusicFile musicFile = LocalMediaCache.getInstance().findMusicByPath(realPath);
            if (musicFile == null) {
                musicFile = new MusicFile(UUID.randomUUID().toString(), true);
                musicFile.setFormat("mp3");
                musicFile.setFilePath(realPath);
                musicFile.setWebSource("System");
            }
            StringBuilder sb = new StringBuilder().append("----->realPath is").append(realPath);
            PlaybackManager.getInstance().playList(this, Collections.singletonList(musicFile), 0, null);
            return true;
        }
        return false;
    }
    /**
     * Cancels a guide dialog queued by scheduleGuideFloat, provided its 1-second delay has not yet
     * passed.
     */
    public void cancelGuideFloat() {
        messageHandler.removeMessages(msgShowGuideFloat);
    }

    // Replaces the web container content with an empty fragment.
    public void resetWebContainer() {
        replaceFragmentAnimated(R.id.fl_web_main_container, new Fragment(), null, false);
    }

    @OnClick({R.id.btnHome, R.id.fl_my_files, R.id.tv_transfer})
    public void onTabClicked(View tab) {
        int curItemIndex;
        int id = tab.getId();
        if (id == R.id.fl_my_files) {
            curItemIndex = tabMyFiles;
        } else if (id == R.id.tv_transfer) {
            curItemIndex = tabTransfer;
        } else {
            curItemIndex = tabHome;
        }
        musicPlayerBar.setBarVisible(curItemIndex != tabTransfer);
        if (vpMainHome.getCurrentItem() != curItemIndex) {
            vpMainHome.setCurrentItem(curItemIndex, false);
            updateTabSelection(curItemIndex);
        }
        if (curItemIndex == tabMyFiles) {
            ivFilesRedPoint.setVisibility(View.GONE);
            scheduleGuideFloat();
        }
    }

    public void showMyFilesTab() {
        // The cast relies on index tabMyFiles holding the MyFilesFragment added in onCreate. The
        // flag is set before the switch, so the fragment already has it when it is shown.
        MyFilesFragment mff = (MyFilesFragment) pagerAdapter.getFragment(tabMyFiles);
        mff.setPendingPrivate(true);
        onTabClicked(fl_my_files);
    }

    /**
     * Example: selectedTabIndex 1 gives the transfer tab its selected icon and color_ff7b00, while
     * home and files get their normal icons and color_1e1e1e. An index outside 0..2 leaves every
     * tab in its normal style.
     */
    private void updateTabSelection(int selectedTabIndex) {
        int tabCount = tabIconsNormal.length;
        for (int i = 0; i < tabCount; i++) {
            TextView tabView = tabViews.get(i);
            int resId;
            if (i == selectedTabIndex) {
                resId = tabIconsSelected[i];
                tabView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, resId, 0, 0);
                tabView.setTextColor(color_ff7b00);
            } else {
                resId = tabIconsNormal[i];
                tabView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, resId, 0, 0);
                tabView.setTextColor(color_1e1e1e);
            }
        }
    }

    /**
     * Hides the web fragment rather than removing it, so openUrlInWebFragment can reuse it later.
     * Returns false when no web fragment is visible, so the caller can tell that nothing was
     * closed.
     */
    public boolean closeWebFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_web_main_container);
        if (fragment instanceof WebViewMainFragment && !fragment.isHidden()) {
            hideFragment(fragment, true);
            ((WebViewMainFragment) fragment).pauseCurrentFragment();
            return true;
        }
        return false;
    }
    public void openUrlInWebFragment(String url, String title,String webEnterSource) {
        // An existing web fragment that is added and not detached gets a new window and is then
        // shown and resumed. Otherwise a fresh fragment replaces whatever is in the container,
        // including the empty fragment left by resetWebContainer.
        Fragment webMainFragment = getSupportFragmentManager().findFragmentById(R.id.fl_web_main_container);
        if (webMainFragment instanceof WebViewMainFragment
                && webMainFragment.isAdded() && !webMainFragment.isDetached()) {
            WebViewMainFragment wvf = (WebViewMainFragment) webMainFragment;
            wvf.addWindow(url, title,webEnterSource);
            showFragment(webMainFragment, true);
            wvf.resumeCurrentFragment();
        } else {
            webMainFragment = WebViewMainFragment.newInstance(url, title,webEnterSource);
            replaceFragmentAnimated(R.id.fl_web_main_container, webMainFragment, null, true);
        }
    }

    private void observeRedPoint() {
        // The observer is bound to this activity's lifecycle. A status with index 5 shows the
        // files-tab red point, which onTabClicked hides again when that tab is clicked.
        DownloadStatusBus.observeDownloadStatus(this, new Observer<DownloadHolder>() {
            @Override
            public void onChanged(DownloadHolder holder) {
                if (holder.getIndex() == 5) {
                    ivFilesRedPoint.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Only the first clip item's text counts. The text is parsed with java.net.URL, and the dialog
     * opens only when a non-empty host comes back. Plain words throw MalformedURLException, which
     * is swallowed and leaves host empty. A URL with no host part also shows nothing.
     */
    private void checkClipboardUrl() {
        ClipboardManager clipboardManager = (ClipboardManager) AppThread.getMainContext().getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        String str = null;
        if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getText() != null) {
            str = clipData.getItemAt(0).getText().toString().trim();
        }
        String host = "";
        if (!TextUtils.isEmpty(str)) {
            try {
                URL url = new URL(str);
                host = url.getHost();
            } catch (Exception ignored) {
            }
        }
        if (!TextUtils.isEmpty(host)) {
            showCheckLinkDialog(str);
        }
    }

    private void showCheckLinkDialog(String url) {
        CheckEnterLinkDialog dialog = CheckEnterLinkDialog.newInstance();
        dialog.setLink(url);
        dialog.show(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manager exists only once checkAppUpdate has started an update flow, so results that
        // arrive before then are not forwarded.
        if (inAppUpdateManager != null) {
            inAppUpdateManager.onActivityResult(requestCode, resultCode);
        }
    }

    /**
     * Queues the guide dialog 1 second later when all of these hold: more than 24 hours
     * (86,400,000 ms) have passed since the stored show time; mode is not 1 or the guide is
     * already marked seen; and BrandAdapterManager reports no support. A missing time reads as 0,
     * so the interval equals the current epoch time and the 24-hour check passes.
     */
    public void scheduleGuideFloat() {
        long lastShowTime = PrefsUtils.getLong2("flat_dialog_show_time", 0);
        long timeInterval = System.currentTimeMillis() - lastShowTime;
        boolean isModeFloat = PlayerSettings.mode == 1;
        boolean modeSame = isModeFloat && PrefsUtils.getBoolean2("guided_new_float", false);

        if (timeInterval > 3600 * 1000 * 24 && ((!isModeFloat) || modeSame)) {
            if (!BrandAdapterManager.getInstance().isSupported(AppThread.getMainContext())) {
                messageHandler.sendEmptyMessageDelayed(msgShowGuideFloat, 1000);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the web fragment or the current pager page reports full
        // screen. Only otherwise does the default back handling run.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_web_main_container);
        if (fragment instanceof WebViewMainFragment) {
            if (((WebViewMainFragment) fragment).isFullScreen()) {
                return;
            }
        }
        int pagerCurrentIndex = vpMainHome.getCurrentItem();
        BaseFragment curFragment = pagerAdapter.getFragment(pagerCurrentIndex);
        if (curFragment.isFullScreen()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Created at most once by checkAppUpdate, then shared with onActivityResult and the upgrade
     * dialog.
     */
    private InAppUpdateManager inAppUpdateManager;

    /**
     * When the strategy passes (version code above 305 and shouldPrompt true), this starts one
     * update check, and later passes return early once a manager exists. Otherwise the chain moves
     * on to the clipboard check after 1 second. So a prompted update skips both the clipboard step
     * and the guide dialog step.
     */
    private void checkAppUpdate() {
        UpdateStrategy strategy = GoogleUpgradeManager.getInstance().getStrategy();
        if (strategy != null && strategy.getVersionCode() > 305
                && GoogleUpgradeManager.getInstance().shouldPrompt(strategy)) {
            if (inAppUpdateManager != null) {
                return;
            }
            // Strategy type 1 maps to 1, and every other type maps to 0.
            inAppUpdateManager = new InAppUpdateManager(this, strategy.getType() == 1 ? 1 : 0);
            inAppUpdateManager.setCallback(new InAppUpdateManager.DownloadedListener() {
                @Override
                public void onDownloaded() {
                    showFlexibleUpgradeDialog();
                }
            });
            inAppUpdateManager.checkForUpdate();
        } else {
            messageHandler.sendEmptyMessageDelayed(msgCheckClipboard, 1000);
        }
    }

    /**
     * Reached only from the manager's download callback, so inAppUpdateManager is non-null when
     * the dialog action installs the update.
     */
    private void showFlexibleUpgradeDialog() {
        FlexibleUpgradeDialog flexibleUpgradeDialog = new FlexibleUpgradeDialog();
        flexibleUpgradeDialog.setListener(new BaseDialogFragment.ActionListener2() {
            @Override
            public void onAction(BaseDialogFragment fragment) {
                inAppUpdateManager.installUpdate();
            }
        });
        flexibleUpgradeDialog.show(this);
    }

    /**
     * Packs exactly the extras that handleIntent's "other_page" branch reads; the web page then
     * opens with a null title.
     */
    public static void startMainActivityWithUrl(Context context, String url, String webEnterSource) {
        Bundle data = new Bundle();
        data.putString("it_open_url", url);
        data.putString("it_from", "other_page");
        data.putString("it_web_enter_source", webEnterSource);
        ActivityNavigator.start(context, MainActivity.class, data);
    }
}

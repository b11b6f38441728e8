/*
 * Shows the user's profile screen: an avatar, a name built from the device id, version text, and
 * bookmark, history and site counts that are loaded off the main thread into a Stats holder. The
 * bookmark and history rows open their screens for a result, and onActivityResult takes the
 * updated count from result code 10 for history or 11 for bookmarks. Other taps share the app,
 * open feedback or help, or switch the main activity to its files tab. Outside release builds,
 * quick taps on the version text open an API switch dialog.
 */
package com.drasavik.vidtubeapp.ui.selfcenter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.brarinex.base.AppThread;
import com.brarinex.base.MagCoreConfig;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.base.activity.BaseActivity;
import com.drasavik.vidtubeapp.img.RoundImageView;
import com.drasavik.vidtubeapp.ui.bookmark.BookmarkActivity;
import com.drasavik.vidtubeapp.ui.dialog.ChangeApiDialog;
import com.drasavik.vidtubeapp.ui.dialog.FeedbackDialog;
import com.drasavik.vidtubeapp.ui.mainweb.WebWindowStore;
import com.drasavik.vidtubeapp.util.ActivityNavigator;
import com.drasavik.vidtubeapp.util.AvatarHelper;
import com.drasavik.vidtubeapp.util.BookmarkManager;




import app.ads.BoostManager;
import app.net.ServerConfig;
import config.AdConfig2;
import tracker.ActivityTracker;
import settings.PlayerSettings;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;


public class SelfCenterActivity extends BaseActivity {

    /**
     * Extra key under which child screens return their updated count; BrowserHistoryActivity
     * writes it.
     */
    public static String INTENT_COUNT_KEY = "intent_count";
    /**
     * Version taps counted within the 2-second window. It resets to 0 on a slow tap or once the
     * dialog opens.
     */
    public int tapCount;
    /**
     * Time of the last version tap in milliseconds. Because it starts at 0, the first tap always
     * falls outside the window.
     */
    public long lastTapTime = 0;

    /**
     * Counts from the last load. It is null until loadStats delivers, so readers check for null
     * first.
     */
    public Stats stats;

    private void loadStats() {
        Observable.create(new ObservableOnSubscribe<Stats>() {
            @Override
            public void subscribe(ObservableEmitter<Stats> emitter) {
                // Runs on an IO thread, and only the values gathered here are passed on to the
                // main thread.
                int bookmarkCount = BookmarkManager.getInstance().getBookmarkCount();
                int historyCount = WebWindowStore.getHistoryCount();
                Stats stats = new Stats();
                stats.setBookmarkCount(bookmarkCount);
                stats.setHistoryCount(historyCount);
                stats.setSitesCount(PlayerSettings.siteCount);
                emitter.onNext(stats);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Stats>() {
                    @Override
                    public void onNext(Stats stats) {
                        // Kept so the sites row and later results can read the counts.
                        SelfCenterActivity.this.stats = stats;
                        tvBookmarkCount.setText(String.valueOf(stats.getBookmarkCount()));
                        tvHistoryCount.setText(String.valueOf(stats.getHistoryCount()));
                        tvSitesCount.setText(String.valueOf(stats.getSitesCount()));
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
        // These run right away on the calling thread, before the counts arrive.
        rivUserAvatar.setImageResource(AvatarHelper.getAvatarRes());
        tvUserName.setText(AppThread.getMainContext().getString(R.string.self_center_user, MagCoreConfig.deviceId));
        tvVersion.setText(AppThread.getMainContext().getString(R.string.self_center_version, "3.0.5.1"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child closed without setting a result brings null data and changes nothing.
        if (data == null) {
            return;
        }
        // Both child screens are started with request code 0, so only the result code tells
        // history from bookmarks.
        if (resultCode == 10) {//history
            int count = data.getIntExtra(INTENT_COUNT_KEY, 0);
            // A result can arrive before loadStats has finished, and the text is updated even
            // then.
            if (stats != null) {
                stats.setHistoryCount(count);
            }
            tvHistoryCount.setText(String.valueOf(count));
        } else if (resultCode == 11) {//bookmark
            int count = data.getIntExtra(INTENT_COUNT_KEY, 0);
            if (stats != null) {
                stats.setBookmarkCount(count);
            }
            tvBookmarkCount.setText(String.valueOf(count));
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_self_center;
    }

    @Override
    public void initViews() {
    }

    @OnClick({R.id.iv_back, R.id.ll_bookmark, R.id.ll_history, R.id.ll_sites, R.id.tv_share_vidtube, R.id.tv_feedback, R.id.tv_go_help, R.id.tv_reset_private_psw,R.id.tv_version})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_bookmark:
                // Request code 0 is used for both screens, and onActivityResult ignores it.
                ActivityNavigator.startForResult(this, BookmarkActivity.class, 0);
                break;
            case R.id.ll_history:
                ActivityNavigator.startForResult(this, BrowserHistoryActivity.class, 0);
                break;
            case R.id.ll_sites:
                // Opens a new window only when the loaded site count is above 0, and does nothing
                // before stats has loaded.
                if (stats != null && stats.getSitesCount() > 0) {
                    MainActivity.startMainActivityWithUrl(this, null, "create_new");
                }
                break;
            case R.id.tv_share_vidtube:
                BoostManager.getInstance().shareApp(this);
                break;
            case R.id.tv_feedback:
                FeedbackDialog feedbackDialog = new FeedbackDialog();
                feedbackDialog.show(this);
                break;
            case R.id.tv_go_help:
                MainActivity.startMainActivityWithUrl(this, AdConfig2.getInstance().getUrl("helps/?bp_noc=2"), null);
                break;
            case R.id.tv_version:
                // Outside release builds, quick repeated taps open the API switch dialog
                if (TextUtils.equals("release", ServerConfig.buildType)) {
                    break;
                }
                // Each tap within 2000 ms of the one before adds to the count, and a slower tap
                // restarts it at 0. From a fresh start, taps at 0, 800 and 1500 ms give counts 0,
                // 1 and 2, so the third tap opens the dialog.
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTapTime < 2000) {
                    tapCount++;
                    lastTapTime = currentTime;

                    if (tapCount >= 2) {
                        tapCount = 0;
                        new ChangeApiDialog().show(this);
                    }
                } else {
                    tapCount = 0;
                    lastTapTime = currentTime;
                }
                break;
            case R.id.tv_reset_private_psw:
                // Switches the main activity to its files tab, then closes this screen so that tab
                // is shown.
                ActivityTracker.getInstance().getMainActivity().showMyFilesTab();
                finish();
                break;
        }
    }

    @BindView(R.id.v_top_back)
    View vTopBack;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.riv_user_avatar)
    RoundImageView rivUserAvatar;
    @BindView(R.id.tv_bookmark_count)
    TextView tvBookmarkCount;
    @BindView(R.id.tv_history_count)
    TextView tvHistoryCount;
    @BindView(R.id.tv_sites_count)
    TextView tvSitesCount;
    @BindView(R.id.tv_version)
    TextView tvVersion;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A gradient from the theme color to transparent, drawn top to bottom by
        // GradientDrawable's default orientation.
        int[] colors = new int[]{ContextCompat.getColor(AppThread.getMainContext(), R.color.color_ffbb3b), Color.TRANSPARENT};
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColors(colors);
        vTopBack.setBackground(drawable);
        loadStats();
    }

    /**
     * A plain holder for the three counts shown on this screen. onActivityResult edits it in
     * place.
     */
    public static class Stats {
        public int bookmarkCount;
        public int historyCount;
        public int sitesCount;

        public int getBookmarkCount() {
            return bookmarkCount;
        }

        public int getHistoryCount() {
            return historyCount;
        }

        public int getSitesCount() {
            return sitesCount;
        }

        public void setBookmarkCount(int bookmarkCount) {
            this.bookmarkCount = bookmarkCount;
        }

        public void setHistoryCount(int historyCount) {
            this.historyCount = historyCount;
        }

        public void setSitesCount(int sitesCount) {
            this.sitesCount = sitesCount;
        }
    }
}

/*
 * Runs the launch screen: it gets privacy consent, asks for missing permissions, waits for app and
 * ad SDK initialisation, shows a startup ad and then opens MainActivity with any link or media
 * passed in by another app. Control goes onResume, showPrivacyDialog, startupSequence,
 * requestPermissions, then a MSG_INIT_AD_START message to initAdsAndStart, and from there loadAd.
 * If app initialisation is still running, initAdsAndStart parks on welcomeCallback and is called
 * again when it finishes. Every route that ends the screen, whether the ad callbacks, the 8000 ms
 * timeout or the end of the progress animation, goes through openMainActivity.
 */
package com.drasavik.vidtubeapp.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brarinex.base.AppThread;
import com.brarinex.base.MagCoreConfig;
import com.priraro.ssp.Magnet;
import com.priraro.ssp.OnInitializationListener;
import com.priraro.ssp.request.AdResponse;
import com.drasavik.vidtubeapp.AppStartupManager;
import com.drasavik.vidtubeapp.MainApplication;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.adc.AdcManager;
import com.drasavik.vidtubeapp.base.activity.BaseActivity;
import com.drasavik.vidtubeapp.net.ResultException;
import com.drasavik.vidtubeapp.ui.dialog.AppPrivacyDialog;
import com.drasavik.vidtubeapp.ui.dialog.BaseDialogFragment;
import com.drasavik.vidtubeapp.ui.dialog.PermissionStayDialog;
import com.drasavik.vidtubeapp.update.GoogleUpgradeManager;
import com.drasavik.vidtubeapp.util.ActivityNavigator;
import com.drasavik.vidtubeapp.util.LaunchStateUtil;
import com.drasavik.vidtubeapp.util.PermissionUtils;
import com.drasavik.vidtubeapp.util.PrefsUtils;
import com.drasavik.vidtubeapp.util.StoragePaths;


import app.ads.StartupAdManager;

import api.ServerApi;

import app.net.ResultCallback;

import core.InitCallback;

import app.imageload.ImageLoader;

import settings.PlayerSettings;

import stats.AppEvents;
import stats.ThinkingAnalytics;

import task.BackgroundTaskManager;

import tracker.ActivityTracker;

import utils.TimeFormatter;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 启动页：权限请求与应用初始化
 */
public class WelcomeActivity extends BaseActivity {

    //MSG
    private static final int MSG_INIT_AD_START = 1;
    /**
     * Sent by loadAd with an 8000 ms delay, so the main screen opens even if the ad callbacks
     * never arrive.
     */
    private static final int MSG_AD_TIME_OUT = 2;

    /**
     * Hidden until a trigger ad is reported, then animated by updateProgress.
     */
    public ProgressBar progressBar;
    /**
     * Null until updateProgress(true) first runs, which is why the hide branch checks it.
     */
    public ValueAnimator progressAnimator;
    /**
     * Stays null unless the launch intent was an ACTION_VIEW with data; openMainActivity then
     * picks the plain start.
     */
    public Bundle launchExtras;
    /**
     * True only for the first pass through initAdsAndStart, which then sets it false, so any later
     * pass resets background tasks instead of creating directories.
     */
    public boolean coldStart = true;

    @Override
    public int getLayoutResId() {
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        progressBar = findViewById(R.id.pb_progress);
        handler2 = new WelcomeHandler(this);
    }

    /**
     * Makes the privacy step run once per instance, because onResume runs again after the dialogs,
     * the permission prompt and the settings screen return.
     */
    public boolean resumed;
    @Override
    public void onResume() {
        super.onResume();
        if (!resumed) {
            resumed = true;
            showPrivacyDialog();
        }
    }

    @Override
    public void initViews() {
    }


    /**
     * Keeps only a weak reference so the queued 8000 ms timeout does not hold a finished activity
     * in memory. Messages that arrive after the activity has been collected are dropped.
     */
    public static class WelcomeHandler extends Handler {
        public final WeakReference<WelcomeActivity> activityRef;

        public WelcomeHandler(WelcomeActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            Reference<WelcomeActivity> ref = activityRef;
            if (ref == null) return;
            final WelcomeActivity activity = ref.get();
            if (activity == null) return;

            switch (msg.what) {
                case MSG_INIT_AD_START:
                    activity.initAdsAndStart();
                    break;
                case MSG_AD_TIME_OUT:
                    activity.openMainActivity();
                    break;
            }
        }
    }

    /**
     * Created in onCreate; every start and timeout message goes through it, and onDestroy clears
     * its queue.
     */
    public WelcomeHandler handler2;

    /**
     * 展示隐私弹窗
     */
    public final void showPrivacyDialog() {
        // The accepted flag is stored on accept, so later launches skip the dialog. Refusing
        // closes every tracked activity and nothing else starts.
        if (!PrefsUtils.getBoolean2("app_privacy_accepted", false)) {
            AppPrivacyDialog dialog = new AppPrivacyDialog();
            dialog.setOnAcceptListener(new BaseDialogFragment.ActionListener2() {
                @Override
                public void onAction(BaseDialogFragment dialog) {
                    PrefsUtils.putBoolean("app_privacy_accepted", true);
                    startupSequence();
                }
            }).setOnRefuseListener(new BaseDialogFragment.ActionListener2() {
                @Override
                public void onAction(BaseDialogFragment dialog) {
                    ActivityTracker.getInstance().finishAll();
                }
            });
            dialog.show(WelcomeActivity.this);
        } else {
            startupSequence();
        }
    }

    /**
     * The upgrade prompt flag and the lifecycle call run before the other steps.
     * requestPermissions must come last because it is the step that moves the flow on.
     */
    public final void startupSequence() {
        GoogleUpgradeManager.getInstance().setPendingPrompt(true);
        AppLifecycleUtils.getInstance().onAppBackground();

        initWindowInsets();
        handleIntentData();
        uploadFcmToken();
        requestPermissions();
    }

    /**
     * The token and its uploaded flag live in the private preferences file FCM_TOKEN. An upload
     * happens only when a token exists and is not yet marked, and a failure leaves the flag false,
     * so the next launch tries again.
     */
    public final void uploadFcmToken() {
        SharedPreferences perferences = getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE);
        String token = perferences.getString("FCM_TOKEN", null);
        boolean isUploaded = perferences.getBoolean("IS_UPLOADED", false);
        if (token != null && !isUploaded) {
            ServerApi.uploadFcmToken(new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object o) {
                    markTokenUploaded();
                }

                @Override
                public void onFailure(@androidx.annotation.NonNull ResultException e) {
                }
            }, perferences.getString("FCM_TOKEN", null), "");
        }

    }

    /**
     * 记录导航栏高度，并监听导航栏是否可见
     */
    public final void initWindowInsets() {
        // The height is stored first because the listener below compares each bottom inset against
        // it.
        int navigationBarHeight = TimeFormatter.getNavigationBarHeight(this);
        PlayerSettings.navBarHeight = navigationBarHeight;
        Window w = getWindow();
        w.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(@NonNull View v, @Nullable WindowInsets insets) {

                boolean navigationBarVisible = false;
                if (insets != null) {
                    int systemWindowInsetBottom = insets.getSystemWindowInsetBottom();
                    // Visible only when the bottom inset equals the recorded height exactly. For
                    // example, with a height of 126 an inset of 0 or of 80 counts as hidden. The
                    // insets are returned unchanged.
                    if (systemWindowInsetBottom == PlayerSettings.navBarHeight) {
                        navigationBarVisible = true;
                    }
                }
                PlayerSettings.navBarVisible = navigationBarVisible;
                return insets;
            }
        });
    }

    public final void initAppCore() {
        // AppThread gets the application context only when it has none, so a second pass does not
        // initialise it again.
        if (AppThread.getMainContext() == null) {
            AppThread.init(getApplication());
        }

        AppStartupManager.getInstance().initializeApp();
        // initializeApp fires no callback when the app was already initialised, so the ads and
        // the main screen are started from here; initAdsAndStart waits if init is still running.
        handler2.sendEmptyMessage(MSG_INIT_AD_START);
    }

    public final void requestPermissions() {
        // The branch reads PlayerSettings.missingPermissionCount right after this call rather than
        // the size of the returned list. Request code 198 brings the answer back to
        // onRequestPermissionsResult.
        List<String> missingPermissions = PermissionUtils.getMissingPermissions(this, true);
        if (PlayerSettings.missingPermissionCount > 0) {
            // Registered before the prompt so the callback is in place if app initialisation
            // finishes while the user decides.
            registerWelcomeCallback();
            PermissionUtils.requestPermissions(this, missingPermissions, 198);
        } else {
            handler2.sendEmptyMessage(MSG_INIT_AD_START);
        }
    }


    public final void handleIntentData() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        // Only ACTION_VIEW with a data URI is handled. An http or https scheme wins over the MIME
        // type, so an https link to a video is typed web. Otherwise, for example, video/mp4 gives
        // video and audio/mpeg gives audio. it_from is added in every case, so a URI matching none
        // of these still yields a bundle holding only it_from.
        if (android.content.Intent.ACTION_VIEW.equals(action) && data != null) {
            String scheme = data.getScheme();
            String host = data.getHost();
            String mimeType = intent.getType();
            String url = data.toString();
            launchExtras = new Bundle();
            if (scheme != null && scheme.startsWith("http")) {
                launchExtras.putString("it_third_file_type", "web");
                launchExtras.putString("host", host);
                launchExtras.putString("url", url);
                launchExtras.putString("scheme", scheme);
            } else if (mimeType != null && mimeType.startsWith("video")) {
                launchExtras.putString("it_third_file_type", "video");
                launchExtras.putString("mimeType", mimeType);
                launchExtras.putString("url", url);
            } else if (mimeType != null && mimeType.startsWith("audio")) {
                launchExtras.putString("it_third_file_type", "audio");
                launchExtras.putString("mimeType", mimeType);
                launchExtras.putString("url", url);
            }
            launchExtras.putString("it_from", "third_part");
        }
    }


    public final void initAdsAndStart() {
        // If initialisation is still running, this method returns and welcomeCallback calls it
        // again once initialisation finishes.
        if (!AppStartupManager.getInstance().isInitialized()) {
            registerWelcomeCallback();
            return;
        }
        AppStartupManager.getInstance().loadAdSpaces();
        if (coldStart) {
            StoragePaths.createDirs();
        } else {
            BackgroundTaskManager.getInstance().reset();
            BackgroundTaskManager.getInstance().startTask(1, true);
        }
        // The cold-start value is copied before the field is cleared, because the async branch
        // reads it later on the main thread.
        final boolean wasColdStart = coldStart;
        coldStart = false;
        if (Magnet.isAdInitialized()) {
            loadAd(wasColdStart);
        } else {
            // The ad config load and SDK setup run on an io thread. Exactly one value is emitted
            // when the SDK reports back, whether or not it succeeded, so the startup ad is
            // attempted either way.
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) {
                    AdcManager.getInstance().loadConfig();

                    Magnet.initializeAd(new OnInitializationListener() {
                        @Override
                        public void onInitialized(boolean success, String error) {
                            emitter.onNext(1);
                        }
                    });
                    Magnet.setOnThunderTrackListener(MainApplication.trackListener);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Integer integer) {
                    // The emission can arrive after the user has left, so a destroyed activity
                    // ends the chain here before analytics start or an ad loads.
                    if (ImageLoader.isContextDestroyed(WelcomeActivity.this)) return;

                    ThinkingAnalytics.getInstance().init(AppThread.getMainContext());
                    AppEvents.setUserGaid(MagCoreConfig.gaid);
                    AppEvents.logFirstOpen();
                    // The floating-window event is logged only when LaunchStateUtil reports a
                    // first launch.
                    if (LaunchStateUtil.INSTANCE.isFirstLaunch(WelcomeActivity.this)) {
                        AppEvents.logFloatingWindowOpen();
                    }
                    loadAd(wasColdStart);
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            });
        }
    }

    public InitCallback welcomeCallback;

    //等待base的初始化完成
    public final void registerWelcomeCallback() {
        // One callback instance is created and then registered again on every call. It re-enters
        // initAdsAndStart, so a pass made before initialisation finished is simply repeated.
        if (welcomeCallback == null) {
            welcomeCallback = new InitCallback() {
                @Override
                public void onInitialized() {
                    initAdsAndStart();
                }
            };
        }
        AppStartupManager.getInstance().setInitCallback(welcomeCallback);
    }

    /**
     * Showing runs an 8000 ms eased fill from 0 to the bar's maximum. Reaching the maximum stops
     * ad triggers 3 and 1 and opens the main screen.
     */
    public final void updateProgress(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            final int maxProgress = progressBar.getMax();
            progressAnimator = ValueAnimator.ofInt(0, maxProgress);
            progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            progressAnimator.setDuration(8000);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@androidx.annotation.NonNull ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    progressBar.setProgress(value);
                    if (value >= maxProgress) {
                        Magnet.stopTrigger(3);
                        Magnet.stopTrigger(1);
                        openMainActivity();
                    }
                }
            });

            progressAnimator.start();
        } else {
            progressBar.setVisibility(View.GONE);
            // Listeners are removed before cancel so the animator cannot call openMainActivity
            // again after the screen has been closed or destroyed.
            if (progressAnimator != null) {
                progressAnimator.removeAllUpdateListeners();
                progressAnimator.cancel();
            }
        }
    }

    public final void loadAd(boolean showLoading) {
        // The timeout is not removed when a trigger ad starts the progress bar, so whichever comes
        // first, the 8000 ms message or an ad callback, opens the main screen. The delay is
        // counted from here, so it can end the screen before the animation completes.
        handler2.sendEmptyMessageDelayed(MSG_AD_TIME_OUT, 8000);
        StartupAdManager.getInstance().loadStartupAd(this, showLoading, new StartupAdManager.AdLoadCallback() {
            @Override
            public void onSuccess2(AdResponse view, String source) {
                openMainActivity();
            }

            @Override
            public void onFail() {
                openMainActivity();
            }

            @Override
            public void onTriggered(boolean hasTriggerAd) {
                if (hasTriggerAd) {
                    updateProgress(true);
                } else {
                    openMainActivity();
                }
            }
        });
    }

    public final void openMainActivity() {
        // This guard makes repeated calls harmless, because the timeout, the ad callbacks and the
        // animation can all reach this method.
        if (ImageLoader.isContextDestroyed(WelcomeActivity.this)) return;

        updateProgress(false);
        if (launchExtras != null) {
            ActivityNavigator.startWithExtras(WelcomeActivity.this, MainActivity.class, launchExtras);
        } else {
            ActivityNavigator.start(WelcomeActivity.this, MainActivity.class);
        }
        // Finishing makes the later triggers (timeout, ad callback, progress end) return above.
        finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both the local reference and the manager's callback are cleared so a late end of
        // initialisation cannot call back into a destroyed screen. Removing every handler message
        // stops the pending timeout and start messages.
        welcomeCallback = null;
        updateProgress(false);
        AppStartupManager.getInstance().setInitCallback(null);
        if (handler2 != null) {
            handler2.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 199 is the return from the settings screen opened by the stay dialog. If
        // permissions are still missing they are requested again with 198; a count of 0 continues
        // startup, and a negative count does nothing.
        if (requestCode == 199) {

            List<String> missingPermissions = PermissionUtils.getMissingPermissions(this, false);
            int count = PlayerSettings.missingPermissionCount;
            if (count > 0) {
                PermissionUtils.requestPermissions(this, missingPermissions, 198);
            } else if (count == 0) {
                initAppCore();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the prompt started with 198 is handled. The returned list is ignored because the
        // decision uses the count read after the call.
        if (requestCode == 198) {
            PermissionUtils.getMissingPermissions(this, false);
            if (PlayerSettings.missingPermissionCount > 0) {
                showPermissionStayDialog();
            } else {
                initAppCore();
            }
        }
    }

    /**
     * Accepting opens the permission settings with request code 199, which onActivityResult
     * handles. Refusing closes every tracked activity.
     */
    public final void showPermissionStayDialog() {
        new PermissionStayDialog()
                .setAcceptListener(new BaseDialogFragment.ActionListener2() {
                    @Override
                    public void onAction(BaseDialogFragment dialog) {
                        PermissionUtils.openPermissionSettings(WelcomeActivity.this, 199);
                    }
                })
                .setRefuseListener(new BaseDialogFragment.ActionListener2() {
                    @Override
                    public void onAction(BaseDialogFragment dialog) {
                        ActivityTracker.getInstance().finishAll();
                    }
                })
                .show(this);
    }

    /**
     * apply writes the flag asynchronously, so the next uploadFcmToken reads it without blocking
     * the main thread.
     */
    public final void markTokenUploaded() {
        SharedPreferences perferences = getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = perferences.edit();
        editor.putBoolean("IS_UPLOADED", true);
        editor.apply();
    }
}

/*
 * Android service that owns the PlayerController and connects it to the rest of the app. onCreate
 * builds the player and registers it with PlaybackManager. It also subscribes to LiveEventBus
 * topics for entering or leaving the foreground and for refreshing the notification on track
 * changes. onStartCommand maps intent actions to player calls. The inner PlaybackCallback receives
 * player events, forwards them to the listener taken from PlaybackManager, and drives the wake
 * lock, Wi-Fi lock, audio focus and notification state. Focus, the noisy-audio receiver and the
 * throttled notification stream are set up lazily on the first track change or resume, and
 * onDestroy undoes these registrations.
 */
package com.drasavik.vidtubeapp.musicplayer;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import app.library.cache.LocalMediaCache;
import app.core.PlaybackWakeLock;
import app.player.MusicNotification;
import app.player.PlaybackListener;
import app.player.PlaybackManager;
import app.player.PlayerController;
import app.player.SessionManager;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.model.MusicFile;

import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class PlayerService extends Service {
    public static final int defaultCode = 0;
    /**
     * Both startForeground branches use this one id, so each new foreground notification replaces
     * the previous one.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = 12321;
    public volatile Looper looper;
    public ComponentName mediaButtonReceiver;
    public volatile ServiceHandler handler;
    public AudioManager audioManager = null;
    public PowerManager.WakeLock wakeLock = null;

    /**
     * Set at the start of onDestroy so that callbacks arriving during teardown skip notification
     * updates.
     */
    public boolean isDestroyedFlag;
    public PlayerController player;
    /**
     * Guards initializeOnce so setUp, with its receiver registration and notification
     * subscription, runs at most once per service instance.
     */
    public boolean initialized;
    /**
     * Created in subscribeNotificationUpdates; until then updateNotification has nowhere to send
     * its updates.
     */
    public PublishSubject<NotificationInfo> notificationSubject;
    public Observer<Object> musicChangedObserver;
    public Observer<Notification> foregroundObserver;
    public Observer<Object> stopForegroundObserver;
    /**
     * One instance reused by updateNotification; its fields are overwritten in place before each
     * emission.
     */
    public NotificationInfo notificationInfo;
    /**
     * True after a focus loss paused a prepared player. Cleared on every focus request, on focus
     * gain and on any other focus change.
     */
    public boolean pausedByFocus;
    public BroadcastReceiver noisyReceiver;
    private Disposable notificationDisposable;

    /**
     * Created once and reused by both request and abandon calls, because abandoning focus must
     * pass the same listener instance.
     */
    public AudioManager.OnAudioFocusChangeListener focusListener;

    @Override
    public void onCreate() {
        super.onCreate();
        initComponents();
        registerNotificationObservers();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Actions arrive as plain strings. An intent with no action or an unknown action only
        // returns.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            String action = intent.getAction();
            if (action.equals("stop")) {
                stopSelfResult(startId);
            } else if (action.equals("bind_listener")) {
                // Copies PlaybackManager's current listener; PlaybackCallback forwards nothing
                // until this action has been sent.
                bindPlaybackListener();
            } else if (action.equals("play")) {
                this.player.play(true);
            } else if (action.equals("pause")) {
                this.player.pause();
            } else if (action.equals("next")) {
                this.player.skipToNext();
            } else if (action.equals("prev")) {
                this.player.skipToPrevious();
            } else if (action.equals("seek")) {
                // A missing seek_point extra seeks to 0.
                int seekPoint = intent.getIntExtra("seek_point", 0);
                this.player.seekTo(seekPoint);
            }
        }

        // With START_NOT_STICKY the system does not recreate the service after killing it unless
        // start requests are pending.
        return Service.START_NOT_STICKY;
    }

    public final void initComponents() {
        initPlayer();
        registerMusicChangedObserver();
        // On a fresh service this call only creates the wake lock; it is acquired by later
        // acquireWakeLock calls.
        acquireWakeLock();
        startHandlerThread();
    }

    public final void startHandlerThread() {
        HandlerThread thread = new HandlerThread("PlayerService");
        thread.start();
        looper = thread.getLooper();
        handler = new ServiceHandler(looper);
        handler.sendEmptyMessage(0);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * Null until the bind_listener action arrives; every forwarding in PlaybackCallback is skipped
     * while it is null.
     */
    public PlaybackListener playbackListener;

    public final void initPlayer() {
        PlaybackCallback playerCallback = new PlaybackCallback();

        this.player = new PlayerController();
        this.player.setListener(playerCallback);
        PlaybackManager.getInstance().setController(this.player);
        // If the local cache is ready, local music loads at once. Otherwise a sticky observer is
        // used, which also receives an event posted before it subscribed. It removes itself on
        // first delivery so loading happens only once.
        if (LocalMediaCache.getInstance().isLoaded()) {
            //本地音乐加载完成
            PlaybackManager.getInstance().loadLocalMusic();
            MusicNotification.updateNotification(PlaybackManager.getInstance().getPlaylist().getSelectedTrack(), 4, true, false);
        } else {
            //本地音乐数据尚未加载
            LiveEventBus.get("local_media_cache_initialized").observeStickyForever(new Observer<Object>() {
                @Override
                public void onChanged(Object o) {
                    LiveEventBus.get("local_media_cache_initialized").removeObserver(this);
                    PlaybackManager.getInstance().loadLocalMusic();
                    MusicNotification.updateNotification(PlaybackManager.getInstance().getPlaylist().getSelectedTrack(), 4, true, false);
                }
            });

        }
    }

    public final void registerNotificationObservers() {
        // Observers are created once and kept in fields so onDestroy can remove the same
        // instances.
        if (this.foregroundObserver == null) {
            this.foregroundObserver = new Observer<Notification>() {
                @Override
                public void onChanged(@Nullable Notification notification) {
                    try {
                        // Android 12 (S) and later also get the media-playback foreground service
                        // type. Exceptions from startForeground are caught and dropped, so a
                        // failure leaves the service out of the foreground.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            startForeground(PlayerService.FOREGROUND_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                        } else {
                            PlayerService.this.startForeground(FOREGROUND_NOTIFICATION_ID, notification);
                        }

                    } catch (Exception e) {
                    }
                }
            };
        }

        LiveEventBus.get("notification_service_start_foreground", Notification.class).observeForever(this.foregroundObserver);

        if (this.stopForegroundObserver == null) {
            this.stopForegroundObserver = new Observer<Object>() {

                @Override
                public void onChanged(Object value) {
                    stopForegroundNotification();
                }
            };
        }
        LiveEventBus.get("notification_service_stop_foreground").observeForever(this.stopForegroundObserver);

    }

    /**
     * acquireWakeLock turns reference counting off, so one release frees the lock however many
     * acquire calls came before.
     */
    public final void releaseWakeLock() {
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
    }

    /**
     * Clears pausedByFocus, then asks for permanent media focus. Android 8 (O) and later use an
     * AudioFocusRequest that accepts delayed gain; older versions use the legacy stream-based
     * call. The result is not read, so playback goes on whether or not focus was granted, and any
     * exception is swallowed.
     */
    public void requestAudioFocus() {
        this.pausedByFocus = false;
        createFocusListener();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audioManager == null) {
                    return;
                }
                AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();

                AudioFocusRequest focusRequest =
                        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setAudioAttributes(playbackAttributes)
                                .setAcceptsDelayedFocusGain(true)
                                .setOnAudioFocusChangeListener(this.focusListener)
                                .build();
                audioManager.requestAudioFocus(focusRequest);
            } else {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null && this.focusListener != null) {
                    audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * 请求焦点
     */
    public final void requestFocus() {
        requestAudioFocus();
    }

    public void createFocusListener() {
        if (this.focusListener == null) {
            this.focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Focus events that arrive before the player exists are ignored.
                    if (player == null) {
                        return;
                    }
                    // AUDIOFOCUS_LOSS是长时间丢失焦点，一般在此状态下要释放资源
                    if (AudioManager.AUDIOFOCUS_LOSS == focusChange) { /* 失去音频焦点 */
                        // Permanent loss, transient loss and can-duck loss are all handled the
                        // same way: a prepared player is paused and marked as paused by focus.
                        if (player.isPrepared()) {
                            player.pause();
                            pausedByFocus = true;
                        }
                    } else if (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT == focusChange || AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK == focusChange) { /* 暂时失去音频焦点 */
                        if (player.isPrepared()) {
                            player.pause();
                            pausedByFocus = true;
                        }
                    } else if (AudioManager.AUDIOFOCUS_GAIN == focusChange) {   /* 获得音频焦点 */
                        // On regaining focus, play(false) is called only if the pause came from a
                        // focus loss and the player reports not prepared. The flag is cleared
                        // either way.
                        if (pausedByFocus) {

                            if (!PlayerService.this.player.isPrepared()) {
                                PlayerService.this.player.play(false);
                            }
                        }
                        pausedByFocus = false;
                    } else {
                        pausedByFocus = false;
                    }

                }
            };
        }

    }

    /**
     * STOP_FOREGROUND_REMOVE on Android 7 (N) and later, and stopForeground(true) on older
     * versions, both leave the foreground and remove the notification. Exceptions are ignored.
     */
    public void stopForegroundNotification() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(STOP_FOREGROUND_REMOVE);
            } else {
                stopForeground(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing if no focus listener was ever created, meaning focus was never requested.
     */
    public void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && this.focusListener != null) {
            audioManager.abandonAudioFocus(this.focusListener);
        }
    }

    public final void bindPlaybackListener() {
        this.playbackListener = PlaybackManager.getInstance().getListener();
    }

    public final void registerMusicChangedObserver() {
        if (this.musicChangedObserver == null) {
            this.musicChangedObserver = new Observer<Object>() {
                @Override
                public void onChanged(@Nullable Object indent) {

                    // Runs on every music_changed post, including the one from onTrackChanged. A
                    // player that is not prepared maps to state 1 and a prepared one to state 0;
                    // the update then goes through the throttled updateNotification.
                    if (PlaybackManager.getInstance().getPlaylist() != null) {
                        MusicFile file = PlaybackManager.getInstance().getPlaylist().getSelectedTrack();
                        if (player != null) {
                            int state = 0;
                            if (!player.isPrepared()) {
                                state = 1;
                            }

                            updateNotification(file, state);
                        }
                    }


                }
            };
        }

        LiveEventBus.get("music_changed").observeForever(this.musicChangedObserver);
    }

    /**
     * The first call only creates the lock, with flag 1 and reference counting off, and does not
     * acquire it. Later calls acquire it without a timeout if it is not held.
     */
    public final void acquireWakeLock() {
        if (this.wakeLock == null) {
            this.wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(1, getClass().getCanonicalName());
            this.wakeLock.setReferenceCounted(false);
        } else if (this.wakeLock != null && !this.wakeLock.isHeld()) {
            this.wakeLock.acquire();
        }
    }

    public final void subscribeNotificationUpdates() {
        if (this.notificationSubject == null) {
            this.notificationSubject = PublishSubject.create();
        }
        // throttleLast emits only the newest item of each 100 ms window, on the main thread. For
        // example, three updates posted within 100 ms produce a single MusicNotification update
        // with the last one. Because updateNotification reuses one NotificationInfo, the handled
        // object carries the latest file and state.
        this.notificationSubject.throttleLast(100L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<NotificationInfo>() {

            @Override
            public void onSubscribe(Disposable d) {
                // Kept so onDestroy can dispose of the subscription.
                notificationDisposable = d;
            }

            @Override
            public void onNext(NotificationInfo info) {
                new StringBuilder().append("onNext: ").append(info.file);
                MusicNotification.updateNotification(info.file, info.state, true, false);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    @Override
    public void onDestroy() {
        this.isDestroyedFlag = true;
        if (this.handler != null) {
            // Drops any pending messages on the helper looper's handler.
            this.handler.removeCallbacksAndMessages(null);
        }
        // Below Android 8 (O), PlaybackWakeLock is asked to start this same service again through
        // an explicit component intent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.drasavik.vidtubeapp", getClass().getName()));
            PlaybackWakeLock.getInstance().startPlayerService(intent);
        }

        PlaybackManager.getInstance().setListener(null);
        MusicNotification.stopForeground(this);
        if (this.audioManager != null && this.mediaButtonReceiver != null) {
            this.audioManager.unregisterMediaButtonEventReceiver(this.mediaButtonReceiver);
        }

        // Removing these exact observer instances stops LiveEventBus from keeping references to
        // the destroyed service.
        LiveEventBus.get("music_changed").removeObserver(this.musicChangedObserver);
        LiveEventBus.get("notification_service_start_foreground", Notification.class).removeObserver(this.foregroundObserver);
        LiveEventBus.get("notification_service_stop_foreground").removeObserver(this.stopForegroundObserver);

        if (this.noisyReceiver != null) {
            // Unregistered on the same main context it was registered on, not on the service
            // itself.
            AppThread.getMainContext().unregisterReceiver(this.noisyReceiver);
        }

        if (this.notificationDisposable != null) {
            this.notificationDisposable.dispose();
        }
        abandonAudioFocus();
        releaseWakeLock();
        // Nulled after release, so a later acquireWakeLock would create a fresh lock.
        this.wakeLock = null;
        SessionManager.getInstance().release();
        super.onDestroy();

    }

    /**
     * Writes the track and state into the shared NotificationInfo and pushes it into the throttled
     * subject. Before setUp has run the subject is null, and the update is dropped rather than
     * queued.
     */
    public final void updateNotification(MusicFile file, int state) {
        if (this.notificationInfo == null) {
            this.notificationInfo = new NotificationInfo(file, state);
        } else {
            this.notificationInfo.file = file;
            this.notificationInfo.state = state;
        }

        new StringBuilder().append("displayNotification: ").append(file);
        if (this.notificationSubject != null) {
            this.notificationSubject.onNext(this.notificationInfo);
        }

    }

    public final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 0, which startHandlerThread sends right away, makes the handler quit the
            // looper it runs on, so the helper thread ends after handling it.
            if (msg.what == 0) {
                looper.quit();
            }
        }

    }

    /**
     * Mutable pair of a track and a notification state code, passed from updateNotification to the
     * throttled subscriber. The file may be null, because the repeat-mode and error paths send
     * null.
     */
    public static class NotificationInfo {

        public MusicFile file;
        public int state;

        public NotificationInfo(MusicFile file, int state) {
            this.file = file;
            this.state = state;
        }

    }

    public final void processCommands(String... cmds) {

    }

    /**
     * Called from onTrackChanged and onResumed; the flag limits the registrations in setUp to one
     * run.
     */
    public final void initializeOnce() {
        if (!initialized) {
            setUp();
            initialized = true;
        }
    }

    /**
     * Creates the focus listener and requests focus, registers the noisy-audio receiver and starts
     * the notification subscription. Because it runs only through initializeOnce, each of these is
     * set up once per service.
     */
    public final void setUp() {
        createFocusListener();
        requestFocus();
        registerNoisyReceiver();
        subscribeNotificationUpdates();
    }

    public final void registerNoisyReceiver() {
        if (this.noisyReceiver == null) {
            this.noisyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // AUDIO_BECOMING_NOISY is broadcast when audio is about to move to the
                    // speaker, for example when headphones are unplugged. A prepared player is
                    // then paused.
                    if (intent.getAction().equals("android.media.AUDIO_BECOMING_NOISY")) {
                        if (player != null && player.isPrepared()) {
                            player.pause();
                        }

                    }
                }
            };
        }

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("android.media.AUDIO_BECOMING_NOISY");
        // Registered on the app's main context with RECEIVER_EXPORTED, which is why onDestroy
        // unregisters it from that same context.
        ContextCompat.registerReceiver(AppThread.getMainContext(), this.noisyReceiver, intentFilter2, ContextCompat.RECEIVER_EXPORTED);
    }


    /**
     * Receives PlayerController events. Each handler forwards the event to playbackListener if one
     * is bound, then updates locks, focus or the notification.
     */
    public class PlaybackCallback implements PlaybackListener {

        public PlaybackCallback() {
        }

        @Override
        public void onPrepared() {
            processCommands();
            if (playbackListener != null) {
                playbackListener.onPrepared();
            }
            if (player != null && player.getPlaylist() != null && !PlayerService.this.isDestroyedFlag) {
                MusicFile file = player.getPlaylist().getSelectedTrack();
                if (file != null) {
                    updateNotification(file, 1);
                }
            }

            // The wake lock is released once the track is prepared; onTrackChanged and onResumed
            // acquire it again.
            releaseWakeLock();
        }

        @Override
        public void onPlayStateChanged(boolean playing) {
            if (playbackListener != null) {
                playbackListener.onPlayStateChanged(playing);
            }

            processCommands();
        }

        @Override
        public void onProgress(int progress) {
            if (playbackListener != null) {
                playbackListener.onProgress(progress);
            }

        }

        @Override
        public boolean onTrackChanged(MusicFile track) {
            // The first track change also runs one-time setup. The Wi-Fi lock is taken only when a
            // track is given and the player is already playing.
            initializeOnce();
            if (track != null && player.isPlaying()) {
                PlaybackWakeLock.getInstance().acquireWifiLock();
            }

            acquireWakeLock();

            if (playbackListener != null) {
                playbackListener.onTrackChanged(track);
            }

            // Focus is requested on every track change, which also clears pausedByFocus.
            requestAudioFocus();
            // 切歌通知其它界面
            LiveEventBus.get("music_changed").post("");
            return true;
        }

        @Override
        public void onStopped() {
            processCommands();

            // The Wi-Fi lock, wake lock and audio focus are all released before the listener is
            // told.
            PlaybackWakeLock.getInstance().releaseWifiLock();

            releaseWakeLock();

            abandonAudioFocus();
            if (playbackListener != null) {
                playbackListener.onStopped();
            }

            // The file stays null when there is no playlist. State 2 is sent only if the service
            // is not being destroyed.
            MusicFile file = null;
            if (player != null && player.getPlaylist() != null) {
                file = player.getPlaylist().getSelectedTrack();
            }

            if (!PlayerService.this.isDestroyedFlag) {
                updateNotification(file, 2);
            }

        }

        @Override
        public void onTrackIndexChanged(int newIndex) {
            if (playbackListener != null) {
                playbackListener.onTrackIndexChanged(newIndex);
            }

        }


        @Override
        public void onResumed() {
            // Resuming also runs one-time setup, which covers playback that resumes without any
            // track change.
            PlayerService.this.initializeOnce();
            processCommands(new String[]{"resume"});
            if (playbackListener != null) {
                playbackListener.onResumed();
            }

            if (player != null && player.getPlaylist() != null) {
                if (player.getPlaylist().getSelectedTrack() != null && player.isPlaying()) {
                    PlaybackWakeLock.getInstance().acquireWifiLock();
                }

                // The wake lock is taken here only when a playlist exists.
                acquireWakeLock();
            }

            if (player != null) {
                //有btn、duration等状态变化同时亦需要更新notification
                updateNotification(player.getPlaylist().getSelectedTrack(), 0);
            }

            requestAudioFocus();
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            if (playbackListener != null) {
                playbackListener.onRepeatModeChanged(repeatMode);
            }

            // No track is passed, so the subscriber receives state 6 with a null file.
            updateNotification(null, 6);
        }

        @Override
        public void onError2(int errorType, String msg) {
            if (playbackListener != null) {
                playbackListener.onError2(errorType, msg);
            }

            // Sends state 1 with a null file, then gives up focus; the wake lock and Wi-Fi lock
            // are left as they are.
            updateNotification(null, 1);
            abandonAudioFocus();
        }

    }

}

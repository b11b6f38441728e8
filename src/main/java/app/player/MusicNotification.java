/*
 * Builds and posts the player's media notification, copies the track into the media session's
 * metadata and playback state, and turns notification button taps into PlaybackManager calls.
 * registerReceiver runs before the button PendingIntents exist. updateNotification moves work to
 * Schedulers.single() and caches the NotificationManager in a static field before calling
 * buildNotification, which reads that field. Static fields keep the last shown track and the last
 * positive duration between builds. suppressNotify lets stopForeground skip the next paused
 * update.
 */
package app.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.AppStartupManager;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.base.WelcomeActivity;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.musicplayer.PlayerService;
import com.drasavik.vidtubeapp.musicplayer.Playlist;
import com.drasavik.vidtubeapp.util.MiscUtils;


import java.util.Locale;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

public class MusicNotification {
    /**
     * Must be set before buildNotification runs on API 26 and above, where it is used for the
     * channel lookup; updateNotification fills it.
     */
    public static NotificationManager notificationManager;
    /**
     * Created in registerReceiver and null until then, so actions built earlier carry a null
     * intent.
     */
    public static PendingIntent prevIntent, nextIntent, playPauseIntent, emptyIntent;
    /**
     * Decoded once on first build and reused.
     */
    public static Bitmap defaultIcon;
    /**
     * Track from the previous build; a change of id triggers a new playback state.
     */
    public static MusicFile currentTrack;
    /**
     * Last positive track duration, used as metadata when the current track reports zero or less.
     */
    public static long lastDuration;
    /**
     * Set only by stopForeground when playback was active, so the next paused update does not
     * repost the notification it just cancelled.
     */
    public static boolean suppressNotify;
    public static BroadcastReceiver receiver;

    public static NotificationManager getNotificationManager() {
        return notificationManager;
    }
    public static NotificationManager setNotificationManager(NotificationManager notificationManager) {
        MusicNotification.notificationManager = notificationManager;
        return notificationManager;
    }
    public static void postNotification(Context context, MusicFile track, int status, boolean doForeground, boolean doNotify){
        buildNotification(context, track, status, doForeground, doNotify);
    }

    /**
     * Cancels notification 12321, the same id that notify uses. It leaves foreground through the
     * service, or through an event-bus message when the service is null, as on the exit broadcast.
     * All exceptions are swallowed.
     */
    public static void stopForeground(PlayerService service) {
        try {
            if (MusicNotification.notificationManager!=null) {
                MusicNotification.notificationManager.cancel(12321);
            }
            if (service != null){
                service.stopForegroundNotification();
            }else{
                LiveEventBus.get("notification_service_stop_foreground").post(null);
            }
            if (PlaybackManager.getInstance().isPlaying()){
                // Set before stop() so the flag is already in place when the paused update
                // arrives.
                suppressNotify = true;
                PlaybackManager.getInstance().stop();
            }
        }catch (Exception ignored){

        }
    }

    public static void updateNotification(MusicFile track, int status, boolean doForeground, boolean doNotify){
        // after the notification was stopped, the next paused update is skipped
        if (suppressNotify && status == PlaybackStateCompat.STATE_PAUSED) {
            suppressNotify = false;
            return;
        }
        // The build runs inside the Observable.create emitter subscribed on Schedulers.single(). The manager is
        // looked up once and cached before building, because buildNotification reads the static
        // field.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                final Context context = AppThread.getMainContext();
                NotificationManager nm = MusicNotification.getNotificationManager();
                if (nm == null){
                    nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    MusicNotification.setNotificationManager(nm);
                }
                MusicNotification.postNotification(context, track, status, doForeground, doNotify);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.single()).subscribe();
    }
    // bit mask of the supported PlaybackStateCompat actions
    public static long getDefaultDuration(){
        return 1918L;
    }

    public static void buildNotification(Context context, MusicFile track, int status, boolean doForeground, boolean doNotify) {
        // A null track falls back to the playlist's selected track and may still stay null.
        if (track == null){
            Playlist playlist = PlaybackManager.getInstance().getPlaylist();
            if (playlist != null){
                track = playlist.getSelectedTrack();
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppThread.getMainContext(), "VidTube_Notification");

        PendingIntent notifyPI = null;
        // Before startup finishes, a tap opens WelcomeActivity in a fresh task. After that it
        // opens MainActivity as a launcher intent. Both use request code 100 with
        // FLAG_UPDATE_CURRENT, so they update the same PendingIntent.
        if (AppStartupManager.getInstance().isInitialized()){
            Intent freshIntent = new Intent(context, MainActivity.class);
            freshIntent.setAction(Intent.ACTION_MAIN);
            freshIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notifyPI = MiscUtils.getActivityPendingIntent(context, 100, freshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            Intent intent = new Intent(context, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notifyPI = MiscUtils.getActivityPendingIntent(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // With no track, metadata gets an empty id, a zero duration and the localized unknown
        // title.
        String id = "";
        long duration = 0;
        String title;
        if (track != null){
            id = track.getId();
            duration = track.getDuration();
            title = track.getTitle();
        }else{
            title = AppThread.getMainContext().getString(R.string.unknown);
        }

        // Adding prev, play/pause and next in this order places them at indices 0, 1 and 2, which
        // the compact view below refers to.
        addPrevNextAction(context, builder, false);

        addPlayPauseAction(context, builder, status, PlaybackManager.getInstance().isPlaying());

        addPrevNextAction(context, builder, true);

        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        style.setShowActionsInCompactView(0, 1, 2);
        style.setMediaSession(SessionManager.getInstance().getSessionToken2());

        if (Build.VERSION.SDK_INT >= 26) {
            // The channel is created once, at low importance with no sound; later builds find it
            // and only set the channel id.
            if (notificationManager.getNotificationChannel("VidTube_Notification") == null) {
                NotificationChannel channel = new NotificationChannel("VidTube_Notification",
                        "VidTube_Notification", NotificationManager.IMPORTANCE_LOW);
                channel.setSound(null, null);
                notificationManager.createNotificationChannel(channel);
            }
            builder.setChannelId("VidTube_Notification");
        }
        // The media style is left out only on Huawei devices below API 23.
        if (!Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei")
                || Build.VERSION.SDK_INT >= 23) {

            builder.setStyle(style);
        }
        builder.setSmallIcon(R.drawable.icon_ntf_small)
                .setPriority(Notification.PRIORITY_MAX);

        builder.setGroupSummary(false)
                .setGroup("play");
        builder.setContentIntent(notifyPI);
        builder.setContentTitle(title);

        if (defaultIcon == null){
            defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ntf_def_200);
        }
        builder.setLargeIcon(defaultIcon);

        Notification notification = builder.build();
        // FLAG_NO_CLEAR keeps clear-all from removing the notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // Below API 26 a direct notify happens only when posting for foreground throws. From API
        // 26 the foreground post and the notify each run on their own flag.
        if (Build.VERSION.SDK_INT < 26){
            if (doForeground){
                try {
                    LiveEventBus.get("notification_service_start_foreground").post(notification);
                }catch (Exception ignored){
                    if (doNotify) {
                        try {
                            notificationManager.notify(12321, notification);
                        }catch (Exception ignored2){

                        }
                    }
                }
            }
        }else{
            if (doForeground){
                try {
                    LiveEventBus.get("notification_service_start_foreground").post(notification);
                }catch (Exception ignored){

                }
            }
            if (doNotify) {
                try {
                    notificationManager.notify(12321, notification);
                }catch (Exception ignored){

                }
            }
        }
        MediaMetadataCompat.Builder builder2 = new MediaMetadataCompat.Builder();
        // A zero duration reuses the previous one, e.g. a track reporting 0 after one of 180000 ms
        // publishes 180000.
        builder2.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, (duration <= 0) ? lastDuration : duration);
        builder2.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");
        builder2.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id);
        builder2.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        builder2.putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title);

        MediaMetadataCompat metadata = builder2.build();
        SessionManager.getInstance().getSession().setMetadata(metadata);

        // Playback state (position 0, speed 0) is re-sent only when the track id changes or either
        // track is null, not on every play/pause rebuild.
        if (currentTrack == null || track == null || !TextUtils.equals(track.getId(), currentTrack.getId())){
            PlaybackStateCompat.Builder builder3 = new PlaybackStateCompat.Builder();
            builder3.setState(PlaybackManager.getInstance().isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, 0, 0);
            builder3.setActions(getDefaultDuration());
            PlaybackStateCompat playbackStateCompat = builder3.build();
            SessionManager.getInstance().getSession().setPlaybackState(playbackStateCompat);
        }
        // Only positive durations are remembered, so one zero-length track does not erase the
        // fallback.
        if (duration > 0) {
            lastDuration = duration;
        }
        // Updated last so the id comparison above sees the previous track.
        currentTrack = track;
    }

    public static void addPrevNextAction(Context context, NotificationCompat.Builder builder, boolean isNext){
        if (!isNext) {
            builder.addAction(R.drawable.icon_notification_prev, context.getResources().getString(R.string.previous), prevIntent);
        }else{
            builder.addAction(R.drawable.icon_notification_next, context.getResources().getString(R.string.next), nextIntent);
        }
    }
    public static void addPlayPauseAction(Context context, NotificationCompat.Builder builder, int status, boolean isPlaying){
        // Status 5 shows a play button wired to emptyIntent, whose action is not in the receiver's
        // filter, so a tap runs no playback command.
        if (status == 5){
            builder.addAction(R.drawable.icon_ntf_play, context.getResources().getString(R.string.play), emptyIntent);
        }else {
            if (isPlaying) {
                builder.addAction(R.drawable.icon_ntf_pause, context.getResources().getString(R.string.pause), playPauseIntent);
            } else {
                builder.addAction(R.drawable.icon_ntf_play, context.getResources().getString(R.string.play), playPauseIntent);
            }
        }
    }

    public static void registerReceiver(Context context){
        IntentFilter intentFilter = new IntentFilter("notification.vidtube.prev");
        intentFilter.addAction("notification.vidtube.next");
        intentFilter.addAction("notification.vidtube.play_pause");
        intentFilter.addAction("notification.vidtube.exit");

        receiver = new BroadcastReceiver() {
            // Time of the last accepted debounced broadcast, shared only within this receiver
            // instance.
            private long lastReceiveTime = 0L;
            @Override
            public void onReceive(Context context, Intent intent) {
                new StringBuilder().append(" 收到了通知栏的广播: ").append(intent.getAction());

                // All buttons do nothing until app startup has finished.
                if (AppStartupManager.getInstance().isInitialized() == false){
                    return;
                }
                // Exit falls through to the debounce check but matches no later branch. Prev
                // returns first, so it is never debounced.
                if ("notification.vidtube.exit".equals(intent.getAction())) {
                    MusicNotification.stopForeground(null);
                }else if ("notification.vidtube.prev".equals(intent.getAction())) {
                    PlaybackManager.getInstance().playPrevious();
                    return;
                }
                if (isRepeated()){
                    return;
                }

                if ("notification.vidtube.next".equals(intent.getAction())) {
                    PlaybackManager.getInstance().playNext();
                }else if ("notification.vidtube.play_pause".equals(intent.getAction())) {
                    if (PlaybackManager.getInstance().isPlaying()) {
                        PlaybackManager.getInstance().pause();
                    } else {
                        PlaybackManager.getInstance().play(false);
                    }
                }
            }

            // ignores broadcasts that arrive within 500 ms of the last accepted one
            private boolean isRepeated(){
                long now = System.currentTimeMillis();
                // The gap must be positive and under 500 ms: last 1000, now 1300 is dropped and
                // the time stays 1000, then 1600 is accepted. Equal or backward clock readings are
                // accepted.
                if (now - lastReceiveTime > 0 && now - lastReceiveTime < 500) {
                    return true;
                }else{
                    lastReceiveTime = now;
                }
                return false;
            }
        };
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(AppThread.getMainContext(), receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        Intent prevIntent2 = new Intent("notification.vidtube.prev");
        Intent pauseIntent = new Intent("notification.vidtube.play_pause");
        Intent nextIntent2 = new Intent("notification.vidtube.next");

        // Each intent shares request code 0, but the actions differ, so each gets its own
        // PendingIntent.
        emptyIntent = MiscUtils.getBroadcastPendingIntent(context, 0, new Intent("vidtube.broadcast.empty"), 0);
        prevIntent = MiscUtils.getBroadcastPendingIntent(context, 0, prevIntent2, 0);
        nextIntent = MiscUtils.getBroadcastPendingIntent(context, 0, nextIntent2, 0);
        playPauseIntent = MiscUtils.getBroadcastPendingIntent(context, 0, pauseIntent, 0);
    }
}

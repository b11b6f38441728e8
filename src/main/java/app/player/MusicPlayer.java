/*
 * Plays one audio track at a time through an Android MediaPlayer, steered by a numbered state
 * machine in transition. loadFile, seekTo, pausePlayback and stopPlayback first ask transition
 * whether an event is allowed. If it is, they post a numbered command through
 * ThreadManager.postPlay, and executeAction later runs that command against the MediaPlayer.
 * MediaPlayer listeners installed by setupPlayer feed back into transition, and most accepted
 * transitions are reported to the PlayerCallback on the main thread by notifyListener. A
 * PositionTicker thread waits on lock while nothing plays; commands 2, 4 and 5 wake it, and it
 * then reports the position about once a second.
 */
package app.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Looper;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.musicplayer.Playlist;
import com.drasavik.vidtubeapp.net.ResultException;
import com.drasavik.vidtubeapp.util.ThreadManager;

import music.MediaSourceResolver;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class MusicPlayer {
    /**
     * Monitor the PositionTicker waits on when nothing is playing; executeAction commands 2, 4 and
     * 5 call notifyAll on it so the ticker checks again.
     */
    public final Object lock = new Object();
    /**
     * The live MediaPlayer. Command 1 creates or replaces it and command 5 sets it to null.
     * executeAction compares it with the instance a command was posted for, so commands queued for
     * an older player are skipped.
     */
    public MediaPlayer player;
    /**
     * Number of the last accepted state, written by transition and read by canPlay, both
     * synchronized on this object. It starts at 0, and currentItem stays null until event 1, so
     * event 1 has to come first.
     */
    public int state;
    /**
     * Item that transition and notifyListener treat as current, matched by uuid; only event 1 sets
     * it and only command 5 clears it.
     */
    public PlaybackItem currentItem;
    /**
     * File last passed to loadFile; command 8 clears it when the last playlist entry completes in
     * play mode 2.
     */
    public MusicFile currentFile;
    public PositionTicker positionThread;
    /**
     * Lower-case file extensions, read only by the error listener to tell an unsupported format
     * (code 7) from an unknown failure (code 5).
     */
    public final Set<String> supportedFormats = new HashSet<>();
    public PlayerCallback listener;
    /**
     * When true, the ticker's loop ends after its current pass.
     */
    public boolean stopped;

    public void finishPlaylist(boolean fromUser) {
    }

    /** Reports the playback position to the listener once per second while playing. */
    public class PositionTicker extends Thread {

        /**
         * One ticker pass; item and player are read once, before any wait, and both must be
         * non-null and playing for a report.
         */
        public final void tick() {
            final PlaybackItem item = MusicPlayer.this.currentItem;
            MediaPlayer player = MusicPlayer.this.player;
            int i = 0;
            // The wait has no timeout. Only a notifyAll from a start, stop or release action, or
            // an interrupt, wakes the thread.
            // Sleep until playback starts, stops or the player is released.
            synchronized (MusicPlayer.this.lock) {
                if (player == null || item == null || !item.isPlaying() || !player.isPlaying()) {
                    try {
                        MusicPlayer.this.lock.wait();
                    } catch (InterruptedException e) {
                        e.getMessage();
                    }
                }
            }
            // This check uses the values read before the wait, so after a notifyAll the report
            // comes on the next pass, which reads the fields again.
            if (player != null && item != null && item.isPlaying() && player.isPlaying()) {
                try {
                    // If reading the position throws, the pass ends without touching the item or
                    // the listener.
                    i = player.getCurrentPosition();
                } catch (Exception e2) {
                    e2.getMessage();
                    return;
                }
                item.setPosition(i);
                final int position = i;
                // onProgress is called here directly on the main thread, not through
                // notifyListener, so only the listener is null-checked and not whether item is
                // still current.
                Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) {
                        try {
                            if (MusicPlayer.this.listener != null) {
                                MusicPlayer.this.listener.onProgress(position);
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
                boolean isAutoPlayList = true;
                // playCount counts passes made while playing. Passes 1 to 29 leave isAutoPlayList
                // false. On the 30th pass, about 30 seconds into playback, the count reaches 30
                // and releaseItem is called, and it is called again on every later pass.
                item.setPlayCount(item.getPlayCount() + 1);
                if (item.getPlayCount() < 30) {
                    isAutoPlayList = false;
                }
                if (isAutoPlayList) {
                    MusicPlayer.this.releaseItem(item);
                }
            }
        }

        @Override
        public void run() {
            // Runs until stopped is set or the listener is null; each pass is followed by a
            // one-second sleep, and an interrupt only cuts that sleep short.
            while (!MusicPlayer.this.stopped && MusicPlayer.this.listener != null) {
                try {
                    tick();
                } catch (Exception e) {
                    e.getMessage();
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e2) {
                    e2.getMessage();
                }
            }
        }
    }

    /**
     * Starts the ticker at once; with a null listener its loop exits right away and no position
     * reports are made.
     */
    public MusicPlayer(PlayerCallback listener) {
        this.listener = listener;
        this.state = 0;
        try {
            this.positionThread = new PositionTicker();
            this.positionThread.start();
        } catch (Exception e) {
        }
        // Extensions are stored lower-case because the error listener lower-cases the file's
        // extension before the lookup.
        this.supportedFormats.add("mp3");
        this.supportedFormats.add("3gpp");
        this.supportedFormats.add("3gp");
        this.supportedFormats.add("flac");
        this.supportedFormats.add("ogg");
        this.supportedFormats.add("ape");
        this.supportedFormats.add("wav");
        this.supportedFormats.add("wv");
        this.supportedFormats.add("amr");
        this.supportedFormats.add("acc");
        this.supportedFormats.add("aac");
        this.supportedFormats.add("cue");
        this.supportedFormats.add("bp");
        this.supportedFormats.add("bpc");
        this.supportedFormats.add("bpp");
        this.supportedFormats.add("dm");
        this.supportedFormats.add("bps");
    }

    public void pausePlayback() {
        final PlaybackItem item = this.currentItem;
        // Event 7 is accepted only from state 4 or 2. From state 2 the item is not yet playing, so
        // command 3 does nothing. Event 7 has still cleared autoPlay, so onPrepared will not start
        // playback.
        if (item != null && transition(7, item, null)) {
            final MediaPlayer player = this.player;
            postPlayerAction(3, player, item, 0, 1.0f, 1.0f);
        }
    }

    public void loadWithOptions(MusicFile file, boolean autoPlay, boolean forced) {
        // Whichever thread calls, the load is routed to the main thread before loadFile posts its
        // work.
        finishPlaylist(autoPlay);
        loadOnMainThread(file, autoPlay);
    }

    public void stopPlayback() {
        final PlaybackItem item = this.currentItem;
        // Event 8 is accepted from states 2, 3, 4, 7 and 9; command 4 then stops the MediaPlayer
        // only if the item is prepared or flagged as errored.
        if (item != null && transition(8, item, null)) {
            final MediaPlayer player = this.player;
            postPlayerAction(4, player, item, 0, 1.0f, 1.0f);
        }
    }

    public void seekTo(int ms) {
        final PlaybackItem item = this.currentItem;
        // Event 5 is accepted in states 3, 4 and 7 without changing state; the position is stored
        // at once, so getPosition shows it before the seek runs.
        if (item != null && transition(5, item, null)) {
            item.setPosition(ms);
            // Seeking to 0 also clears the elapsed time and calls resetItem.
            if (ms == 0) {
                item.setElapsed(0);
                resetItem(item);
            }
            postPlayerAction(6, this.player, item, ms, 1.0f, 1.0f);
            // Event 4 then moves the state to 4, so a seek also resumes playback: from pause
            // (state 7), seekTo(5000) posts a seek to 5000 ms followed by a start.
            if (transition(4, item, null)) {
                final MediaPlayer player = this.player;
                postPlayerAction(2, player, item, 0, 1.0f, 1.0f);
            }
        }
    }

    public final void loadOnMainThread(final MusicFile file, final boolean autoPlay) {
        // Off the main thread the load is posted to the main handler, so loadFile and its write of
        // currentFile always run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppThread.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.this.loadFile(file, autoPlay);
                }
            });
        } else {
            loadFile(file, autoPlay);
        }
    }

    public final void loadFile(final MusicFile file, final boolean autoPlay) {
        // currentFile is set immediately; the choice between resuming and reloading is made later
        // in the posted task.
        this.currentFile = file;
        ThreadManager.getInstance().postPlay(new Runnable() {
            @Override
            public void run() {
                // With autoPlay true, canPlay is false, so a fresh PlaybackItem is always built,
                // even for the same file. With autoPlay false, the same file object is resumed
                // while a live player exists outside states 8, 9 and 10.
                boolean canPlay = MusicPlayer.this.canPlay(autoPlay);
                PlaybackItem playbackItem = MusicPlayer.this.currentItem;
                // The file is compared by reference, so an equal but separate MusicFile object
                // still gets a new item.
                if (playbackItem == null || playbackItem.getFile() != file || !canPlay) {
                    PlaybackItem item = new PlaybackItem(file);
                    // Event 1 always succeeds and makes the new item current. The item starts with
                    // autoPlay true, so onPrepared starts it unless a pause or stop clears that
                    // flag first.
                    if (MusicPlayer.this.transition(1, item, null)) {
                        MusicPlayer.this.prepareItem(item);
                    }
                } else {
                    // The same file is already loaded: just resume it.
                    PlaybackItem current = MusicPlayer.this.currentItem;
                    if (MusicPlayer.this.transition(4, current, null)) {
                        MusicPlayer musicPlayer = MusicPlayer.this;
                        musicPlayer.postPlayerAction(2, musicPlayer.player, current, 0, 1.0f, 1.0f);
                    }
                }
            }
        });
    }

    public final void prepareItem(final PlaybackItem item) {
        // A resolution failure ends the load here: a ResultException is reported as it is, and
        // anything else as code 5 with the error flag set. No MediaPlayer command is posted.
        try {
            resolveSource(item);
        } catch (Exception e) {
            if (e instanceof ResultException) {
                transition(9, item, (ResultException) e);
            } else {
                item.setError(true);
                transition(9, item, new ResultException(5, AppThread.getMainContext().getString(R.string.mediaplayer_happen_unknown_error)));
            }
            return;
        }
        // Command 1 targets the player instance current right now. Event 2 is accepted only from
        // state 1, which event 1 set for this item.
        postPlayerAction(1, this.player, item, 0, 1.0f, 1.0f);
        transition(2, item, null);
    }

    public final void resolveSource(PlaybackItem item) throws ResultException {
        // For source type "p" the download URL is played and uriStr stays null. For any other type
        // the local path is played and must name an existing regular file. Otherwise code 1 is
        // thrown and the item is left unchanged.
        String playUrl = null;
        String uriStr;
        MusicFile file = item.getFile();
        String sourceType = MediaSourceResolver.resolveSourceType(file);
        if ("p".equals(sourceType)) {
            playUrl = file.getDownloadUrl();
            uriStr = null;
        } else {
            uriStr = file.getUriStr();
            File localFile = new File(file.getFilePath());
            playUrl = localFile.getPath();
            if (!localFile.exists() || !localFile.isFile()) {
                throw new ResultException(1, AppThread.getMainContext().getString(R.string.no_song));
            }
        }
        new StringBuilder().append("playUrl: ").append(playUrl);
        // The results are written to the item only after every check has passed.
        item.setSourceUrl(playUrl);
        item.setUriStr(uriStr);
        item.setSourceType(sourceType);
    }

    public final void setupPlayer(final PlaybackItem item, final MediaPlayer mediaPlayer) throws IOException {
        // Wires the item's source and four listeners into the player before command 1 calls
        // prepareAsync. Each listener captures this item, so its transitions are rejected once
        // another item is current.
        mediaPlayer.setDataSource(item.getSourceUrl());
        // 3 is AudioManager.STREAM_MUSIC.
        mediaPlayer.setAudioStreamType(3);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion reports onComplete, then posts command 8 for this player, which may
                // end the playlist.
                MusicPlayer.this.notifyListener(6, item, null, 0);
                MusicPlayer.this.postPlayerAction(8, mediaPlayer, item, 0, 1.0f, 1.0f);
            }
        });
        // startTime is taken here, so the elapsed time covers the span from listener setup until
        // prepared.
        long startTime = System.currentTimeMillis();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int duration = mp.getDuration();
                item.setDuration(duration);
                item.getFile().setDuration(duration);
                // Event 3 marks the item as playing from states 2, 4 or 7; only from state 2 does
                // the state itself change, to 3.
                if (MusicPlayer.this.transition(3, item, null)) {
                    // The speed is read only on API 23 and later, where getPlaybackParams exists;
                    // if the read fails, the previous speed is kept.
                    if (Build.VERSION.SDK_INT >= 23 && item.isPlaying()) {
                        try {
                            item.speed = MusicPlayer.this.player.getPlaybackParams().getSpeed();
                        } catch (Exception e) {
                        }
                    }
                    item.setElapsed(System.currentTimeMillis() - startTime);
                    // Playback starts on prepare only if autoPlay is still set and event 4 is
                    // accepted; a pause or stop during preparation has already cleared autoPlay.
                    if (item.isAutoPlay() && MusicPlayer.this.transition(4, item, null)) {
                        MusicPlayer.this.resetItem(item);
                        MusicPlayer.this.postPlayerAction(2, mediaPlayer, item, 0, 1.0f, 1.0f);
                    }
                }
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                item.setBufferPercent(percent);
                MusicPlayer.this.notifyListener(7, item, null, percent);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int arg1, int arg2) {
                ResultException resultException = null;
                // The failure is sorted into a code. A "p" source gives 4. A missing local file
                // gives 1. An existing file whose extension is not in supportedFormats gives 7.
                // Anything else gives 5.
                if (MusicPlayer.this.isRemoteSource(item)) {
                    resultException = new ResultException(4, AppThread.getMainContext().getString(R.string.prompt_no_network_play));
                } else {
                    MediaItem f = item.getFile();
                    File file = new File(f.getFilePath());
                    if (file.exists() && file.isFile()) {
                        // index > 0 skips names with no dot and names that start with one:
                        // "song.XYZ" gives "xyz" and code 7, while ".mp3" is not checked and falls
                        // through to code 5.
                        int index = file.getName().lastIndexOf(".");
                        if (index > 0) {
                            String ext = file.getName().substring(index + 1).toLowerCase();
                            if (!MusicPlayer.this.supportedFormats.contains(ext)) {
                                resultException = new ResultException(7, AppThread.getMainContext().getString(R.string.unsupport_format));
                            }
                        }
                    } else {
                        resultException = new ResultException(1, AppThread.getMainContext().getString(R.string.no_song));
                    }
                }
                if (resultException == null) {
                    item.setError(true);
                    resultException = new ResultException(5, AppThread.getMainContext().getString(R.string.mediaplayer_happen_unknown_error));
                }
                // Event 9 is accepted in any state while the item is current; event 8 from state 9
                // then settles the player in state 8 and reports onStopped.
                if (MusicPlayer.this.transition(9, item, resultException)) {
                    MusicPlayer.this.transition(8, item, null);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
    }

    public final void releaseItem(PlaybackItem item) {
    }

    public final void resetItem(PlaybackItem item) {
    }

    public final void postPlayerAction(final int action, final MediaPlayer target, final PlaybackItem item, final int position, final float volumeLeft, final float volumeRight) {
        // Commands are not run inline but posted through ThreadManager.postPlay. The target player
        // is captured now, so executeAction can skip the command if the player changes first.
        ThreadManager.getInstance().postPlay(new Runnable() {
            @Override
            public void run() {
                MusicPlayer.this.executeAction(action, target, item, position, volumeLeft, volumeRight);
            }
        });
    }

    /** Applies a state-machine event to the item; returns whether the event was accepted. */
    public final synchronized boolean transition(int state, PlaybackItem item, ResultException err) {
        // Event 1 skips the current-item check: it makes item current and sets state 1 from any
        // state. Every other event needs item to share its uuid with currentItem.
        if (state == 1) {
            this.state = 1;
            this.currentItem = item;
            item.setPlayRequested(true);
            notifyListener(0, item, null, 0);
            return true;
        } else if (this.currentItem == null || item == null || item.getFile() == null || !item.getUuid().equals(this.currentItem.getUuid())) {
            return false;
        } else {
            // Each event number is also the state it moves to; events 5 and 6 only test the state,
            // while 9 and 10 are accepted from any state.
            switch (state) {
                case 2:
                    if (this.state == 1) {
                        this.state = 2;
                        return true;
                    }
                    break;
                case 3:
                    if (this.state == 2) {
                        this.state = 3;
                        item.setPlaying(true);
                        notifyListener(5, item, null, 0);
                        return true;
                    } else if (this.state == 7) {
                        item.setPlaying(true);
                        return true;
                    } else if (this.state == 4) {
                        item.setPlaying(true);
                        notifyListener(5, item, null, 0);
                        return true;
                    }
                    break;
                case 4:
                    // Starting again while already in state 4 is accepted and reports onResume
                    // again.
                    if (this.state == 7 || this.state == 3 || this.state == 4) {
                        this.state = 4;
                        item.setPlayRequested(true);
                        item.setAutoPlay(true);
                        notifyListener(1, item, null, 0);
                        return true;
                    }
                    // From state 2 this marks the item as asked to play and reports onResume, but
                    // returns false, so no start is posted. onPrepared may start it later through
                    // autoPlay.
                    if (this.state == 2) {
                        item.setPlayRequested(true);
                        notifyListener(1, item, null, 0);
                    }
                    break;
                case 5:
                    if (this.state == 7 || this.state == 3 || this.state == 4) {
                        return true;
                    }
                    break;
                case 6:
                    if (this.state == 4) {
                        return true;
                    }
                    break;
                case 7:
                    if (this.state == 4 || this.state == 2) {
                        this.state = 7;
                        item.setPlayRequested(false);
                        item.setAutoPlay(false);
                        notifyListener(2, item, null, 0);
                        return true;
                    }
                    break;
                case 8:
                    // State 1 rejects a stop, as do states 8 and 10.
                    if (this.state == 2 || this.state == 3 || this.state == 7 || this.state == 4 || this.state == 9) {
                        this.state = 8;
                        item.setPlayRequested(false);
                        item.setAutoPlay(false);
                        notifyListener(3, item, null, 0);
                        return true;
                    }
                    break;
                case 9:
                    // err must be non-null for this event, because notifyListener reads its code
                    // and description for onError.
                    this.state = 9;
                    notifyListener(4, item, err, 0);
                    return true;
                case 10:
                    this.state = 10;
                    return true;
            }
            return false;
        }
    }

    /** Delivers a callback to the listener, but only if the item is still the current one. */
    public final void notifyListener(final int callbackType, final PlaybackItem item, final ResultException err, final int arg) {
        // The listener and current-item check runs when the subscription executes on the main
        // thread, not when the event is raised. A callback queued for an item that has since been
        // replaced is dropped.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                if (!(MusicPlayer.this.listener == null || MusicPlayer.this.currentItem == null || !MusicPlayer.this.currentItem.getUuid().equals(item.getUuid()))) {
                    switch (callbackType) {
                        case 0:
                            MusicPlayer.this.listener.onStart();
                            break;
                        case 1:
                            MusicPlayer.this.listener.onResume();
                            break;
                        case 2:
                            MusicPlayer.this.listener.onPlay();
                            break;
                        case 3:
                            MusicPlayer.this.listener.onStopped();
                            break;
                        case 4:
                            MusicPlayer.this.listener.onError(err.getCode(), err.getDesc());
                            break;
                        case 5:
                            MusicPlayer.this.listener.onPlayingChanged(item.isPlaying());
                            break;
                        case 6:
                            MusicPlayer.this.listener.onComplete();
                            break;
                        case 7:
                            MusicPlayer.this.listener.onBuffering(arg);
                            break;
                        case 8:
                            MusicPlayer.this.listener.onProgress(arg);
                            break;
                    }
                }
                emitter.onComplete();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    /** Runs a player command; ignored if the player has been replaced since it was posted. */
    public final void executeAction(int action, MediaPlayer expected, PlaybackItem item, int progress, float volumeLeft, float volumeRight) {
        // Commands: 1 create or reset and prepare, 2 start, 3 pause, 4 stop, 5 release, 6 seek, 7
        // volume, 8 end-of-track playlist check, 9 speed. A null expected matches while no player
        // exists, which lets the first command 1 through.
        MediaPlayer mediaPlayer = this.player;
        if (expected == mediaPlayer) {
            switch (action) {
                case 1:
                    try {
                        // A new MediaPlayer is made when none exists or in state 10. Otherwise the
                        // old one is reset, and if reset throws it is released and replaced.
                        // Either replacement turns commands still queued for the old instance into
                        // no-ops.
                        if (mediaPlayer == null || this.state == 10) {
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                            }
                            this.player = new MediaPlayer();
                        } else {
                            try {
                                mediaPlayer.reset();
                            } catch (Exception e) {
                                this.player.release();
                                this.player = new MediaPlayer();
                            }
                        }
                        // setupPlayer receives this.player, which may be the newly made instance
                        // rather than expected.
                        setupPlayer(item, this.player);
                        this.player.prepareAsync();
                        return;
                    } catch (Exception e2) {
                        e2.getMessage();
                        item.setError(true);
                        if (transition(9, item, new ResultException(5, AppThread.getMainContext().getString(R.string.mediaplayer_happen_unknown_error)))) {
                            transition(8, item, null);
                        }
                        return;
                    }
                case 2:
                    try {
                        // Start runs only after the item is prepared; the notifyAll wakes the
                        // ticker so progress reports resume.
                        if (item.isPlaying()) {
                            synchronized (this.lock) {
                                try {
                                    this.lock.notifyAll();
                                } catch (Exception e22) {
                                    e22.getMessage();
                                }
                                if (!expected.isPlaying()) {
                                    expected.start();
                                    if (item.isPlaying()) {
                                        SessionManager.getInstance().updateState(3, expected.getCurrentPosition());
                                        return;
                                    }
                                    SessionManager.getInstance().updateState(3, 0);
                                    return;
                                }
                            }
                            return;
                        }
                        return;
                    } catch (Exception e222) {
                        e222.getMessage();
                        return;
                    }
                case 3:
                    try {
                        // Pause does nothing before prepare; otherwise the session gets state 2
                        // with the pause position.
                        if (item.isPlaying()) {
                            expected.pause();
                            SessionManager.getInstance().updateState(2, expected.getCurrentPosition());
                            return;
                        }
                        return;
                    } catch (Exception e2222) {
                        e2222.getMessage();
                        return;
                    }
                case 4:
                    try {
                        // The stored position is reset even when stop is not called. stop is
                        // called only if the item was prepared or flagged as errored.
                        item.setPosition(0);
                        if (item.isPlaying() || item.isError()) {
                            synchronized (this.lock) {
                                try {
                                    this.lock.notifyAll();
                                } catch (Exception e22222) {
                                    e22222.getMessage();
                                }
                            }
                            expected.stop();
                            SessionManager.getInstance().updateState(1, 0);
                            return;
                        }
                        return;
                    } catch (Exception e222222) {
                        e222222.getMessage();
                        return;
                    }
                case 5:
                    try {
                        item.setPosition(0);
                        synchronized (this.lock) {
                            try {
                                this.lock.notifyAll();
                            } catch (Exception e2222222) {
                                e2222222.getMessage();
                            }
                        }
                        // player and currentItem are cleared before release, so the getters return
                        // their defaults and commands still queued for this player are skipped.
                        this.player = null;
                        this.currentItem = null;
                        expected.release();
                        return;
                    } catch (Exception e22222222) {
                        e22222222.getMessage();
                        return;
                    }
                case 6:
                    try {
                        // Seeks without checking state; seekTo has already required event 5 to
                        // pass.
                        expected.seekTo(progress);
                        SessionManager.getInstance().updateState(3, progress);
                        return;
                    } catch (Exception e222222222) {
                        e222222222.getMessage();
                        return;
                    }
                case 7:
                    try {
                        expected.setVolume(volumeLeft, volumeRight);
                        return;
                    } catch (Exception e2222222222) {
                        e2222222222.getMessage();
                        return;
                    }
                case 8:
                    try {
                        // The playlist ends only when the selected entry is the last one and the
                        // play mode is 2. With 5 entries, index 4 and mode 2, finishPlaylist(true)
                        // runs and currentFile is cleared; every other case does nothing here.
                        if (!(this.currentItem == null || this.listener == null)) {
                            Playlist playlist = this.listener.getPlaylist();
                            if (playlist.getSelectedIndex() == playlist.size() - 1 && 2 == playlist.getPlayMode()) {
                                finishPlaylist(true);
                                this.currentFile = null;
                                return;
                            }
                        }
                        return;
                    } catch (Exception e22222222222) {
                        e22222222222.getMessage();
                        return;
                    }
                case 9:
                    try {
                        // volumeLeft carries the speed for this command: 1.5 sets a 1.5x rate and
                        // stores 1.5 on currentItem, which getSpeed then returns. Below API 23 the
                        // rate is left unchanged.
                        if (item.isPlaying() || item.isError()) {
                            if (!(this.player == null || Build.VERSION.SDK_INT < 23)) {
                                PlaybackParams params = this.player.getPlaybackParams();
                                params.setSpeed(volumeLeft);
                                this.player.setPlaybackParams(params);
                                if (this.currentItem != null) {
                                    this.currentItem.speed = volumeLeft;
                                    return;
                                }
                            }
                            return;
                        }
                        return;
                    } catch (Exception e222222222222) {
                        e222222222222.getMessage();
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Returns the position last stored by the ticker or seekTo, not a live read from the
     * MediaPlayer; 0 when no item is current.
     */
    public int getPosition() {
        PlaybackItem item = this.currentItem;
        if (item == null) {
            return 0;
        }
        return item.getPosition();
    }

    public int getBufferPercent() {
        PlaybackItem item = this.currentItem;
        if (item == null) {
            return 0;
        }
        return item.getBufferPercent();
    }

    /**
     * 1.0 when no item is current.
     */
    public float getSpeed() {
        PlaybackItem item = this.currentItem;
        if (item == null) {
            return 1.0f;
        }
        return item.speed;
    }

    /**
     * A null argument falls back to the current item; only source type "p" counts as remote.
     */
    public boolean isRemoteSource(PlaybackItem item) {
        if (item == null) {
            item = this.currentItem;
        }
        if (item == null) {
            return false;
        }
        return "p".equals(item.getSourceType());
    }

    public boolean isPlayRequested() {
        PlaybackItem item = this.currentItem;
        if (item == null) {
            return false;
        }
        return item.isPlayRequested();
    }

    public boolean isPlaying() {
        PlaybackItem item = this.currentItem;
        if (item == null) {
            return false;
        }
        return item.isPlaying();
    }

    /**
     * True only for autoPlay false with a live player outside states 8, 9 and 10; loadFile then
     * resumes the same file instead of reloading it.
     */
    public final synchronized boolean canPlay(boolean autoPlay) {
        if (!autoPlay) {
            if (!(this.player == null || this.state == 8 || this.state == 9 || this.state == 10)) {
                return true;
            }
        }
        return false;
    }
}

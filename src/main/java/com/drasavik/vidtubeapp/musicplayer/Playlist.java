/*
 * Keeps an ordered list of music tracks, a selected index and a play mode, and moves the selection
 * on next or previous requests. The index is -1 when nothing is chosen; getSelectedIndex turns
 * that into 0 once tracks exist, and removals clamp it back into range. Shuffle mode picks at
 * random, while every other mode steps by one and wraps at both ends.
 */
package com.drasavik.vidtubeapp.musicplayer;

import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.util.PrefsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Playlist implements Serializable {
    public static final int PLAY_MODE_LOOP = 0;
    public static final int PLAY_MODE_ORDER = 2;
    public static final int PLAY_MODE_SHUFFLE = 1;
    public static final int PLAY_MODE_SINGLE = 3;
    /**
     * getItemList returns this list itself, so a caller that edits the returned list edits the
     * playlist.
     */
    private final ArrayList<MusicFile> playlist;
    private int selected;
    private int playMode;
    private String playSource;

    public Playlist() {
        this.selected = -1;
        this.playlist = new ArrayList<>();
        this.playMode = PrefsUtils.getInt2("play_mode", PLAY_MODE_LOOP);
    }

    /**
     * Does not bound the index; selectNext and selectPrev wrap it afterwards.
     */
    public final void moveSelection(boolean forward) {
        if (forward) {
            selected++;
        } else {
            selected--;
        }
    }

    /**
     * Replaces the contents only when list is non-null and returns index unchanged; selected keeps
     * its old value, so callers set it with select().
     */
    public int addTracksList(List<MusicFile> list, int index) {
        if (list != null) {
            try {
                playlist.clear();
                playlist.addAll(list);
            } catch (Exception e) {
            }
        }
        return index;
    }

    public void clearList() {
        playlist.clear();
        selected = -1;
    }

    public List<MusicFile> getItemList() {
        return playlist;
    }

    public int getPlayMode() {
        return playMode;
    }

    public String getPlaySource() {
        return playSource;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Example: an empty list gives -1; three tracks with selected -1 give 0, which is also stored.
     */
    public int getSelectedIndex() {
        if (isEmpty()) {
            selected = -1;
        }
        if (selected == -1 && !isEmpty()) {
            selected = 0;
        }
        return selected;
    }

    public MusicFile getSelectedTrack() {
        if (!isEmpty()) {
            int selIndex = getSelectedIndex();
            // Guards against an index past the end; any other index the list rejects lands in the
            // catch and yields null.
            if (playlist.size() > selIndex) {
                try {
                    return playlist.get(selIndex);
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    public boolean isEmpty() {
        return playlist.size() == 0;
    }

    /**
     * Returns true only when position is below the size. Example: removing the only track, with
     * selected 0, leaves size 0, and the last clamp sets selected to -1.
     */
    public boolean removeItem(int position) {
        boolean result = false;
        boolean isRemoved = true;
        if (playlist.size() > position) {
            playlist.remove(position);
            if (selected > position) {
                selected = selected - 1;
            }
            if (selected < 0) {
                selected = 0;
            }
            if (selected >= playlist.size()) {
                selected = playlist.size() - 1;
            }
            result = isRemoved;
        }
        return result;
    }

    public void select(int index) {
        if (!isEmpty() && index >= 0 && index < playlist.size()) {
            selected = index;
        }
    }

    public void selectNext(boolean force) {
        if (!isEmpty()) {
            if (playMode == PLAY_MODE_SHUFFLE) {
                // Random over the whole list, so the current track can be picked again.
                selected = new Random().nextInt(playlist.size());
            } else {
                moveSelection(true);
                // With three tracks, index 2 becomes 3 and wraps to 0.
                selected %= playlist.size();
            }
        }
    }

    public void selectPrev() {
        if (!isEmpty()) {
            if (playMode == PLAY_MODE_SHUFFLE) {
                selected = new Random().nextInt(playlist.size());
            } else {
                moveSelection(false);
                // Index 0, or -1 when nothing was chosen, wraps to the last track.
                if (selected < 0) {
                    selected = playlist.size() - 1;
                }
            }
        }
    }

    public void setPlayMode(int playMode, boolean isDrectSet) {
        if (isDrectSet) {
            this.playMode = playMode;
        } else if (playMode > PLAY_MODE_SINGLE) {
            this.playMode = PLAY_MODE_LOOP;
        } else {
            this.playMode = playMode;
        }
    }

    public void setPlaySource(String playSource) {
        this.playSource = playSource;
    }

    public int size() {
        return playlist.size();
    }

    public Playlist(List<MusicFile> itemList, int selected, int playMode) {
        // Copies the given list; selected and playMode are stored without range checks.
        this.playlist = new ArrayList<>(itemList);
        this.selected = selected;
        this.playMode = playMode;
    }
}

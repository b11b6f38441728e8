/*
 * Event posted by LockUtils after a lock or unlock. It carries the new direction and the media
 * type, plus the item for single-item toggles; batch toggles leave mediaItem null.
 */
package event;

import androidx.annotation.Nullable;

import com.drasavik.vidtubeapp.model.MediaItem;

public class LockStatus {
    public boolean locked;
    @Nullable
    public MediaItem mediaItem;
    public int mediaType;



    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public int getMediaType() {
        return mediaType;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

}

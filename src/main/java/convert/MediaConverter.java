package convert;

import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.model.VideoFile;

import java.util.ArrayList;
import java.util.List;

public class MediaConverter {

    /**
     * The items as a music play list: music files as they are, videos converted with
     * MusicFile.fromVideoFile, in the same order.
     */
    public static List<MusicFile> toPlayItems(List<MediaItem> items) {
        List<MusicFile> list = new ArrayList<>();
        for (MediaItem item : items) {
            if (item instanceof MusicFile) {
                list.add((MusicFile) item);
            } else if (item instanceof VideoFile) {
                list.add(MusicFile.fromVideoFile((VideoFile) item));
            }
        }
        return list;
    }
}

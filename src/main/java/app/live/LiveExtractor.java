package app.live;

import com.bp.extractor.bean.LiveBean;
import com.bp.extractor.interfaces.BaseExtractor;
import com.bp.extractor.interfaces.MediaInfo;

import java.util.List;

public class LiveExtractor extends BaseExtractor {
    public LiveExtractor(String url, List<String> attachedTasks) {
        super(url);
    }

    /**
     * Returns null, not an empty list, as do getPlayUrl and getLiveList. Callers must null-check.
     */
    @Override
    public List<MediaInfo> getMediaList() {
        return null;
    }

    public String getPlayUrl(String tagName) {
        return null;
    }

    public List<LiveBean> getLiveList(boolean retry) {
        return null;
    }

}

/*
 * Callback interface through which a list of media entries is delivered.
 */
package com.bp.extractor.interfaces;

import java.util.List;

public interface MediaListCallback {
    void onMediaList(List<MediaInfo> mediaList);
}

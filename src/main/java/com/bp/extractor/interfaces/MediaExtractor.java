/*
 * Contract for sources that produce a list of extracted media entries.
 */
package com.bp.extractor.interfaces;

import java.util.List;

public interface MediaExtractor {

    List<MediaInfo> getMediaList();
}

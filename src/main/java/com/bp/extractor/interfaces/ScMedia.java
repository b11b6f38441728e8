package com.bp.extractor.interfaces;

import com.bp.extractor.BaseMedia;

/**
 * A SoundCloud track. MediaDialog saves any ScMedia as music, whatever its extension.
 */
public class ScMedia extends BaseMedia {
}

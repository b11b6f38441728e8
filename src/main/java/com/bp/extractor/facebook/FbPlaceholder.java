package com.bp.extractor.facebook;

/**
 * Placeholder for facebook.
 */
public final class FbPlaceholder {
}

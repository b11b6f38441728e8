/*
 * Declares a final class with no members, so it holds no constants and cannot be subclassed.
 */
package com.drasavik.vidtubeapp.util;

public final class UtilConstants {
}

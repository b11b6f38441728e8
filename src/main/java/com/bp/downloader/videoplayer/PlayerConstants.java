/*
 * Declares an empty final class with no fields or methods.
 */
package com.bp.downloader.videoplayer;

public final class PlayerConstants {
}

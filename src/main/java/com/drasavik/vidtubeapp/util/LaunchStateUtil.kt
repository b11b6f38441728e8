package com.drasavik.vidtubeapp.util

import android.app.Activity
import android.content.Context
import settings.PlayerSettings

/**
 * Small launch-time checks shared by Java and Kotlin code.
 */
object LaunchStateUtil {

    /**
     * True during the first launch after install; FirstLaunchTracker sets the flag at startup.
     */
    @JvmStatic
    fun isFirstLaunch(context: Context): Boolean {
        return PlayerSettings.firstLaunch != 0
    }

    /**
     * The floating window needs the draw-over-other-apps permission, or adding it fails.
     */
    @JvmStatic
    fun shouldShowSuspendWindow(activity: Activity): Boolean {
        return BrandAdapterManager.getInstance().isSupported(activity)
    }

    /**
     * Null, an empty text, collection, map or array.
     */
    @JvmStatic
    fun isNullOrEmpty(value: Any?): Boolean {
        return when (value) {
            null -> true
            is CharSequence -> value.isEmpty()
            is Collection<*> -> value.isEmpty()
            is Map<*, *> -> value.isEmpty()
            is Array<*> -> value.isEmpty()
            else -> false
        }
    }
}

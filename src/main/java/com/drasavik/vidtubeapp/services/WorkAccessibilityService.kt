/*
 * Shows and hides a draggable floating view over other apps, driven by the shared flag in
 * ViewModleMain. The service is its own LifecycleOwner. onCreate moves it to CREATED and registers
 * the observer, and onServiceConnected or onStart moves it to STARTED. LiveData delivers values
 * only to observers whose owner is STARTED or later. A true flag inflates and adds the overlay
 * once, a false flag removes it if it is attached, and onDestroy removes whatever is still shown.
 */
package com.drasavik.vidtubeapp.services

import android.accessibilityservice.AccessibilityService
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.drasavik.vidtubeapp.R
import com.drasavik.vidtubeapp.flat.ViewModleMain
import com.drasavik.vidtubeapp.util.LaunchStateUtil
import widget.DragTouchListener

class WorkAccessibilityService : AccessibilityService(), LifecycleOwner {

    /**
     * Null means no overlay has been added, so the observer uses it to decide whether to call
     * setupOverlay.
     */
    private var overlayView: View? = null
    /**
     * Set only in setupOverlay; each read below happens only while overlayView is non-null, which
     * means setupOverlay has already run.
     */
    private lateinit var windowManager: WindowManager

    private val lifecycleRegistry = LifecycleRegistry(this)

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        // Not needed for overlay

    }

    override fun onInterrupt() {
        // Service interrupted. Clean up if necessary.
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupOverlay() {

        // Initialize WindowManager
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // Layout parameters for the overlay
        val params =
            WindowManager.LayoutParams().apply {
                // On O and later an accessibility service can add a TYPE_ACCESSIBILITY_OVERLAY
                // window without the overlay permission; older versions fall back to
                // TYPE_SYSTEM_ALERT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

                    }
                } else {
                    type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                }
                // Touches outside the view go to the windows behind it, and key input stays with
                // the app underneath.
                flags =
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                format = PixelFormat.TRANSPARENT

            }

        // Inflate the overlay view
        overlayView = LayoutInflater.from(this).inflate(R.layout.view_float, null)

        // The listener gets the same params instance that addView receives below.
        overlayView?.setOnTouchListener(DragTouchListener(params,windowManager, null))


        // Add the view
        windowManager.addView(overlayView, params)
    }

    fun observeOverlayState() {
        ViewModleMain.flagLiveData.observe(this) { shouldShow ->
            if (shouldShow) {
                // Repeated true values add no second view while one is held.
                if (overlayView == null) setupOverlay()
            } else {
                if (!LaunchStateUtil.isNullOrEmpty(overlayView)) {
                    // A view has a window token only while it is attached, so removeView is called
                    // only on a view that is on screen.
                    if (!LaunchStateUtil.isNullOrEmpty(overlayView?.windowToken) ) {
                        if (!LaunchStateUtil.isNullOrEmpty(windowManager) ) {
                            windowManager.removeView(overlayView)
                            overlayView = null
                        }

                    }
                }

            }
        }
    }



    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    override fun onCreate() {
        super.onCreate()
        // The observer is registered here but stays inactive until the lifecycle reaches STARTED.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        observeOverlayState()

    }

    override fun onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        // A parent check avoids calling removeView on a view that was already detached.
        overlayView?.let { if (it.parent != null) windowManager.removeView(it) }
        overlayView = null
        super.onDestroy()
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        // Reaching STARTED activates the observer, which then receives the current flag value.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }
        override fun onStart(intent: Intent?, startId: Int) {
            super.onStart(intent, startId)
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        }

        override fun onUnbind(intent: Intent?): Boolean {
            // STOPPED makes the observer inactive, so flag changes are held back until the service
            // starts again.
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)

            return super.onUnbind(intent)
        }
}

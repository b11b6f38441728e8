/*
 * Moves a floating window up and down as the finger drags it and tells taps apart from drags.
 * Positions come from raw screen coordinates. A gesture counts as moved once it goes more than 8
 * px from the down point on either axis. Any action other than down or move ends the gesture, and
 * it fires the click listener if the gesture never moved.
 */
package widget

import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import kotlin.math.abs

class DragTouchListener : View.OnTouchListener {
    /**
     * The same LayoutParams instance that the window was added with; changing y here and calling
     * updateViewLayout moves the window.
     */
    private var params: WindowManager.LayoutParams
    private var lastX: Int = 0
    private var downX: Int = 0
    private var lastY: Int = 0
    private var downY: Int = 0
    private var windowManager: WindowManager?
    private var clickListener: View.OnClickListener?
    private var isMoved: Boolean

    constructor(
        params: WindowManager.LayoutParams,
        windowManager: WindowManager,
        clickListener: View.OnClickListener?
    ) {
        this.params = params
        this.windowManager = windowManager
        this.clickListener = clickListener
        this.isMoved = false
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX.toInt()
                lastX = event.rawX.toInt()
                downY = event.rawY.toInt()
                lastY = event.rawY.toInt()
                // Each new gesture starts as a possible tap.
                isMoved = false
            }

            MotionEvent.ACTION_MOVE -> {
                val nowX = event.rawX.toInt()
                val nowY = event.rawY.toInt()
                // Measured from the down point, not the last point; for example, down at y 500 and
                // now at 510 gives 10 > 8, so the gesture is a drag.
                if (abs(downX - nowX) > 8 || abs(downY - nowY) > 8) {
                    isMoved = true
                }
                // The offset since the previous move event, so the window follows the finger step
                // by step; lastY 500 to nowY 520 adds 20 to params.y.
                val movedY = nowY - lastY
                lastX = nowX
                lastY = nowY
                // The window is only dragged vertically; x stays where it is
                params.y = params.y + movedY
                windowManager?.updateViewLayout(view, params)
            }

            else -> {
                // Reached for up and also for cancel or other actions, so any gesture end without
                // movement counts as a tap.
                if (!isMoved) {
                    clickListener?.onClick(null)
                }
            }
        }
        // Returning false lets the view's own touch handling also see every event.
        return false
    }
}

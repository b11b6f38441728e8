/*
 * Shows a floating overlay window and fills it from the download and local media caches. onCreate
 * builds the window once and onDestroy removes it. DragTouchListener drags the window up and down
 * and passes taps that are not drags to a toggle listener. The toggle either hides the panels or
 * shows the first in-progress download and the first cached video. While a download is shown, one
 * DownloadListener registered with DownloadController updates its progress, and both collapsing
 * and onDestroy unregister it and clear downloadFile. Tapping either panel opens MainActivity.
 */
package com.drasavik.vidtubeapp.services

import tracker.ActivityTracker
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LifecycleService
import app.library.cache.DownloadCache
import app.library.cache.LocalMediaCache
import com.drasavik.vidtubeapp.R
import com.drasavik.vidtubeapp.base.MainActivity
import com.drasavik.vidtubeapp.model.DownloadFile
import com.drasavik.vidtubeapp.model.VideoFile
import com.drasavik.vidtubeapp.util.AppUtils
import app.download2.DownloadController
import app.download2.DownloadListener
import app.imageload.ImageLoader
import stats.AppEvents
import widget.DragTouchListener
import java.io.File

class SuspendwindowService : LifecycleService() {
    private lateinit var windowManager: WindowManager
    /**
     * Root of the inflated overlay layout; the same instance is added to the window manager and
     * later removed in onDestroy.
     */
    private var floatView: View? = null
    /**
     * Non-null only while registered with DownloadController, so a second expand does not add a
     * duplicate listener and collapse or destroy know what to remove.
     */
    private var progressListener: DownloadListener? = null
    /**
     * The download currently shown in the expanded panel; the progress listener ignores callbacks
     * for any other file, and it is cleared whenever the listener is detached.
     */
    var downloadFile: DownloadFile? = null
        private set

    /**
     * Builds the overlay's layout params, inflates the view, wires the toggle and panel click
     * handlers, then adds the view to the window manager.
     */
    private fun createFloatView() {
        windowManager = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        // Screen size is read only to compute the starting x and y of the window.
        windowManager.defaultDisplay.getMetrics(metrics)
        val params = WindowManager.LayoutParams()
        // TYPE_APPLICATION_OVERLAY is the overlay type apps must use from Android O; older
        // releases fall back to TYPE_PHONE.
        params.type =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
        params.format = PixelFormat.RGBA_8888
        // NOT_FOCUSABLE keeps input focus with whatever app is underneath, and NOT_TOUCH_MODAL
        // lets touches outside the overlay reach the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner, which
        // DragTouchListener later changes directly.
        params.gravity = Gravity.LEFT or Gravity.TOP
        params.x = metrics.widthPixels - params.width
        params.y = metrics.heightPixels / 2 - params.height / 2

        val inflater = LayoutInflater.from(this)
        floatView = inflater.inflate(R.layout.view_float, null)
        val openView = floatView?.findViewById<View>(R.id.open)
        val closeView = floatView?.findViewById<View>(R.id.close)
        val downloadingView = floatView?.findViewById<View>(R.id.rl_downloading)
        val downloadView = floatView?.findViewById<View>(R.id.rl_download)
        // Not set as a normal click listener; DragTouchListener calls it when a touch gesture ends
        // without a drag, passing a null view.
        val clickListener: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(view: View?) {
                AppEvents.logFloatingWindowClick()
                // A visible close view marks the expanded state, so this tap collapses the window.
                if ((closeView != null) && (closeView.getVisibility() == View.VISIBLE)) {
                    if (closeView != null) {
                        closeView.setVisibility(View.GONE)
                    }
                    if (downloadingView != null) {
                        downloadingView.setVisibility(View.GONE)
                    }
                    if (downloadView != null) {
                        downloadView.setVisibility(View.GONE)
                    }

                    //移除进度监听逻辑
                    if (progressListener != null) {
                        DownloadController.getInstance().removeListener(progressListener!!)
                        progressListener = null
                        downloadFile = null
                    }
                } else {
                    AppEvents.logFloatingWindowClose()
                    // Expanding reads fresh data from both caches on every tap, so the panels show
                    // the current first entries.
                    val downloadingDatas: MutableList<DownloadFile> =
                        DownloadCache.getInstance().getDownloadingList()
                    val videoDatas: MutableList<VideoFile> =
                        LocalMediaCache.getInstance().getSortedVideos(1)

                    // With nothing to show, the tap opens the app's launcher activity and the
                    // window stays collapsed.
                    if (downloadingDatas.isEmpty() && videoDatas.isEmpty()) {
                        startActivity(
                            getPackageManager().getLaunchIntentForPackage(this@SuspendwindowService.getPackageName())
                        )
                        return
                    }

                    if (closeView != null) {
                        closeView.setVisibility(View.VISIBLE)
                    }

                    if (downloadingDatas.isNotEmpty()) {
                        if (downloadingView != null) {
                            downloadingView.setVisibility(View.VISIBLE)
                        }
                        // Recorded so the shared listener can filter callbacks down to this
                        // download.
                        this@SuspendwindowService.downloadFile = downloadingDatas.get(0)

                        val iv_cover =  downloadingView?.findViewById<ImageView?>(R.id.ing_cover)
                        val title = downloadingView?.findViewById<TextView?>(R.id.ing_video_title)
                        val progressSize = downloadingView?.findViewById<TextView?>(R.id.ing_video_size)
                        val progressBar = downloadingView?.findViewById<ProgressBar?>(R.id.pb_progress)


                        title?.setText(downloadingDatas.get(0).title)
                        ImageLoader.loadImage(
                            iv_cover,
                            downloadingDatas.get(0).coverUrl,
                            R.drawable.icon_video_cover_default
                        )

                        // Skips the bar when the source size is unknown or zero to avoid dividing
                        // by zero; for example, 30 MB of 120 MB sets the bar to 25.
                        if (this@SuspendwindowService.downloadFile!!.sourceSize > 0) {
                            progressBar?.setProgress(
                                (this@SuspendwindowService.downloadFile!!.downloadedSize * 100 / this@SuspendwindowService.downloadFile!!.sourceSize).toInt()
                            )
                        }
                        val str_progress = String.format(
                            "%s/%s",
                            AppUtils.formatSize(this@SuspendwindowService.downloadFile!!.downloadedSize),
                            AppUtils.formatSize(this@SuspendwindowService.downloadFile!!.sourceSize)
                        )
                        progressSize?.setText(str_progress)


                        //创建进度监听
                        if (progressListener == null) {
                            progressListener = object : DownloadListener {
                                override fun onDownloadProgress(
                                    downloadFile: DownloadFile,
                                    progress: Long,
                                    total: Long
                                ) {
                                    // Kotlin's != uses equals, so only callbacks for the download
                                    // shown in the panel update the views.
                                    if (downloadFile != this@SuspendwindowService.downloadFile) {
                                        return
                                    }
                                    // Same zero guard as the initial fill; the size text is still
                                    // updated when total is zero.
                                    if (total > 0) {
                                        progressBar?.setProgress((progress * 100 / total).toInt())
                                    }
                                    val percent = String.format(
                                        "%s/%s",
                                        AppUtils.formatSize(progress),
                                        AppUtils.formatSize(total)
                                    )
                                    progressSize?.setText(percent)
                                }

                                override fun onPercentChanged(downloadFile: DownloadFile, percent: Float) {
                                }

                                override fun onDownloadFinished(downloadFile: DownloadFile) {
                                }
                            }
                            DownloadController.getInstance().addListener(progressListener!!)
                        }
                    }

                    // The video panel is filled independently of the download panel, so either or
                    // both may show.
                    if (videoDatas.isNotEmpty()) {
                        if (downloadView != null) {
                            downloadView.setVisibility(View.VISIBLE)
                        }

                        val iv_cover =  downloadView?.findViewById<ImageView?>(R.id.riv_cover)
                        val title = downloadView?.findViewById<TextView?>(R.id.tv_video_title)
                        val videoSize = downloadView?.findViewById<TextView?>(R.id.tv_video_size)

                        // Only the first video returned by the cache query is shown; its cover is
                        // loaded from the local file rather than a URL.
                        title?.setText(videoDatas.get(0).title)
                        ImageLoader.loadImage(
                            iv_cover,
                            File(videoDatas.get(0).filePath),
                            R.drawable.icon_video_cover_default
                        )
                        videoSize?.setText(AppUtils.formatSize(videoDatas.get(0).size))
                    }
                }
            }
        }

        if (downloadingView != null) {
            downloadingView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    AppEvents.logFloatingWindowClick()
                    // Starting from the top activity keeps MainActivity in the app's existing task
                    // when one is in front.
                    if (ActivityTracker.getInstance().getTopActivity() != null) {
                        val intent = Intent(
                            ActivityTracker.getInstance().getTopActivity(),
                            MainActivity::class.java
                        )
                        intent.putExtra("it_from", "flat_window")
                        ActivityTracker.getInstance().getTopActivity().startActivity(intent)
                    } else {
                        val intent = Intent(this@SuspendwindowService, MainActivity::class.java)
                        // A service is not an activity context, so starting an activity from it
                        // needs FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("it_from", "flat_window")
                        this@SuspendwindowService.startActivity(intent)
                    }
                }
            })
        }


        if (downloadView != null) {
            downloadView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    AppEvents.logFloatingWindowClick()
                    if (ActivityTracker.getInstance().getTopActivity() != null) {
                        val intent = Intent(
                            ActivityTracker.getInstance().getTopActivity(),
                            MainActivity::class.java
                        )
                        // Same launch as the download panel, plus it_index 1 for MainActivity to
                        // read.
                        intent.putExtra("it_index", 1)
                        intent.putExtra("it_from", "flat_window")
                        ActivityTracker.getInstance().getTopActivity().startActivity(intent)
                    } else {
                        val intent = Intent(this@SuspendwindowService, MainActivity::class.java)
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("it_index", 1)
                        intent.putExtra("it_from", "flat_window")
                        this@SuspendwindowService.startActivity(intent)
                    }
                }
            })
        }


        // Touch handling covers both dragging and tap detection, so taps reach clickListener
        // through it.
        floatView?.setOnTouchListener(DragTouchListener(params, windowManager, clickListener))
        // Adding an overlay of this type requires the app to hold the draw-over-other-apps
        // permission.
        windowManager.addView(floatView, params)
    }

    override fun onCreate() {
        super.onCreate()
        createFloatView()
    }

    /**
     * Removes the overlay and unregisters the progress listener before the service is torn down,
     * so DownloadController keeps no reference to the removed views.
     */
    override fun onDestroy() {
        windowManager.removeView(floatView)
        if (progressListener != null) {
            DownloadController.getInstance().removeListener(progressListener!!)
            progressListener = null
            downloadFile = null
        }
        super.onDestroy()
    }
}

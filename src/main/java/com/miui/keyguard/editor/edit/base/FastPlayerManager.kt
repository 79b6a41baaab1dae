/*
 * Wraps one FastPlayer instance to play either a plain video onto one surface or a depth video
 * split across foreground and background surfaces, with optional looping. Each start call releases
 * any previous player, builds a new one with its shaders, scaling mode and surfaces, and installs
 * a listener. The listener records first-frame readiness and schedules the loop restart on the
 * main-thread handler. Pause state decides whether a scheduled restart replays or only rewinds,
 * and release cancels any pending restart.
 */
package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface

import com.miui.fastplayer.FastPlayer
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.utils.CommonUtils

private const val TAG = "Keyguard-Editor-FastPlayerManager"

private const val VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2
private const val TEXTURE_FOR_DEPTH = 12
private const val TEXTURE_VIEW_VIDEO = 13

private const val PLAYER_CALLBACK_RENDERED_FIRST_FRAME = 2
private const val PLAYER_CALLBACK_PLAYBACK_COMPLETED = 6

private const val METADATA_VIDEO_WIDTH = 18
private const val METADATA_VIDEO_HEIGHT = 19
private const val METADATA_VIDEO_ROTATION = 24
private const val METADATA_CAPTURE_FRAMERATE = 50
private const val METADATA_DURATION = 60

class FastPlayerManager(private val isLoop: Boolean = true, private val loopIntervalTime: Long = 2000) {

    private var fastPlayer: FastPlayer? = null
    /**
     * Main-looper handler, so the delayed first-frame notification and loop restarts run on the
     * main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    @Volatile
    private var isFirstFrameReady = false
    /**
     * One-shot callback stored by isFirstFrameReady while waiting; the first-frame event invokes
     * it once and then clears it.
     */
    private var readyCallback: (() -> Unit)? = null
    private var isPaused = false

    /**
     * Posted loopIntervalTime after playback completes. If the player was paused meanwhile it only
     * rewinds to 0, so a later startFastPlayer plays from the start; otherwise it rewinds and
     * starts. With the defaults, a completion at time t replays at t + 2000 ms.
     */
    private val restartRunnable =
        Runnable {
            Log.i(TAG, "video loop is running,isPaused is $isPaused")
            if (isPaused) {
                seekTo(0)
            } else {
                restartFastPlayer()
            }
        }

    fun startNormalVideo(
        context: Context,
        surface: Surface,
        path: String,
        firstFrame: FirstFrameCallBack,
        autoStart: Boolean,
        tag: String
    ) {
        Log.i(TAG, "startNormalVideo: surface=$surface tag=$tag")
        // Releasing first drops the old player and any pending restart, so only one player and one
        // loop timer exist at a time.
        releaseFastPlayer()
        fastPlayer = FastPlayer(context)
        fastPlayer?.addDataSource(context, Uri.parse(path), 0)
        fastPlayer?.addShaderSource(context, 0, R.raw.normal_vertex)
        fastPlayer?.addShaderSource(context, 1, R.raw.normal_fragment)
        fastPlayer?.setVideoScalingMode(VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
        fastPlayer?.setSurface(surface, TEXTURE_VIEW_VIDEO)
        val mPlayerListener = FastPlayer.FastPlayerListener { mode, _, _ ->
            Log.i(TAG, "normal video callback mode is $mode")
            when(mode){
                PLAYER_CALLBACK_RENDERED_FIRST_FRAME -> {
                    // Sets readiness, runs any callback left waiting by isFirstFrameReady, then
                    // clears it so it fires only once per player.
                    isFirstFrameReady = true
                    readyCallback?.invoke()
                    readyCallback = null
                    // The caller's first-frame callback is delayed 100 ms on the main handler,
                    // after the waiting callback has already run.
                    handler.postDelayed({
                        firstFrame.onFirstFrame(path)
                    }, 100)
                }
                PLAYER_CALLBACK_PLAYBACK_COMPLETED -> {
                    // With isLoop false, completion schedules nothing.
                    if (isLoop) handler.postDelayed(restartRunnable, loopIntervalTime)
                }
            }
            // The listener returns 0 for every mode.
            0
        }

        fastPlayer?.setCallback(mPlayerListener)

        // Without autoStart the player is paused at once, which sets isPaused, so a loop restart
        // would only rewind.
        if (autoStart) startFastPlayer()
        else pauseFastPlayer()
    }

    fun startDepthVideo(
        context: Context,
        foregroundSurface: Surface,
        backgroundSurface: Surface,
        path: String,
        firstFrame: DepthFirstFrameCallBack,
        autoStart: Boolean,
        tag: String
    ) {
        Log.i(
            TAG,
            "startDepthVideo: foregroundSurface=$foregroundSurface backgroundSurface=$backgroundSurface" +
                    " tag=$tag"
        )
        releaseFastPlayer()
        fastPlayer = FastPlayer(context)
        fastPlayer?.addDataSource(context, Uri.parse(path), 0)
        fastPlayer?.addShaderSource(context, 0, R.raw.alpha_video_vertex)
        fastPlayer?.addShaderSource(context, 1, R.raw.alpha_video_fragment)
        fastPlayer?.setVideoScalingMode(VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
        // Both surfaces go to the same player with TEXTURE_FOR_DEPTH; the listener below matches
        // the normal-video one except that its callback takes no path.
        fastPlayer?.setSurface(foregroundSurface, backgroundSurface, TEXTURE_FOR_DEPTH, null)

        val mPlayerListener = FastPlayer.FastPlayerListener { mode, _, _ ->
            Log.i(TAG,"depth video callback mode is $mode")
            when(mode){
                PLAYER_CALLBACK_RENDERED_FIRST_FRAME -> {
                    isFirstFrameReady = true
                    readyCallback?.invoke()
                    readyCallback = null
                    handler.postDelayed({
                        firstFrame.onFirstFrame()
                    }, 100)
                }
                PLAYER_CALLBACK_PLAYBACK_COMPLETED -> {
                    if (isLoop) handler.postDelayed(restartRunnable, loopIntervalTime)
                }
            }
            0
        }

        fastPlayer?.setCallback(mPlayerListener)
        if (autoStart) startFastPlayer()
        else pauseFastPlayer()
    }

    fun setOpenGLSurfaceVisible(visible: Boolean) {
        fastPlayer?.setOpenGLSurfaceVisible(visible, true)
    }

    private fun restartFastPlayer() {
        Log.i(TAG, "fast player is restarted")
        seekTo(0)
        fastPlayer?.start()
    }

    private fun seekTo(position: Long) {
        Log.i(TAG, "fast player is seek to $position")
        // The requested position is the second argument; the first and third are fixed at 0F and
        // 0.
        fastPlayer?.seekto(0F, position, 0)
    }

    fun startFastPlayer() {
        Log.i(TAG, "fast player is started")
        isPaused = false
        fastPlayer?.start()
    }

    fun pauseFastPlayer() {
        Log.i(TAG, "fast player is paused")
        isPaused = true
        fastPlayer?.pause()
    }

    fun releaseFastPlayer() {
        Log.i(TAG, "fast player is released")
        // Removing the pending restart stops an old loop from acting on the player being released
        // or on its replacement.
        handler.removeCallbacks(restartRunnable)
        isFirstFrameReady = false
        fastPlayer?.release()
        fastPlayer = null
    }

    fun getVideoMetaData(): VideoMetaData {
        // With no player, every field keeps its default of -1.
        val player = fastPlayer ?: return VideoMetaData()
        // Each field is read by its METADATA_ key and then parsed through CommonUtils.
        val width = player.extractMetadata(METADATA_VIDEO_WIDTH, 0)
        val height = player.extractMetadata(METADATA_VIDEO_HEIGHT, 0)
        val duration = player.extractMetadata(METADATA_DURATION, 0)
        val rotation = player.extractMetadata(METADATA_VIDEO_ROTATION, 0)
        val frameRate = player.extractMetadata(METADATA_CAPTURE_FRAMERATE, 0)

        // parse params
        val w = CommonUtils.parseInt(width!!)
        val h = CommonUtils.parseInt(height!!)
        val d = CommonUtils.parseInt(duration!!)
        val r = CommonUtils.parseInt(rotation!!)
        val fr = CommonUtils.parseFloat(frameRate!!)

        Log.d(
            TAG,
            "parse video params are error: width=$w height=$h duration=$d rotation=$r frameRate=$fr"
        )
        return VideoMetaData(w, h, d, r, fr)
    }

    /**
     * Every field defaults to -1, which getVideoMetaData returns when no player exists.
     */
    data class VideoMetaData(
        val width: Int = -1,
        val height: Int = -1,
        val duration: Int = -1,
        val rotation: Int = -1,
        val frameRate: Float = -1F
    )

    /**
     * If the first frame has already rendered, the callback runs immediately on the caller's
     * thread. Otherwise it replaces any earlier waiting callback and runs later from the player
     * listener. Returns the readiness at the moment of the call.
     */
    @Synchronized
    fun isFirstFrameReady(readyCallback: (() -> Unit)?): Boolean {
        if (isFirstFrameReady) {
            readyCallback?.invoke()
        } else {
            this.readyCallback = readyCallback
        }
        return isFirstFrameReady
    }
}

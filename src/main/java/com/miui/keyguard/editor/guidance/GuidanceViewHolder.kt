/*
 * Shows a guidance item as a caption and a looping video drawn into a TextureView by a
 * MediaPlayer. Playback needs both a prepared player and a surface. play() records a pending start
 * when either is missing, and whichever of the prepared callback or the surface callback arrives
 * last starts the video. Detaching or losing the surface releases the player, and reattaching
 * rebuilds it from the last bound item.
 */
package com.miui.keyguard.editor.guidance

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.miui.keyguard.editor.R

class GuidanceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tag = "GuidanceViewHolder"
    private val textView = itemView.findViewById<TextView>(R.id.text)
    private val videoView = itemView.findViewById<TextureView>(R.id.video)
    /**
     * Created for the first bind. releaseMediaResources sets it to null and onBind recreates it,
     * so every use goes through a safe call.
     */
    private var mediaPlayer: MediaPlayer? = MediaPlayer()

    /**
     * prepared is set by the prepared callback and cleared on release. pendingStart means play()
     * was asked for before both the player and the surface were ready.
     */
    private var prepared = false
    private var pendingStart = false
    private var surface: Surface? = null
    private var boundItem: GuidanceItem? = null
    private var textureListener: TextureView.SurfaceTextureListener? = null

    init {
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                // Rebuilds only after a detach has released the player. The first attach keeps the
                // player made at construction.
                if (mediaPlayer == null) {
                    // onBind clears pendingStart, so a play request made while detached is saved
                    // here and restored after rebinding.
                    val pending = pendingStart
                    boundItem?.let { onBind(it) }
                    pendingStart = pending
                }
            }

            override fun onViewDetachedFromWindow(view: View) {
                releaseMediaResources()
            }

        })
        videoView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(
                surfaceTexture: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                // If play() was already requested and the player is prepared, the surface is the
                // last missing piece, so playback starts here.
                surface = Surface(surfaceTexture)
                mediaPlayer?.setSurface(surface)
                if (pendingStart && prepared) {
                    playInternal()
                }
            }

            override fun onSurfaceTextureSizeChanged(
                surfaceTexture: SurfaceTexture,
                width: Int,
                height: Int
            ) {
            }

            override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
                releaseMediaResources()
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true
            }

            override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
            }
        }
        // Kept so onBind can reinstall the same listener after releaseMediaResources has cleared
        // it.
        textureListener = videoView.surfaceTextureListener
    }

    /**
     * After this, mediaPlayer is null and every call through it does nothing until the next bind or
     * attach creates a new one. The texture listener is removed so no later surface reaches the
     * released player.
     */
    private fun releaseMediaResources() {
        surface = null
        prepared = false
        videoView.surfaceTextureListener = null
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer?.stop()
        }
        mediaPlayer?.reset()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    fun onBind(itemData: GuidanceItem) {
        Log.i(tag, "onBind $itemData")
        boundItem = itemData
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            videoView.surfaceTextureListener = textureListener
        }
        pendingStart = false
        textView.text = itemData.text
        mediaPlayer?.setDataSource(itemView.context, itemData.uri)
        mediaPlayer?.isLooping = true
        // If a surface already exists when preparation completes, playback starts without a prior
        // play() call. Otherwise onSurfaceTextureAvailable starts it later, but only if
        // pendingStart is set.
        mediaPlayer?.setOnPreparedListener {
            prepared = true
            Log.i(tag, "mediaPlayer prepared")
            dumpMediaPlayerState(it, prepared, pendingStart, surface)
            if (surface != null) {
                playInternal()
            }
        }
        mediaPlayer?.prepare()
    }

    private fun dumpMediaPlayerState(
        mediaPlayer: MediaPlayer?,
        prepared: Boolean,
        pendingStart: Boolean,
        surface: Surface?
    ) {
        Log.i(
            tag,
            "prepared $prepared pendingStart $pendingStart surface is null ${surface == null} playing ${mediaPlayer?.isPlaying}"
        )
    }

    fun play() {
        Log.i(tag, "play")
        dumpMediaPlayerState(mediaPlayer, prepared, pendingStart, surface)
        if (surface == null || !prepared) {
            pendingStart = true
        } else {
            // Avoids calling start() again on a player that is already running.
            if (mediaPlayer?.isPlaying == true) return
            playInternal()
        }
    }

    private fun playInternal() {
        mediaPlayer?.start()
        pendingStart = false
    }

    fun stop() {
        // A start that was only pending is cancelled, since nothing is playing yet.
        if (pendingStart) {
            pendingStart = false
        } else if (mediaPlayer?.isPlaying == true) {
            // Pausing rather than stopping keeps the player prepared, so a later play() can call
            // start() directly.
            mediaPlayer?.pause()
        }
    }
}

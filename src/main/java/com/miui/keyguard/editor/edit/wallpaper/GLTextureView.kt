package com.miui.keyguard.editor.edit.wallpaper

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.util.AttributeSet
import android.util.Log
import android.view.TextureView
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface

private const val TAG = "Keyguard-Editor-GLTextureView"

/**
 * A TextureView that draws with OpenGL ES 2 on its own thread, frame by frame on request. The
 * glass effect's renderer is not part of this app: frames are drawn by the renderer set here
 * (none draws a cleared frame).
 */
class GLTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextureView(context, attrs), TextureView.SurfaceTextureListener {

    interface EGLContextFactory {
        fun createContext(egl: EGL10, display: EGLDisplay, eglConfig: EGLConfig): EGLContext
        fun destroyContext(egl: EGL10, display: EGLDisplay, context: EGLContext)
    }

    interface Renderer {
        fun onSurfaceCreated()
        fun onSurfaceChanged(width: Int, height: Int)
        fun onDrawFrame()
    }

    /**
     * The scale of the glass image across the screen at its start.
     */
    class GlassRender {
        var nowInitScaleX: Float = 1f

        fun getCurrentInitScaleX(screenWidth: Int): Float = nowInitScaleX
    }

    val glassRender: GlassRender = GlassRender()
    var renderer: Renderer? = null
    var contextFactory: EGLContextFactory = GLES20ContextFactory()
    private var glThread: GLThread? = null
    private var textureUpdated = false
    private val textureUpdatedListeners = ArrayList<() -> Unit>()
    private var lastMatrix: Matrix? = null
    private var glassWithBlur = false

    init {
        surfaceTextureListener = this
        isOpaque = false
    }

    fun requestRender() {
        glThread?.requestRender()
    }

    fun onPause() {
        glThread?.finish()
        glThread = null
    }

    fun isTextureUpdated(): Boolean = textureUpdated

    fun addTextureUpdatedListener(listener: () -> Unit) {
        textureUpdatedListeners.add(listener)
    }

    fun setGlassWithBlur(withBlur: Boolean) {
        glassWithBlur = withBlur
        requestRender()
    }

    fun onApply(matrix: Matrix?) {
        if (matrix != null) {
            setTransform(matrix)
        }
    }

    fun setLastMatrix(matrix: Matrix?) {
        lastMatrix = matrix?.let { Matrix(it) }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        glThread = GLThread(surface, width, height).also { it.start() }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        glThread?.resize(width, height)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        onPause()
        textureUpdated = false
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        textureUpdated = true
        val listeners = ArrayList(textureUpdatedListeners)
        textureUpdatedListeners.clear()
        listeners.forEach { it() }
    }

    /**
     * Owns the EGL context and draws a frame each time one is requested.
     */
    inner class GLThread(
        private val surfaceTexture: SurfaceTexture,
        private var width: Int,
        private var height: Int
    ) : Thread("GLTextureView-GLThread") {
        private val lock = Object()
        private var renderRequested = true
        private var sizeChanged = true
        private var exit = false

        fun requestRender() = synchronized(lock) {
            renderRequested = true
            lock.notifyAll()
        }

        fun resize(w: Int, h: Int) = synchronized(lock) {
            width = w
            height = h
            sizeChanged = true
            renderRequested = true
            lock.notifyAll()
        }

        fun finish() = synchronized(lock) {
            exit = true
            lock.notifyAll()
        }

        override fun run() {
            val egl = EGLContext.getEGL() as EGL10
            val display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
            egl.eglInitialize(display, IntArray(2))
            val configs = arrayOfNulls<EGLConfig>(1)
            val attribs = intArrayOf(
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE
            )
            if (!egl.eglChooseConfig(display, attribs, configs, 1, IntArray(1)) || configs[0] == null) {
                Log.e(TAG, "no EGL config")
                return
            }
            val config = configs[0]!!
            val context = contextFactory.createContext(egl, display, config)
            val surface: EGLSurface = egl.eglCreateWindowSurface(display, config, surfaceTexture, null)
            egl.eglMakeCurrent(display, surface, surface, context)
            renderer?.onSurfaceCreated()
            try {
                while (true) {
                    var changed: Boolean
                    synchronized(lock) {
                        while (!exit && !renderRequested) lock.wait()
                        if (exit) return
                        renderRequested = false
                        changed = sizeChanged
                        sizeChanged = false
                    }
                    if (changed) {
                        GLES20.glViewport(0, 0, width, height)
                        renderer?.onSurfaceChanged(width, height)
                    }
                    val r = renderer
                    if (r != null) {
                        r.onDrawFrame()
                    } else {
                        GLES20.glClearColor(0f, 0f, 0f, 0f)
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                    }
                    egl.eglSwapBuffers(display, surface)
                }
            } finally {
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
                egl.eglDestroySurface(display, surface)
                contextFactory.destroyContext(egl, display, context)
                egl.eglTerminate(display)
            }
        }
    }
}

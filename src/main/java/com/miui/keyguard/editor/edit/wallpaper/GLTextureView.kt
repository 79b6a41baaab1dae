/*
 * Draws an image wallpaper through OpenGL on a private thread. setImageAndPosition and
 * switchGlassShader rebuild the renderer on the UI thread and publish it through glassRender. The
 * GL thread starts when the surface texture appears and finishes when it goes; on its next frame
 * it picks up any new renderer and releases the old one there. Gesture matrices arrive in onApply,
 * are kept as initMatrix and lastMatrix, and are reapplied to every new renderer. The first drawn
 * frame sets textureUpdated and runs the waiting one-shot listeners.
 */
package com.miui.keyguard.editor.edit.wallpaper

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.graphics.drawable.BitmapDrawable
import android.opengl.GLES20
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.WallpaperPositionInfo
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.edit.base.WallpaperEditor
import com.miui.miwallpaper.GlassShaderUtils
import com.miui.miwallpaper.opengl.GlassRenderer
import com.miui.miwallpaper.opengl.PreviewGlassAnimRender
import com.miui.miwallpaper.opengl.gradient3d2.Gradient3D2AnimGLProgram
import com.miui.miwallpaper.opengl.gradient3d2.Gradient3D2AnimatorProgram
import com.miui.miwallpaper.opengl.guass.BlurGlassAnimGLProgram
import com.miui.miwallpaper.opengl.guass.BlurGlassAnimatorProgram
import com.miui.miwallpaper.opengl.moru.MoruGlassAnimGLProgram
import com.miui.miwallpaper.opengl.moru.MoruGlassAnimatorProgram
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLProgram
import com.miui.miwallpaper.opengl.ordinary.AnimatorProgram
import com.miui.miwallpaper.opengl.rain.RainAnimGLProgram
import com.miui.miwallpaper.opengl.rain.RainAnimatorProgram
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface

private const val TAG = "Keyguard-Editor-GLTextureView"

/**
 * The layer that shows an image wallpaper in an effects template: a TextureView that draws the
 * wallpaper with OpenGL ES on its own thread, frame by frame on request, through the glass
 * renderer of the chosen magic type (switchGlassShader). The gestures' matrix moves and scales the
 * effect (GlassShaderUtils).
 */
class GLTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextureView(context, attrs), TextureView.SurfaceTextureListener, IWallpaperLayer, GestureListener {

    /**
     * Creates and destroys the EGL context. Both calls run on the GL thread, once each per thread
     * run.
     */
    interface EGLContextFactory {
        fun createContext(egl: EGL10, display: EGLDisplay, eglConfig: EGLConfig): EGLContext
        fun destroyContext(egl: EGL10, display: EGLDisplay, context: EGLContext)
    }

    private var magicType = MagicType.TYPE_ORIGIN
    private var origin: Bitmap? = null
    private var glassWithBlur = false
    /**
     * Matrix of the last reset fit, stored as a copy so later changes to the caller's matrix do
     * not leak in.
     */
    private var initMatrix: Matrix? = null
    /**
     * Copy of the newest gesture matrix. It is reapplied whenever the renderer is rebuilt and is
     * returned by getWallpaperMatrix.
     */
    private var lastMatrix: Matrix? = null

    /** Draws the wallpaper with the program of the current magic type. */
    @Volatile
    var glassRender: GlassRenderer = createGlassRender()
        /**
         * Only renewGlassRender replaces the renderer, on the UI thread, while the GL thread reads
         * it once per frame; hence the volatile. Its initializer calls createGlassRender, which
         * reads magicType, origin and glassWithBlur, so those fields must stay declared above it.
         */
        private set
    /**
     * Read by the GL thread when it starts and again when it ends, so set it before the surface
     * texture becomes available.
     */
    var contextFactory: EGLContextFactory = GLES20ContextFactory()
    private var glThread: GLThread? = null
    /**
     * Set by the first frame that reaches the surface texture, and cleared when the surface is
     * destroyed.
     */
    private var textureUpdated = false
    /**
     * One-shot callbacks; the list is emptied each time a frame arrives.
     */
    private val textureUpdatedListeners = ArrayList<() -> Unit>()
    private var manager: GestureManager? = null
    private var wallpaperCallback: WallpaperCallback? = null
    /**
     * Touch gestures run only when this is exactly true; null or false leave touches to
     * TextureView.
     */
    private var scaleableValue: Boolean? = true
    private var type: String? = null
    private var inTemplateValue = true
    /**
     * A set, so adding the same listener twice still notifies it only once.
     */
    private val listeners = HashSet<WallpaperChangedListener>()
    var fromWhere: String? = null

    /**
     * The view is its own surface listener, which starts and stops the GL thread. It is non-opaque
     * so transparent pixels show what lies behind.
     */
    init {
        surfaceTextureListener = this
        isOpaque = false
    }

    /**
     * The renderer of the magic type: vertical glass (10000..10004) is the frosted glass of that
     * pattern, blurred glass the gaussian blur, water the rain, every other shader the 3D
     * gradient glass, and origin, depth and depth video the plain image.
     */
    private fun createGlassRender(): GlassRenderer {
        // Branches are tried in order, so a type that passes an earlier test never reaches a later
        // one. The moru pattern is the offset from TYPE_VERTICAL_1, so the first vertical type
        // gives pattern 0. The blur range includes TYPE_BLURRED_1 and excludes TYPE_GRID, and its
        // size comes from the current bitmap, or 0 by 0 when there is none.
        val animator = when {
            MagicType.isGlassVertical(magicType) -> MoruGlassAnimatorProgram(
                MoruGlassAnimGLProgram(context, magicType - MagicType.TYPE_VERTICAL_1, glassWithBlur)
            )
            magicType in MagicType.TYPE_BLURRED_1 until MagicType.TYPE_GRID -> BlurGlassAnimatorProgram(
                BlurGlassAnimGLProgram(context, origin?.width ?: 0, origin?.height ?: 0, false)
            )
            magicType == MagicType.TYPE_WATER_1 || magicType == MagicType.TYPE_WATER_2 ->
                RainAnimatorProgram(RainAnimGLProgram(context))
            MagicType.isShader(magicType) -> Gradient3D2AnimatorProgram(Gradient3D2AnimGLProgram(context))
            else -> AnimatorProgram(AnimImageGLProgram(context))
        }
        // The renderer gets the bitmap and requestRender, so it can ask the GL thread for frames
        // itself.
        return PreviewGlassAnimRender(animator, origin, ::requestRender)
    }

    /**
     * A renderer for the current type and wallpaper replaces the one drawing; it starts from the
     * gestures' matrices.
     */
    private fun renewGlassRender() {
        // The old renderer is not released here; the GL thread releases it when it next sees a
        // different object.
        glassRender = createGlassRender()
        initMatrix?.let { GlassShaderUtils.setInitScaleAndTranslate(it, glassRender) }
        // The transform needs a bitmap, so without one only the start matrix is applied.
        lastMatrix?.takeIf { origin != null }?.let { GlassShaderUtils.setTransformMatrix(it, this, glassRender) }
        // Without a GL thread this does nothing. A thread started later still draws at once,
        // because its first frame is already requested.
        requestRender()
    }

    fun requestRender() {
        glThread?.requestRender()
    }

    fun onPause() {
        // The thread is not joined. It leaves its wait, releases the renderer and the EGL objects
        // itself, and ends. Only onSurfaceTextureAvailable starts a new one.
        glThread?.finish()
        glThread = null
    }

    /** Whether a frame has been drawn; where EGL does not load none ever is, and none is waited for. */
    fun isTextureUpdated(): Boolean = textureUpdated || !eglLoads

    /**
     * The listener runs once, on the next surface texture update. One added after the first frame
     * still waits for another frame, so check isTextureUpdated before waiting.
     */
    fun addTextureUpdatedListener(listener: () -> Unit) {
        textureUpdatedListeners.add(listener)
    }

    /** Whether the frosted glass blurs the wallpaper behind it. */
    fun setGlassWithBlur(withBlur: Boolean) {
        // An unchanged value keeps the current renderer instead of rebuilding it.
        if (glassWithBlur == withBlur) return
        glassWithBlur = withBlur
        renewGlassRender()
    }

    fun setLastMatrix(matrix: Matrix?) {
        // Stored as a copy; the renderer is not touched until it is next rebuilt.
        lastMatrix = matrix?.let { Matrix(it) }
    }

    /**
     * The gestures' matrix: a reset (the first fit) gives the matrix the effect starts from; the
     * renderer is moved and scaled relative to it.
     */
    override fun onApply(matrix: Matrix?, isExecuteTypeReset: Boolean?, resetExecuteMatrix: Matrix?) {
        // A null matrix is dropped: nothing is stored and no listener hears of it.
        if (matrix == null) return
        if (isExecuteTypeReset == true) {
            // When present, the matrix passed with the reset is used instead of the gesture
            // matrix.
            initMatrix = Matrix(resetExecuteMatrix ?: matrix)
            GlassShaderUtils.setInitScaleAndTranslate(initMatrix, glassRender)
        }
        lastMatrix = Matrix(matrix)
        // The renderer is moved only when a bitmap is set, matching renewGlassRender.
        if (origin != null) GlassShaderUtils.setTransformMatrix(matrix, this, glassRender)
        // Listeners get the caller's matrix, not the stored copy.
        listeners.forEach { it.onChanged(matrix) }
    }

    override fun switchGlassShader(shaderType: Int, param: WallpaperEditParam?) {
        // param is not read, and the renderer is rebuilt even when the type is unchanged.
        magicType = shaderType
        renewGlassRender()
    }

    override fun currentMagicType(): Int = magicType

    override val glassInitScaleX: Float get() = glassRender.nowInitScaleX

    override fun setImageAndPosition(bitmap: Bitmap?, positionInfo: WallpaperPositionInfo?, type: String?, extra: String?) {
        // A null type keeps the previous one.
        this.type = type ?: this.type
        origin = bitmap
        // The renderer is rebuilt before the gesture manager, so renderers that size themselves
        // from the bitmap see the new one.
        renewGlassRender()
        if (bitmap == null) {
            // With no bitmap there is no gesture manager, so touches fall through to TextureView
            // and getPosition returns null.
            manager = null
            return
        }
        // The new manager starts with the current source tag and scaleable value.
        manager = MagicWallpaperGestureManager(context, this, this, BitmapDrawable(resources, bitmap), positionInfo).also {
            it.setFromWhere(fromWhere)
            it.setScaleable(scaleableValue)
        }
        // Before the first layout, width is 0 and the fit is left to onLayout.
        if (width > 0) {
            manager?.targetViewFitSrcDrawable(extra)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Fits again only when the bounds changed.
        if (changed) {
            manager?.targetViewFitSrcDrawable("layout")
        }
    }

    override fun onWallpaperSelected(wallpaperTypeInfo: WallpaperTypeInfo?, magicType: String?) {
        // A null info or bitmap leaves the layer unchanged. The magic type string is passed to the
        // fit as its extra.
        val bitmap = wallpaperTypeInfo?.bitmap ?: return
        setImageAndPosition(bitmap, null, wallpaperTypeInfo.type, magicType)
        // Set after the new manager exists, so this wallpaper type's scale rule reaches it.
        setScaleable(WallpaperEditor.canScale(wallpaperTypeInfo.type))
    }

    override val gestureManager: GestureManager? get() = manager
    override val inTemplate: Boolean get() = inTemplateValue
    override fun setInTemplate(inTemplate: Boolean) {
        inTemplateValue = inTemplate
    }
    override val originBitmap: Bitmap? get() = origin
    override fun setOriginBitmap(bitmap: Bitmap?) {
        // Only stores the bitmap: unlike setImageAndPosition, it rebuilds neither the renderer nor
        // the gesture manager.
        origin = bitmap
    }
    override val wallpaperType: String? get() = type
    override fun setWallpaperType(type: String?) {
        this.type = type
    }
    override fun getWallpaperMatrix(): Matrix? = lastMatrix
    override fun getWallpaperCallback(): WallpaperCallback? = wallpaperCallback
    override fun setWallpaperCallback(callback: WallpaperCallback?) {
        wallpaperCallback = callback
    }
    /**
     * An image layer has no video surface.
     */
    override val videoSurface: Surface? get() = null
    override val scaleable: Boolean? get() = scaleableValue
    override fun setScaleable(scaleable: Boolean?) {
        scaleableValue = scaleable
        manager?.setScaleable(scaleable)
    }
    override fun addGestureListener(listener: WallpaperChangedListener) {
        listeners.add(listener)
    }
    override val wallpaperChangedListenerSet: HashSet<WallpaperChangedListener> get() = listeners
    /**
     * TextureView.getBitmap copies the current frame into the given bitmap.
     */
    override fun getWallpaperBitmap(bitmap: Bitmap?): Bitmap? = getBitmap(bitmap)
    override fun getPosition(bitmap: Bitmap?): WallpaperPositionInfo? = manager?.getPosition(bitmap)
    override val isCut: Boolean get() = manager?.isCut ?: false
    override fun wallpaperLayerView(): View = this

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Copied to a local so the null check holds for the rest of the method.
        val manager = manager
        if (scaleableValue != true || event == null || manager == null) {
            return super.onTouchEvent(event)
        }
        manager.notifyCheckNeedRemoveBackground()
        // Both detectors see every event, and neither result short-circuits the other.
        val scaled = manager.mScaleGestureDetector.onTouchEvent(event)
        val moved = manager.gestureDetector.onTouchEvent(event)
        // An ACTION_UP that the move detector did not consume ends the gesture.
        if (!moved && event.action == MotionEvent.ACTION_UP) {
            manager.notifyGestureEnd()
        }
        return scaled || moved
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Where EGL cannot load, no thread runs and isTextureUpdated reports true, so nothing
        // waits on a frame.
        if (eglLoads) glThread = GLThread(surface, width, height).also { it.start() }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        // Causes a new viewport and a redraw on the next frame.
        glThread?.resize(width, height)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        onPause()
        // Cleared so the next surface has to draw before isTextureUpdated becomes true again.
        textureUpdated = false
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        textureUpdated = true
        // The callbacks are copied and the list cleared first, so each one runs once and any
        // listener added during a callback waits for the next frame.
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
        /**
         * Guards the three flags below; every change to them notifies the waiting loop.
         */
        private val lock = Object()
        /**
         * Both start true, so the first pass sets the viewport and draws without waiting for a
         * request.
         */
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
            // The IntArray receives the EGL version, which is not read.
            egl.eglInitialize(display, IntArray(2))
            val configs = arrayOfNulls<EGLConfig>(1)
            // Asks for 8 bits per channel, alpha included.
            val attribs = intArrayOf(
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE
            )
            // Without a matching config the thread ends before any context exists, so nothing is
            // ever drawn.
            if (!egl.eglChooseConfig(display, attribs, configs, 1, IntArray(1)) || configs[0] == null) {
                Log.e(TAG, "no EGL config")
                return
            }
            val config = configs[0]!!
            val context = contextFactory.createContext(egl, display, config)
            val surface: EGLSurface = egl.eglCreateWindowSurface(display, config, surfaceTexture, null)
            // The context is current on this thread only, so every GL call made by the renderers
            // must run here.
            egl.eglMakeCurrent(display, surface, surface, context)
            var drawing: GlassRenderer? = null
            try {
                while (true) {
                    var changed: Boolean
                    synchronized(lock) {
                        // Waits until a frame is requested or exit is set; exit wins even when a
                        // frame is pending.
                        while (!exit && !renderRequested) lock.wait()
                        if (exit) return
                        // The flags are consumed under the lock and drawing happens outside it, so
                        // several requests made during one draw collapse into a single next frame.
                        renderRequested = false
                        changed = sizeChanged
                        sizeChanged = false
                    }
                    // Read once per frame, so a renderer switch made in the middle of a frame
                    // cannot mix two renderers.
                    val r = glassRender
                    if (r !== drawing) {
                        // The old renderer is released on this thread, where its GL objects live.
                        // The new one gets onSurfaceCreated followed by onSurfaceChanged.
                        drawing?.release()
                        drawing = r
                        r.onSurfaceCreated()
                        changed = true
                    }
                    // Example: a resize to 1080x1920 sets sizeChanged, and the next frame sets the
                    // viewport to 0, 0, 1080, 1920 before drawing.
                    if (changed) {
                        GLES20.glViewport(0, 0, width, height)
                        r.onSurfaceChanged(width, height)
                    }
                    r.onDrawFrame()
                    egl.eglSwapBuffers(display, surface)
                }
            } finally {
                // Runs both on exit and on any exception. Cleanup goes in reverse order of
                // creation: the renderer first, then the surface, the context and the display.
                drawing?.release()
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
                egl.eglDestroySurface(display, surface)
                contextFactory.destroyContext(egl, display, context)
                egl.eglTerminate(display)
            }
        }
    }

    companion object {
        /** Whether EGL's native part loads on this device. */
        private val eglLoads: Boolean by lazy {
            // Evaluated once per process. LinkageError covers a native library that fails to load,
            // such as UnsatisfiedLinkError, and the false result is kept so later views do not try
            // again.
            try {
                EGLContext.getEGL()
                true
            } catch (e: LinkageError) {
                Log.e(TAG, "no EGL: the wallpaper is not drawn", e)
                false
            }
        }
    }
}

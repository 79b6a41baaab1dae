/*
 * Drives the on-screen part of a keyguard shortcut launch animation: a full-screen scrim, an icon
 * image and a translucent rounded rectangle drawn in onDraw. updateViews turns an animation
 * progress, targetPreProgress and heightFactor into the rectangle's center, size, alpha and
 * radius, then moves the icon onto that center and redraws. The start point is a bottom corner
 * chosen by currentShortcutIcon, and the end point is derived from the default display's real
 * size, which is re-read when orientation or smallest screen size changes. Subclasses supply the
 * surface reparenting and the animating package name. doRemoteAnimationEnd reports completion and
 * drops the cached applier and parent surface so the next animation fetches them again.
 */
package com.miui.keyguard.shortcuts.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.hardware.display.DisplayManager
import android.view.Display
import android.view.Gravity
import android.view.IRemoteAnimationFinishedCallback
import android.view.SurfaceControl
import android.view.SyncRtSurfaceTransactionApplier
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.miui.keyguard.shortcuts.manager.MiuiShortcutManager
import com.miui.keyguard.shortcuts.manager.ShortcutWindowManager
import com.miui.keyguard.shortcuts.utils.AnimationUtils.valFromPer
import com.miui.keyguard.shortcuts.utils.LogUtils
import com.miui.keyguard.shortcuts.utils.ViewUtils
import com.miui.keyguard.shortcuts.utils.WindowUtils
import com.miui.keyguard.shortcuts.utils.newSyncRtSurfaceTransactionApplierByReflection
import miuix.animation.IStateStyle
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

@SuppressLint("ViewConstructor")
abstract class BaseShortcutAnimView(context: Context) : FrameLayout(context) {

    var appAnimationScrimView: View? = null

    protected var iconView: ImageView? = null
    protected var folmeAnim: IStateStyle? = null
    protected var synSurfaceTransactionApplier: SyncRtSurfaceTransactionApplier? = null
    /**
     * Looked up lazily by doSurfaceControlReparentApply and cleared in doRemoteAnimationEnd, so
     * each remote animation re-fetches the view root's surface.
     */
    private var parentSc : SurfaceControl? = null
    protected var finishedCallback: IRemoteAnimationFinishedCallback? = null

    // 虚拟容器的中心点和大小，由动画进度计算得到
    protected var virX = 0f
    protected var virY = 0f
    protected var virWidth = 0f
    protected var virHeight = 0f

    protected var screenHeight = 0
    protected var screenWidth = 0
    protected var screenSizePoint = Point()

    protected var iconWidth = 0
    protected var iconHeight = 0

    /**
     * Becomes iconCircleInitRadius, the corner radius the rectangle moves toward as heightFactor
     * goes through valFromPer in updateViews.
     */
    protected var windowTopRadius = WindowUtils.getPhoneTopRadius(context)

    /**
     * The field is written first because updateIconInitCenterX reads it; setting NONE hides the
     * icon and puts the start X on the right side.
     */
    var currentShortcutIcon = CurrentShortcutIcon.NONE
        set(value) {
            field = value
            updateIconViewGravity()
            updateIconInitCenterX()
        }

    /**
     * 动画中绘制的圆角矩形的中心点和高宽
     */
    protected var iconCircleCenterX = 0f
    protected var iconCircleCenterY = 0f
    protected var iconCircleWidth = 0f
    protected var iconCircleHeight = 0f
    protected var iconCircleInitRadius = windowTopRadius

    /**
     * Recomputed on each screen size change; iconCircleActiveCenterY is also overwritten on every
     * updateViews call.
     */
    protected var iconCircleActiveWidth = 0f
    protected var iconCircleActiveCenterX = 0f
    protected var iconCircleActiveCenterY = 0f

    protected var iconCircleInitCenterX = 0f
    protected var iconCircleInitCenterY = 0f

    /**
     * Screen height over width, for example 2400 / 1080 ≈ 2.22, so the rectangle can reach the
     * screen's aspect as heightFactor grows.
     */
    protected var iconCircleRectHeightWidthRatio = 0f

    protected var iconCircleAlpha = 0f
    protected var iconCircleRadius = 0f

    protected var iconCirclePaint: Paint = Paint()
    protected var iconCircleStrokePaint: Paint = Paint()

    /**
     * Holds the last configuration seen so that updateFrom returns only the bits that changed
     * since the previous call.
     */
    protected val configuration = Configuration()
    private var isIconDarkMode = false

    protected val remoteAnimMatrix = Matrix()
    /**
     * Applied after each reparent step in doSurfaceControlReparentApply.
     */
    protected var transaction: SurfaceControl.Transaction = SurfaceControl.Transaction()

    /**
     * initViews is open and runs from this constructor, so an override executes before the
     * subclass's own property initializers have run.
     */
    init {
        initViews()
        appAnimationScrimView?.setBackgroundColor(0x662E2E2E)
        iconCirclePaint.apply {
            // Color 0 has black RGB; onDraw resets the alpha every frame, so the fill draws as
            // black at iconCircleAlpha.
            color = 0
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        iconCircleStrokePaint.apply {
            // The alpha set here is replaced in onDraw, which sets the stroke alpha to half of the
            // fill's.
            color = 0xFFFFFF
            alpha = 51
            style = Paint.Style.STROKE
            strokeWidth = 2f
            isAntiAlias = true
        }
        // FrameLayout skips onDraw by default; without this the rounded rectangle would never be
        // drawn.
        setWillNotDraw(false)
    }

    enum class CurrentShortcutIcon {
        NONE, LEFT, RIGHT
    }

    /**
     * A null tint list leaves the previous tint on the icon.
     */
    fun setIconDarkMode(isIconDarkMode: Boolean) {
        this.isIconDarkMode = isIconDarkMode
        val iconTintList = ViewUtils.getIconTintList(context, isIconDarkMode)
        if (iconTintList != null) {
            iconView?.imageTintList = iconTintList
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        reset("onDetachedFromWindow")
    }

    /**
     * Takes the real size of the default display; the scrim is added before the icon so the icon
     * draws above it. At this point iconWidth and iconHeight are still 0 unless a subclass set
     * them.
     */
    open fun initViews() {
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val display = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
        display.getRealSize(screenSizePoint)

        appAnimationScrimView = View(context).apply {
            alpha = 0f
            addView(this, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER))
        }
        iconView = ScaleShortcutImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER
            addView(this)
        }
        updateSizeForScreenSizeChange()
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // updateFrom copies the new values and returns a mask of the fields that differed.
        val configChanges = configuration.updateFrom(newConfig)
        if ((configChanges and ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE) != 0
            || (configChanges and ActivityInfo.CONFIG_ORIENTATION) != 0
        ) {
            // reset sets currentShortcutIcon to NONE, which hides the icon, so the side is
            // restored afterwards when a moved occluded shortcut is active.
            checkSize()
            reset("smallWidthChanged|orientationChanged")

            if (MiuiShortcutManager.isOccludedMovedShortcutLeft() ||
                MiuiShortcutManager.isOccludedMovedShortcutRight()
            ) {
                updateCurrentShortcutIcon(MiuiShortcutManager.isOccludedMovedShortcutLeft())
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke is drawn 2 px outside the fill. With iconCircleAlpha 0.4, the fill alpha is
        // 102 and the stroke alpha is 51.
        val left: Float = iconCircleCenterX - iconCircleWidth / 2
        val right: Float = iconCircleCenterX + iconCircleWidth / 2
        val top: Float = iconCircleCenterY - iconCircleHeight / 2
        val bottom: Float = iconCircleCenterY + iconCircleHeight / 2
        iconCircleStrokePaint.setAlpha((iconCircleAlpha * 0.5f * 255).toInt())
        canvas.drawRoundRect(
            left - 2,
            top - 2,
            right + 2,
            bottom + 2,
            iconCircleRadius,
            iconCircleRadius,
            iconCircleStrokePaint
        )

        iconCirclePaint.setAlpha((iconCircleAlpha * 255).toInt())
        canvas.drawRoundRect(
            left,
            top,
            right,
            bottom,
            iconCircleRadius,
            iconCircleRadius,
            iconCirclePaint
        )
    }

    /**
     * Only when the display size really differs are the derived sizes recomputed and a layout and
     * redraw requested.
     */
    private fun checkSize() {
        val size = Point()
        context.display?.getRealSize(size)
        if (!screenSizePoint.equals(size.x, size.y)) {
            screenSizePoint.set(size.x, size.y)
            updateSizeForScreenSizeChange()
            refreshView()
        }
    }

    open fun updateSizeForScreenSizeChange() {
        screenHeight = screenSizePoint.y
        screenWidth = screenSizePoint.x
        LogUtils.logI(
            TAG, "updateSizeForScreenSizeChange, screenWidth=" + screenWidth
                    + ", screenHeight=" + screenHeight
        )

        iconCircleRectHeightWidthRatio = screenHeight.toFloat() / screenWidth

        updateIconInitCenterX()
        // Places the start center half an icon above the bottom edge, so the icon begins flush
        // with the screen bottom.
        iconCircleInitCenterY = screenHeight - iconHeight / 2f

        // The end state is the screen center, with a width of 80 % of the screen; for example,
        // 1080 px wide gives 864.
        iconCircleActiveCenterX = screenWidth * 0.5f
        iconCircleActiveCenterY = screenHeight * 0.5f
        iconCircleActiveWidth = screenWidth * 0.8f

        updateLayoutParams()
    }

    /**
     * Only resizes when the icon already has layout params, which it gains when initViews adds it.
     */
    private fun updateLayoutParams() {
        var layoutParams = iconView?.layoutParams
        if (layoutParams != null) {
            layoutParams.width = iconWidth
            layoutParams.height = iconHeight
        }
        iconView?.setLayoutParams(layoutParams)
    }

    /**
     * Every icon-derived position depends on these sizes, so all screen-size math is rerun.
     */
    fun updateShortcutIconSize(width: Int, height: Int) {
        iconWidth = width
        iconHeight = height
        updateSizeForScreenSizeChange()
    }

    fun updateShortcutIconDrawable(drawable: Drawable?) {
        iconView?.setImageDrawable(drawable)
    }

    private fun refreshView() {
        requestLayout()
        invalidate()
    }

    /**
     * Also called on detach and on configuration change; it restores scales and alphas to their
     * idle values.
     */
    fun reset(reason: String) {
        LogUtils.logD(TAG, "reset, from=$reason")

        appAnimationScrimView?.apply {
            setScaleX(1f)
            setScaleY(1f)
            alpha = 0f
        }

        iconView?.apply {
            setScaleX(1f)
            setScaleY(1f)
            alpha = 1f
        }

        currentShortcutIcon = CurrentShortcutIcon.NONE
    }

    /**
     * Progress above 1 is compressed: 1.4 becomes 1.02 for the width and 1.005 for the position,
     * so overshoot barely moves or widens the rectangle.
     */
    open fun updateViews(animProgress: Float, targetPreProgress: Float, heightFactor: Float) {
        var animProgress = animProgress
        var animProgressForWidth = animProgress
        if (animProgress > 1) {
            animProgressForWidth = (animProgress - 1) / 20 + 1
            animProgress = (animProgress - 1) / 80 + 1
        }

        // The floor of 0.8 only matters when targetPreProgress is below −0.2; at 0 the end center
        // sits at 0.82 of the screen height.
        iconCircleActiveCenterY =
            screenHeight * max(0.82f + 0.1f * targetPreProgress, 0.8f)

        // 由状态的参数变量计算临时的显示rect的大小和中心点位置
        virX = valFromPer(animProgress, iconCircleInitCenterX, iconCircleActiveCenterX)
        // The progress is cubed, so vertical travel lags horizontal travel (0.5 becomes 0.125);
        // targetPreProgress then adds a pixel offset of 100 per unit, scaled by heightFactor.
        virY = valFromPer(
            (animProgress.toDouble().pow(3.0)).toFloat(),
            iconCircleInitCenterY, iconCircleActiveCenterY
        ) + targetPreProgress * 100 * heightFactor
        virWidth = valFromPer(animProgressForWidth, 0f, iconCircleActiveWidth)
        virHeight = virWidth * valFromPer(
            heightFactor, 1f,
            iconCircleRectHeightWidthRatio.toFloat()
        )

        iconCircleCenterX = virX
        // The rectangle's center sits 0.35 of its height above virY, so its bottom edge lies 0.15
        // of its height below virY.
        iconCircleCenterY = virY - 0.35f * virHeight
        iconCircleWidth = virWidth
        iconCircleHeight = virHeight
        // Progress is capped at 1, so overshoot never raises the alpha beyond its value at
        // progress 1.
        iconCircleAlpha = valFromPer(min(animProgress, 1f), 0f, 0.4f)
        iconCircleRadius = valFromPer(heightFactor, virWidth / 2, iconCircleInitRadius)
        updateIconViewPositionAndScale()
        invalidate()
    }

    /**
     * Built at most once per animation, and only when the view root can be reached;
     * doRemoteAnimationEnd clears it so it is rebuilt next time.
     */
    open fun initSynSurfaceTransactionApplier() {
        if (synSurfaceTransactionApplier == null) {
            with(ViewUtils) { getViewRootViewByReflection() }?.let {
                synSurfaceTransactionApplier = newSyncRtSurfaceTransactionApplierByReflection(this)
            }
        }
    }

    fun getCurrentScreenWidth(): Int {
        return screenWidth
    }

    fun getCurrentScreenHeight(): Int {
        return screenHeight
    }

    /**
     * Sets the top-left corner so the icon's center matches the rectangle's center; scaling uses
     * the view's pivot.
     */
    fun updateIconViewPositionAndScale(scale: Float = 1f) {
        iconView?.apply {
            x = iconCircleCenterX - iconWidth / 2f
            y = iconCircleCenterY - iconHeight / 2f
            setScaleX(scale)
            setScaleY(scale)
        }
    }

    /**
     * A failing callback is only logged, and the applier and parent surface are cleared either
     * way.
     */
    fun doRemoteAnimationEnd() {
        // 通知 相关的animation runner 动画结束
        try {
            finishedCallback?.onAnimationFinished()
        } catch (e: java.lang.Exception) {
            LogUtils.logE(TAG, "doOccludedAnimationEnd, finish animation fail", e)
        }
        synSurfaceTransactionApplier = null
        parentSc = null
    }

    /**
     * Null or released surfaces are skipped. If the parent lookup returns null, no reparent
     * happens, but the transaction is still applied.
     */
    protected fun doSurfaceControlReparentApply(surfaceControl: SurfaceControl?) {
        if (surfaceControl == null || !surfaceControl.isValid) return
        if (parentSc == null) {
            parentSc = ShortcutWindowManager.getViewRootImplSurfaceControl()
            LogUtils.logD(TAG, "getViewRootImplSurfaceControl=$parentSc")
        }
        parentSc?.apply {
            doSurfaceControlReparent(surfaceControl, this)
        }

        transaction.apply()
    }

    fun updateCurrentShortcutIcon(toLeft: Boolean) {
        currentShortcutIcon = if (toLeft) CurrentShortcutIcon.LEFT else CurrentShortcutIcon.RIGHT
    }

    /**
     * NONE falls into the END branch like RIGHT, and the layout params are rebuilt with the
     * current icon size on each call.
     */
    private fun updateIconViewGravity() {
        val hGravity: Int =
            if (currentShortcutIcon == CurrentShortcutIcon.LEFT) Gravity.START else Gravity.END
        val gravity: Int = Gravity.BOTTOM or hGravity
        iconView?.apply {
            layoutParams = LayoutParams(iconWidth, iconHeight, gravity)
            val visibility = if (currentShortcutIcon != CurrentShortcutIcon.NONE) View.VISIBLE
            else View.INVISIBLE
            setVisibility(visibility)
        }
    }

    /**
     * Both RIGHT and NONE start half an icon in from the right edge.
     */
    fun updateIconInitCenterX() {
        iconCircleInitCenterX =
            if (currentShortcutIcon == CurrentShortcutIcon.LEFT) iconWidth / 2f
            else screenWidth - iconWidth / 2f
    }

    fun setScrimAlpha(alpha: Float) {
        appAnimationScrimView?.setAlpha(alpha)
    }

    fun setIconAlpha(alpha: Float) {
        iconView?.setAlpha(alpha)
    }

    /**
     * Returns false only when the subclass reports a null package name; otherwise the manager
     * decides.
     */
    fun isLeftShortcutAppInAnim(): Boolean {
        getAnimAppPackageName()?.apply {
            return MiuiShortcutManager.isLeftShortcutApp(this)
        }
        return false
    }

    fun isRightShortcutAppInAnim(): Boolean {
        getAnimAppPackageName()?.apply {
            return MiuiShortcutManager.isRightShortcutApp(this)
        }
        return false
    }

    open fun getAnimAppPackageName(): String? {
        return ""
    }

    // 由子类实现具体的reparent逻辑
    open fun doSurfaceControlReparent(surfaceControl: SurfaceControl, parentSc: SurfaceControl) {

    }

    fun setScrimScale(scaleX: Float, scaleY: Float) {
        appAnimationScrimView?.setScaleX(scaleX)
        appAnimationScrimView?.setScaleY(scaleY)
    }

    /**
     * Returning false lets alpha changes be applied while drawing, without an offscreen layer.
     */
    override fun hasOverlappingRendering(): Boolean {
        return false
    }

    companion object {
        private const val TAG = "BaseShortcutAnimView"
    }

}

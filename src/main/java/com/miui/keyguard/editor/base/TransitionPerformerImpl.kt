/*
 * Runs the shared-element transitions between a lock/home preview pair and the full-size lock and
 * home template views, and slides the surrounding views out and back. Going forward,
 * prepareForwardTransition gets a lock bitmap and a home bitmap from a cache, from item history or
 * preset data, or by drawing the views. onTransitionBitmapReady then places OutlineElements over
 * the preview rects. performForwardTransition either hands the lock element to a
 * ForwardTransitionConsumer at once, or parks that consumer until the bitmaps arrive. Going back,
 * performBackwardTransition animates the template views down onto the preview rects, with a 300 ms
 * timeout as a fallback. forwardStatus records which slideId holds the forward transition, and
 * resetTransitionStatus releases it.
 */
package com.miui.keyguard.editor.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.homepage.view.PageTransitionLayer
import com.miui.keyguard.editor.homepage.view.adapter.PreviewHolder
import com.miui.keyguard.editor.homepage.view.adapter.TemplatePreviewViewHolder
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.UpdateTransitionListener
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.utils.task.Task
import com.miui.keyguard.editor.view.RoundOutlineProvider
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Consumer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo
import miuix.animation.property.ViewProperty
import miuix.animation.utils.EaseManager

/**
 * Keeps the state of one forward transition at a time; each prepareForwardTransition call
 * overwrites the host, holder and elements that the next calls read.
 */
class TransitionPerformerImpl(private val transitionLayer: TransitionLayer) :
    TransitionPerformer {
    /**
     * Hosts the OutlineElements; it is made visible whenever a lock bitmap is ready or a backward
     * transition starts.
     */
    private val transitionContainer: PageTransitionLayer = transitionLayer.transitionContainer
    /**
     * Set true in prepareForwardTransition and cleared in onTransitionBitmapReady; volatile, so a
     * read on another thread sees the latest write.
     */
    @Volatile
    internal var isForwardTransition: Boolean = false
    private var transitionHost: TransitionHost? = null
    /**
     * The last holder that had a lock preview; after a backward transition its customButton is
     * faded back in.
     */
    var previewHolder: PreviewHolder? = null
        private set
    /**
     * Built together with lockTransitionElement, but not cleared by prepareForwardTransition, so
     * it keeps the previous element until a new lock bitmap arrives.
     */
    private var homeTransitionElement: OutlineElement? = null
    /**
     * Null until the lock bitmap of the current transition is ready; performForwardTransition uses
     * this null to decide whether to wait.
     */
    private var lockTransitionElement: OutlineElement? = null
    /**
     * Consumer parked by performForwardTransition when the element was not ready;
     * onTransitionBitmapReady runs it once and clears it.
     */
    private var forwardTransitionConsumerRef: Consumer<OutlineElement?>? = null
    /**
     * Slot 0 holds the left view, 1 the right and 2 the bottom, as stored by performSlideOut and
     * replayed by performSlideIn.
     */
    private var slideView: Array<View?> = arrayOfNulls(3)
    /**
     * Holds FORWARD_FREE or the slideId that claimed the forward transition; compareAndSet makes
     * only a claim on a free status succeed.
     */
    private val forwardStatus = AtomicInteger(TransitionPerformer.FORWARD_FREE)
    @Volatile
    private var slideId = 0
    /**
     * Main-looper handler given to ForwardTransitionConsumer.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Chooses a bitmap source in this order: BaseTemplateView previews use processCustomPreview;
     * holders that are not TemplatePreviewViewHolder draw their views; the rest try cached item
     * images and fall back to drawing.
     */
    override fun prepareForwardTransition(
        previewHolder: PreviewHolder,
        holder: TransitionHost
    ) {
        isForwardTransition = true
        Log.d("Keyguard-Editor-Transition", "prepareForwardTransition")
        // Example: slideId goes from 4 to 5, and a FREE status becomes 5; if status still holds an
        // earlier id, it keeps that id.
        slideId += 1
        forwardStatus.compareAndSet(TransitionPerformer.FORWARD_FREE, slideId)
        // The host is stored even when the method returns early below for a missing lock preview.
        this.transitionHost = holder
        // A holder without a lock preview has nothing to transition from.
        val lockPreview = previewHolder.lockPreview ?: return
        val homePreview = previewHolder.homePreview
        this.previewHolder = previewHolder
        // Cleared so that a performForwardTransition arriving before the new bitmaps parks its
        // consumer instead of using the previous element.
        lockTransitionElement = null
        val lockPreviewRect = Rect()
        val homePreviewRect = Rect()
        val rect = RectF()
        // Screen coordinates of the visible part of the lock preview; all element placement is
        // based on this rect.
        lockPreview.getGlobalVisibleRect(lockPreviewRect)
        if (homePreview != null) {
            // Without a home preview view, the home rect is the lock rect passed through the
            // preset scale-and-shift matrix.
            ViewUtil.getShowRect(homePreview, homePreviewRect)
        } else {
            val presetHomeMatrix = getPresetHomeMatrix(lockPreview.context, lockPreviewRect)
            homePreviewRect.set(lockPreviewRect)
            val mapRect = Rect()
            presetHomeMatrix.mapRect(rect, RectF(homePreviewRect))
            // roundOut widens the float rect to the smallest enclosing integer rect, so no
            // fractional edge is cut off.
            rect.roundOut(mapRect)
            homePreviewRect.set(mapRect)
        }
        if (lockPreview is BaseTemplateView) {
            processCustomPreview(previewHolder, lockPreview, homePreview, lockPreviewRect, homePreviewRect)
            return
        }
        // Only TemplatePreviewViewHolder exposes itemData; any other holder goes straight to
        // drawing its views.
        val preview = previewHolder as? TemplatePreviewViewHolder
        if (preview == null) {
            Log.d("Keyguard-Editor-Transition", "preview is null")
            takePreviewScreenShot(previewHolder, lockPreviewRect, homePreviewRect)
            return
        }
        // The lookup runs in a coroutine on the scope tied to the preview's context, so the file
        // read below can switch to IO.
        EditorActivityViewModel.getCoroutineScope(lockPreview.context)
            .launch {
                val itemData = preview.itemData as TemplateItemBean?
                val itemType = itemData?.itemType
                var homeScreenshot: Bitmap? = null
                val drawable: Drawable? = itemData?.preset?.foreground
                // Type 2 takes both images from the item history; type 3 takes the preview image
                // from the preset and decodes the home image from its wallpaper file; every other
                // type yields null.
                val screenshotImage: Bitmap? = if (itemType != null && itemType == 2) {
                    val history = itemData.history
                    homeScreenshot = history?.homeScreenshot
                    itemData.history?.screenshotImage
                } else if (itemType != null && itemType == 3) {
                    // Decoded on Dispatchers.IO; the !! makes this throw when the preset has no
                    // bindItemConfig or wallpaper path.
                    homeScreenshot = withContext(Dispatchers.IO) {
                        BitmapUtil.fromFile(TemplateFilePathGenerator.getPresetWallpaperAbsolutePath(itemData.preset?.bindItemConfig?.wallpaperPath!!))
                    }
                    itemData.preset?.previewImage
                } else {
                    null
                }
                // A missing image, whether from an unsupported type or an empty history or preset,
                // falls back to drawing the views.
                if (screenshotImage == null) {
                    Log.i("Keyguard-Editor-Transition", "use screen shot:$itemType")
                    takePreviewScreenShot(previewHolder, lockPreviewRect, homePreviewRect)
                    return@launch
                }
                Log.i("Keyguard-Editor-Transition", "use cache:$itemType")
                // Only this cached path passes the preset foreground drawable to the elements.
                onTransitionBitmapReady(
                    screenshotImage,
                    homeScreenshot,
                    lockPreviewRect,
                    homePreviewRect,
                    drawable
                )
            }
    }

    /**
     * First asks TemplateApi for stored lock and home screenshots inside Task.create; post
     * receives the pair. The choice depends only on the lock bitmap, so a missing home bitmap is
     * passed through as null.
     */
    private fun processCustomPreview(
        previewHolder: PreviewHolder,
        lockPreview: BaseTemplateView,
        homePreview: View?,
        lockPreviewRect: Rect,
        homePreviewRect: Rect
    ) {
        Task.create {
            val templateApi = TemplateApi.getInstance(lockPreview.context)
            val lockBitmap = templateApi.getCurrentLockScreenShot()
            val homeBitmap = templateApi.getCurrentHomeScreenShot()
            lockBitmap to homeBitmap
        }.post { pair: Pair<Bitmap?, Bitmap?> ->
            if (pair.first == null) {
                Log.d("Keyguard-Editor-Transition", "screenshot cache not found")
                if (homePreview is BaseTemplateView) {
                    // The home template is registered with the helper before takeScreenshot and
                    // unregistered at the start of its callback; the WeakReference does not keep
                    // the view alive.
                    DeviceScreenshotHelper.setCurrentHomeTemplateWeak(
                        WeakReference(
                            homePreview
                        )
                    )
                    homePreview.isEditTransition = true
                }
                with(ViewUtil) {
                    // The callback receives the lock bitmap, an Int that is ignored, and the home
                    // bitmap; both bitmaps go on to build the elements.
                    lockPreview.takeScreenshot { lockBitmap: Bitmap?, _: Int?, homeBitmap: Bitmap? ->
                        DeviceScreenshotHelper.setCurrentHomeTemplateWeak(null)
                        onTransitionBitmapReady(
                            lockBitmap,
                            homeBitmap,
                            lockPreviewRect,
                            homePreviewRect
                        )
                    }
                }
            } else {
                Log.d("Keyguard-Editor-Transition", "use screenshot cache")
                onTransitionBitmapReady(
                    pair.first,
                    pair.second,
                    lockPreviewRect,
                    homePreviewRect
                )
            }
        }
    }

    /**
     * Scales about (width/2, height/2) of the rect, then shifts by the container padding on both
     * axes. Example: with scale 0.8, padding 20 and rect (100,200,400,800), the pivot is (150,300)
     * and the result is (130,240,370,720).
     */
    private fun getPresetHomeMatrix(context: Context, rect: Rect): Matrix {
        val provideHomeScale = ResourcesProvider.provideHomeScale(context)
        val matrix = Matrix()
        val dimensionPixelSize =
            context.resources.getDimensionPixelSize(R.dimen.kg_main_item_container_padding)
        matrix.postScale(
            provideHomeScale, provideHomeScale,
            rect.width() / 2.0f,
            rect.height() / 2.0f
        )
        matrix.postTranslate(dimensionPixelSize.toFloat(), dimensionPixelSize.toFloat())
        return matrix
    }

    /**
     * The lock bitmap is drawn from the lock view. The home bitmap is decoded from a file: for
     * type 2, the history screenshot that matches the current screen status; for any other type,
     * the preset wallpaper path. previewData must be a TemplateItemBean, or the cast throws.
     */
    internal fun takePreviewScreenShot(
        previewHolder: PreviewHolder,
        lockPreviewRect: Rect,
        homePreviewRect: Rect
    ) {
        val info = previewHolder.previewData as TemplateItemBean
        Task.create {
            val lockPreview = previewHolder.lockPreview
            val lockBitmap = lockPreview?.let { ViewUtil.drawToBitmap(it) }
            // The context comes from the lock preview or, when it is null, from the item view; the
            // !! throws if both are null.
            val screenStatus = DeviceUtil.getScreenStatus((lockPreview ?: previewHolder.getItemView())!!.context)
            lockBitmap to BitmapUtil.fromFile(
                if (info.itemType == 2) info.history?.getCurrentWallpaperScreenshotUri(screenStatus) else info.preset?.bindItemConfig?.wallpaperPath
            )
        }.post {
            val (lockBitmap, homeBitmap) = it
            onTransitionBitmapReady(lockBitmap, homeBitmap, lockPreviewRect, homePreviewRect)
        }
    }

    /**
     * Every bitmap path ends here. prepareTransition runs first, so the parked consumer receives
     * the new lock element, or null if lockBitmap was null.
     */
    internal fun onTransitionBitmapReady(
        lockBitmap: Bitmap?,
        homeBitmap: Bitmap?,
        lockPreviewRect: Rect,
        homePreviewRect: Rect,
        foregroundDrawable: Drawable? = null
    ) {
        prepareTransition(lockBitmap, homeBitmap, lockPreviewRect, homePreviewRect, foregroundDrawable)
        Log.i(
            "Keyguard-Editor-Transition",
            "drawToBitmap end forwardTransitionConsumerRef = ${forwardTransitionConsumerRef} lockBitmap=${lockBitmap} homeBitmap=${homeBitmap}"
        )
        forwardTransitionConsumerRef?.accept(lockTransitionElement)
        // Cleared after one use, so a parked consumer never runs twice.
        forwardTransitionConsumerRef = null
        isForwardTransition = false
    }

    /**
     * Public accessor for the internal flag.
     */
    fun isForwardTransition(): Boolean {
        return isForwardTransition
    }

    /**
     * previous and next must both be non-null, or nothing happens.
     */
    override fun performForwardTransition(
        previous: View?,
        next: View?,
        animate: Boolean
    ) {
        // previous is the lock template, next the home template; animate tells that the slide
        // has already been performed.
        val lockTemplateView = previous ?: return
        val homeTemplateView = next ?: return
        val isSlidePerformed = animate
        Log.d(
            "Keyguard-Editor-Transition",
            "performForwardTransition forceForward=$isSlidePerformed"
        )
        // Captures homeTransitionElement as it is at this call, not as it is when the parked
        // consumer later runs.
        val forwardConsumer =
            ForwardTransitionConsumer(
                lockTemplateView,
                homeTemplateView,
                transitionHost,
                transitionLayer,
                homeTransitionElement,
                handler,
                this,
                slideId
            )
        // The slide already happened, so the consumer finishes without waiting for an element.
        if (isSlidePerformed) {
            forwardConsumer.finishForwardTransition()
        } else {
            // Delivers the element to the consumer first, then asks the host to run its forward
            // transition.
            val forwardTransitionConsumer =
                Consumer<OutlineElement?> { t: OutlineElement? ->
                    forwardConsumer.accept(t)
                    transitionHost?.performForwardTransition(this)
                }
            // If the element is ready it is used now; otherwise the consumer waits for
            // onTransitionBitmapReady.
            if (lockTransitionElement != null) {
                forwardTransitionConsumer.accept(lockTransitionElement!!)
            } else {
                Log.d("Keyguard-Editor-Transition", "transitionElement is null")
                forwardTransitionConsumerRef = forwardTransitionConsumer
            }
        }
    }

    /**
     * The container is shown first and the work is posted, so it runs on a later pass of the UI
     * loop. Without a lock element nothing animates, and callback runs only from endTransition.
     */
    override fun performBackwardTransition(
        lockTemplateView: BaseTemplateView,
        homeTemplateView: BaseTemplateView,
        callback: () -> Unit
    ) {
        Log.d("Keyguard-Editor-Transition", "performBackwardTransition")
        transitionContainer.visibility = View.VISIBLE
        transitionContainer.post {
            Log.d(
                "Keyguard-Editor-Transition",
                "performBackwardTransition launch runnable ${lockTransitionElement != null}"
            )
            if (lockTransitionElement != null) {
                // transitionHost must be set by an earlier prepareForwardTransition; otherwise the
                // !! throws.
                val lockPreviewRect = transitionHost!!.getLockPreviewRect()
                var homePreviewRect = transitionHost!!.getHomePreviewRect()
                // Same derivation as the forward path when the host has no home preview rect.
                if (homePreviewRect == null) {
                    homePreviewRect = Rect(lockPreviewRect)
                    val mapRect = Rect()
                    val mappedRectF = RectF()
                    getPresetHomeMatrix(lockTemplateView.context, lockPreviewRect).mapRect(
                        mappedRectF,
                        RectF(homePreviewRect)
                    )
                    mappedRectF.roundOut(mapRect)
                    homePreviewRect.set(mapRect)
                }
                val lockShowRect = Rect()
                val homeShowRect = Rect()
                ViewUtil.getShowRect(lockTemplateView, lockShowRect)
                ViewUtil.getShowRect(homeTemplateView, homeShowRect)
                // Scale factors from full view size to preview size. Example: a 300x600 lock
                // preview over a 1080x2160 lock view gives about 0.278 for both homeRatio and
                // lockRatio.
                val homeRatio = lockPreviewRect.width()
                    .toFloat() / lockTemplateView.width.toFloat()
                val lockRatio = lockPreviewRect.height()
                    .toFloat() / lockTemplateView.height.toFloat()
                val homeWithRatio = homePreviewRect.width()
                    .toFloat() / homeTemplateView.width.toFloat()
                val homeHeightRatio = homePreviewRect.height()
                    .toFloat() / homeTemplateView.height.toFloat()
                // Resets both elements to start at the template's shown rect and head for the
                // preview rect.
                lockTransitionElement!!.reset(transitionContainer, lockShowRect, lockPreviewRect)
                homeTransitionElement?.reset(transitionContainer, homeShowRect, homePreviewRect)
                Log.d(
                    "Keyguard-Editor-Transition",
                    "lockTransitionElement  ${transitionHost != null}"
                )
                // endTransition can be reached from the animation end and from the timeout; this
                // flag lets only the first call act.
                var isTransitionEnded = false
                transitionHost?.performBackwardTransition()
                val endTransition = Runnable {
                    if (isTransitionEnded) return@Runnable
                    isTransitionEnded = true
                    // A container already gone means the transition was ended elsewhere, so the
                    // views and host are left as they are.
                    if (transitionContainer.visibility == View.GONE) {
                        Log.d("Keyguard-Editor-Transition", "transitionContainer is gone")
                        return@Runnable
                    }
                    lockTemplateView.visibility = View.GONE
                    homeTemplateView.visibility = View.GONE
                    transitionHost?.onBackwardTransitionEnd()
                    transitionLayer.onBeforeTransitionGone(toForwardTransition = false)
                    transitionLayer.onTransitionComplete(isBackTransition = true)
                    // callback is posted, so it runs after the completion calls above have
                    // returned.
                    lockTemplateView.post {
                        callback()
                    }
                    // On non-lite devices the custom button fades from 0 to 1 after 200 ms, and
                    // both completion and cancel pin its alpha at 1.
                    if (!DeviceUtil.isLiteDevice() && previewHolder != null) {
                        Folme.useAt(previewHolder?.customButton)
                            .state()
                            .setTo(
                                AnimState("alpha_from")
                                    .add(ViewProperty.ALPHA, 0f)
                            )
                            .to(
                                AnimState("alpha_to").add(ViewProperty.ALPHA, 1f),
                                AnimConfig().setDelay(200).setSpecial(
                                    ViewProperty.ALPHA,
                                    EaseManager.getStyle(-2, 0.95f, 0.3f)
                                )
                                    .addListeners(object : TransitionListener() {
                                        override fun onComplete(toTag: Any?) {
                                            previewHolder?.customButton?.alpha = 1f
                                        }

                                        override fun onCancel(toTag: Any?) {
                                            previewHolder?.customButton?.alpha = 1f
                                        }
                                    })
                            )
                    }
                }
                // Fallback in case the share element animation never reports its end
                val transitionTimeoutJob = EditorActivityViewModel.getCoroutineScope(
                    lockTemplateView.context
                ).launch(Dispatchers.Main) {
                    delay(300L)
                    endTransition.run()
                }
                Log.i("Keyguard-Editor-Transition", "backward transition start")
                lockTemplateView.onBackwardTransitionStart()
                homeTemplateView.onBackwardTransitionStart()
                // Scales the lock view to preview size and moves its center onto the preview
                // center. Example: preview center (250,500) and shown center (540,1080) give a
                // translation of (-290,-580).
                Folme.use(lockTemplateView)
                    .state()
                    .setup("performBackwardTransition.shareElement")
                    .add(ViewProperty.SCALE_X, homeRatio)
                    .add(ViewProperty.SCALE_Y, lockRatio)
                    .add(
                        ViewProperty.TRANSLATION_Y,
                        lockPreviewRect.centerY() - lockShowRect.centerY()
                    )
                    .add(
                        ViewProperty.TRANSLATION_X,
                        lockPreviewRect.centerX() - lockShowRect.centerX()
                    )
                    .to(
                        "performBackwardTransition.shareElement",
                        getDefaultConfig()
                            .addListeners(UpdateTransitionListener({
                                Log.i("Keyguard-Editor-Transition", "backward transition end")
                                transitionTimeoutJob.cancel()
                                endTransition.run()
                            }))
                    )
                // Same move for the home view, which also fades to the alpha given by the
                // resource.
                Folme.use(homeTemplateView)
                    .state()
                    .setup("performBackwardTransition.shareElement")
                    .add(ViewProperty.SCALE_X, homeWithRatio)
                    .add(ViewProperty.SCALE_Y, homeHeightRatio)
                    .add(
                        ViewProperty.TRANSLATION_Y,
                        homePreviewRect.centerY() - homeShowRect.centerY()
                    )
                    .add(
                        ViewProperty.TRANSLATION_X,
                        homePreviewRect.centerX() - homeShowRect.centerX()
                    )
                    .add(
                        ViewProperty.ALPHA,
                        homeTemplateView.resources.getFloat(R.dimen.kg_corss_home_alpha)
                    )
                    .to(
                        "performBackwardTransition.shareElement",
                        getDefaultConfig()
                    )
                // Animates the lock element back to identity scale and zero translation, from
                // where reset placed it.
                Folme.useAt(lockTransitionElement!!)
                    .state()
                    .setup("performBackwardTransition.transitionElement")
                    .add(ViewProperty.SCALE_X, 1f)
                    .add(ViewProperty.SCALE_Y, 1f)
                    .add(ViewProperty.TRANSLATION_X, 0)
                    .add(ViewProperty.TRANSLATION_Y, 0)
                    .to(
                        "performBackwardTransition.transitionElement",
                        getDefaultConfig()
                    )
                // The target radius is the preview radius divided by the scale, so after scaling
                // the corner equals the preview radius. Example: radius 30 at ratio 0.25 is set as
                // 120.
                val lockRadius =
                    (lockTemplateView.outlineProvider as RoundOutlineProvider).radius
                val lockTargetRadius =
                    ResourcesProvider.providePreviewRadius(lockTransitionElement!!.context) / homeRatio
                val homeTargetRadius =
                    ResourcesProvider.providePreviewRadius(lockTransitionElement!!.context) / homeWithRatio
                val from = lockTemplateView.outlineProvider as RoundOutlineProvider
                val homeOutlineProvider =
                    homeTemplateView.outlineProvider as? RoundOutlineProvider
                // Each frame writes the animated radius into the outline provider and invalidates
                // the outline, so the clip updates; the end writes the exact target.
                Folme.useValue().setTo("lockRadius", lockRadius)
                    .to(
                        "lockRadius", lockTargetRadius,
                        getAnimConfig(0.25f)
                            .addListeners(UpdateTransitionListener({
                                from.radius = lockTargetRadius
                                lockTemplateView.invalidateOutline()
                            }, { _, updateList ->
                                from.radius = UpdateInfo.findByName(updateList, "lockRadius").floatValue
                                lockTemplateView.invalidateOutline()
                            }))
                    )
                // The home radius starts from the lock view's radius, not the home view's own, and
                // is skipped when the home provider is not a RoundOutlineProvider.
                Folme.useValue().setTo("homeRadius", lockRadius)
                    .to(
                        "homeRadius", homeTargetRadius,
                        getAnimConfig(0.25f)
                            .addListeners(UpdateTransitionListener({
                                homeOutlineProvider?.radius = homeTargetRadius
                                homeTemplateView.invalidateOutline()
                            }, { _, updateList ->
                                homeOutlineProvider?.radius =
                                    UpdateInfo.findByName(updateList, "homeRadius").floatValue
                                homeTemplateView.invalidateOutline()
                            }))
                    )
            }
        }
    }

    /**
     * Does nothing when lockBitmap is null, so lockTransitionElement stays null. The home element
     * is created even without a home bitmap. Both elements start invisible, are hidden from
     * accessibility and are prepared at their preview rects.
     */
    private fun prepareTransition(
        lockBitmap: Bitmap?,
        homeBitmap: Bitmap?,
        lockPreviewRect: Rect,
        homePreviewRect: Rect,
        foregroundDrawable: Drawable?
    ) {
        lockBitmap?.let {
            transitionContainer.visibility = View.VISIBLE
            homeTransitionElement = OutlineElement(transitionContainer.context).also { element ->
                element.visibility = View.INVISIBLE
                element.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                if (homeBitmap != null) {
                    element.setElementBitmap(homeBitmap)
                } else {
                    Log.i("Keyguard-Editor-Transition", "homeBitmap = null")
                }
                foregroundDrawable?.let { drawable ->
                    element.setElementForeground(drawable)
                }
                element.prepare(transitionContainer, homePreviewRect)
            }
            lockTransitionElement = OutlineElement(transitionContainer.context).also { element ->
                element.visibility = View.INVISIBLE
                element.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                element.setElementBitmap(it)
                foregroundDrawable?.let { drawable ->
                    element.setElementForeground(drawable)
                }
                element.prepare(transitionContainer, lockPreviewRect)
            }
        }
    }

    /**
     * True while any slideId holds the status.
     */
    private fun isForwardTransitionInProgress(): Boolean =
        forwardStatus.get() != TransitionPerformer.FORWARD_FREE

    /**
     * Stores the views and saves each one's current translation in a tag for performSlideIn. Left
     * and right move out by their width toward their own side, swapped in RTL. Example: with left
     * at translationX 0 and width 300, LTR goes to -300 and RTL to +300.
     */
    override fun performSlideOut(left: View?, right: View?, bottom: View?) {
        slideView[0] = left
        slideView[1] = right
        slideView[2] = bottom
        Log.i("Keyguard-Editor-Transition", "performSlideOut")
        if (left != null) {
            Log.i("Keyguard-Editor-Transition", "left.translationX = ${left.translationX}")
            left.setTag(R.id.kg_transition_slides_translation, left.translationX)
            // Clears running Folme animations on the view before starting the slide; the bottom
            // view is not cleared.
            Folme.clean(left)
            Folme.useAt(left)
                .state()
                .setup("left.performSlideOut")
                .add(
                    ViewProperty.TRANSLATION_X,
                    if (DeviceUtil.isRtl(left.context)) left.translationX + left.width else left.translationX - left.width
                )
                .to(
                    "left.performSlideOut",
                    getDefaultConfig()
                )
        }
        if (right != null) {
            Log.i("Keyguard-Editor-Transition", "right.translationX = ${right.translationX}")
            right.setTag(R.id.kg_transition_slides_translation, right.translationX)
            Folme.clean(right)
            Folme.useAt(right)
                .state()
                .setup("right.performSlideOut")
                .add(
                    ViewProperty.TRANSLATION_X,
                    if (DeviceUtil.isRtl(right.context)) right.translationX - right.width else right.translationX + right.width
                )
                .to("right.performSlideOut", getDefaultConfig())
        }
        if (bottom != null) {
            Log.i("Keyguard-Editor-Transition", "bottom.translationY = ${bottom.translationY}")
            bottom.setTag(R.id.kg_transition_slides_translation, bottom.translationY)
            // The bottom view moves down by its own height.
            Folme.useAt(bottom)
                .state()
                .setup("bottom.performSlideOut")
                .add(ViewProperty.TRANSLATION_Y, bottom.translationY + bottom.height)
                .to("bottom.performSlideOut", getDefaultConfig())
        }
    }

    /**
     * Returns each stored view to the translation saved by performSlideOut. The as Float cast
     * throws if that tag was never set.
     */
    override fun performSlideIn() {
        Log.d("Keyguard-Editor-Transition", "performSlideIn")
        slideView[0]?.let {
            val translation = it.getTag(R.id.kg_transition_slides_translation) as Float
            Log.i("Keyguard-Editor-Transition", "left.translationX to $translation")
            Folme.useAt(it)
                .state()
                .setup("left.performSlideIn")
                .add(ViewProperty.TRANSLATION_X, translation)
                .to("left.performSlideIn", getDefaultConfig())
        }
        slideView[1]?.let {
            val translation = it.getTag(R.id.kg_transition_slides_translation) as Float
            Log.i("Keyguard-Editor-Transition", "right.translationX to $translation")
            Folme.useAt(it)
                .state()
                .setup("right.performSlideIn")
                .add(ViewProperty.TRANSLATION_X, translation)
                .to("right.performSlideIn", getDefaultConfig())
        }
        slideView[2]?.let {
            val translation = it.getTag(R.id.kg_transition_slides_translation) as Float
            Log.i("Keyguard-Editor-Transition", "bottom.translationY to $translation")
            Folme.useAt(it)
                .state()
                .setup("bottom.performSlideIn")
                .add(ViewProperty.TRANSLATION_Y, translation)
                .to("bottom.performSlideIn", getDefaultConfig())
        }
    }

    /**
     * Stops animations on the lock element and reports whether a forward transition still holds
     * the status.
     */
    override fun onConfigChanged(): Boolean {
        Folme.clean(lockTransitionElement)
        return isForwardTransitionInProgress()
    }

    /**
     * Frees the status only when status matches the id that holds it, so a call with an older id
     * is ignored.
     */
    fun resetTransitionStatus(status: Int) {
        forwardStatus.compareAndSet(status, TransitionPerformer.FORWARD_FREE)
    }
}

/*
 * Builds a template thumbnail from stacked layers: a lock preview image, an optional scaled home
 * image, an optional background mask and a full-size overlay used for loading. init must run
 * first, because it creates the layers every other method reaches through nullable fields. The
 * image setters then fill the layers, and each image update either fades the overlay out with
 * Folme or hides it at once. switchHomeLayer moves the home layer between offset 0 and
 * -homeExtraHeight. switchPreview fades the mask in or out, but only off pad and once both
 * navigate drawables are set.
 */
package com.miui.keyguard.editor.homepage.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.getAnimConfig
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.homepage.view.generator.FactoryParams
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.view.RoundOutlineProvider

import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty
import miuix.animation.utils.EaseManager

class TemplatePreviewView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null
) : FrameLayout(context, attr) {
    private var previewLayer: ImageView? = null
    internal var homeLayer: ImageView? = null
    private var animationLayer: View? = null
    /**
     * Mask created by addPreviewBackground; it stays null on pad or until that call.
     */
    private var previewLayerBackground: ImageView? = null
    private var selectDrawable: Drawable? = null
    /**
     * Read only when the mask is created, so a later setNavigateImage does not change an existing
     * mask's image.
     */
    private var unselectDrawable: Drawable? = null
    private val previewRadius: Float
    /**
     * Offset the home layer takes when not displayed.
     */
    private val homeExtraHeight: Int

    init {
        previewRadius = ResourcesProvider.providePreviewRadius(context)
        homeExtraHeight = ResourcesProvider.provideHomeExtraHeight(context)
    }

    fun addPreviewBackground() {
        if (DeviceUtil.isPad()) return
        // A mask still attached is kept. One that was removed is replaced by a new view.
        if (previewLayerBackground != null && indexOfChild(previewLayerBackground) != -1) {
            return
        }
        val view = ImageView(context).apply {
            id = R.id.kg_template_negative_card_mask
            setImageDrawable(unselectDrawable)
            scaleType = ImageView.ScaleType.CENTER_CROP
            val templateHeight = ResourcesProvider.provideTemplateContainerHeight(
                context,
                FactoryParams(true)
            )
            val padding = ResourcesProvider.provideTemplateContainerPadding(context)
            // Height is the container height minus the padding on both sides, e.g. 600 - 2 * 12 =
            // 576.
            layoutParams = LayoutParams(-1, (templateHeight - 2 * padding).toInt())
            ViewUtil.setGravity(this, 49)
            clipToOutline = true
            outlineProvider = RoundOutlineProvider(previewRadius)
            ViewUtil.setSmoothCornerEnabled(this, true)
        }
        previewLayerBackground = view
        this.addView(view)
    }

    /**
     * Each call creates and adds a new set of layers; the earlier ones stay attached.
     */
    fun init(params: FactoryParams) {
        val view = ImageView(context).apply {
            id = R.id.kg_template_preview_lock
        }
        previewLayer = view
        previewLayer?.scaleType = ImageView.ScaleType.CENTER_CROP

        // Only non-preset templates get a home layer. Preset ones give the preview the whole
        // frame.
        if (!params.isPreset) {
            val width = ResourcesProvider.provideTemplateContainerWidth(context).toInt()
            val height = ResourcesProvider.provideTemplateContainerHeight(context, FactoryParams(true))
            val padding = ResourcesProvider.provideTemplateContainerPadding(context)
            val scale = ResourcesProvider.provideHomeScale(context)
            val previewHeight = (height - padding * 2).toInt()
            previewLayer?.layoutParams = LayoutParams(-1, previewHeight)
            previewLayer?.let { ViewUtil.setGravity(it, 49) }
            previewLayer?.apply {
                clipToOutline = true
                outlineProvider = RoundOutlineProvider(previewRadius)
                ViewUtil.setSmoothCornerEnabled(this, true)
            }

            val homeView = ImageView(context).apply {
                id = R.id.kg_template_preview_home
            }
            homeLayer = homeView

            // Home layer is the container width and the preview height scaled by the same factor,
            // e.g. 400 x 576 at 0.5 gives 200 x 288.
            homeView.layoutParams = LayoutParams((width * scale).toInt(), (previewHeight * scale).toInt())
            homeLayer?.let { ViewUtil.setGravity(it, 81) }
            homeLayer?.apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                alpha = resources.getFloat(R.dimen.kg_corss_home_alpha)
                clipToOutline = true
                outlineProvider = RoundOutlineProvider(previewRadius)
                ViewUtil.setSmoothCornerEnabled(this, true)
            }
            // Starts at the same offset that switchHomeLayer(false) sets.
            homeLayer?.translationY = -homeExtraHeight.toFloat()
            this.addView(homeView)
        } else {
            previewLayer?.layoutParams = LayoutParams(-1, -1)
            // Only affects a mask that addPreviewBackground created before init.
            previewLayerBackground?.layoutParams = LayoutParams(-1, -1)
        }

        val animationLayoutView = View(context).apply {
            id = R.id.kg_template_animation_layer
            layoutParams = LayoutParams(-1, -1)
        }
        animationLayer = animationLayoutView

        // Add order sets drawing order: the preview covers the home layer, and the overlay covers
        // both.
        this.addView(view)
        this.addView(animationLayoutView)
    }

    fun setLoadingDrawable(drawable: Drawable?) {
        // Stays visible until an image setter drops the overlay's alpha to 0.
        animationLayer?.background = drawable
    }

    fun getHomeLayer(): View? = homeLayer

    /**
     * Throws if init has not run yet.
     */
    fun getLockLayer(): View = previewLayer!!

    fun setPreviewImage(bitmap: Bitmap?, drawable: Drawable?, switchAnim: Boolean) {
        previewLayer?.setImageBitmap(bitmap)
        // The drawable is drawn as a foreground over the bitmap.
        previewLayer?.foreground = drawable
        switchAnim(switchAnim)
    }

    fun setNavigateImage(selectDrawable: Drawable?, unselectDrawable: Drawable?, switchAnim: Boolean) {
        previewLayer?.setImageDrawable(selectDrawable)
        this.selectDrawable = selectDrawable
        // Both drawables must be non-null for switchPreview to do anything.
        this.unselectDrawable = unselectDrawable
        switchAnim(switchAnim)
    }

    fun setHomePreviewImage(bitmap: Bitmap?) {
        homeLayer?.setImageBitmap(bitmap)
    }

    private fun switchAnim(switchAnim: Boolean) {
        // Animated: alpha is forced to 1 and then fades to 0. Otherwise it drops to 0 at once.
        if (switchAnim) {
            alphaHideAnimationLayer()
        } else {
            animationLayer?.alpha = 0.0f
        }
    }

    fun switchHomeLayer(display: Boolean, switchAnim: Boolean = true) {
        // Does nothing for preset templates or before init, since there is no home layer then.
        val homeLayer = homeLayer ?: return
        // display true gives 0; false gives -homeExtraHeight, e.g. -40 for a height of 40.
        val toValue = if (display) 0 else -homeExtraHeight
        // Clears any Folme animation in flight on the layer, so an old animation does not override
        // the jump or the new animation.
        Folme.clean(homeLayer)
        if (!switchAnim) {
            homeLayer.translationY = toValue.toFloat()
            return
        }
        val state = AnimState("anim_to")
        state.add(ViewProperty.TRANSLATION_Y, toValue)
        Folme.useAt(homeLayer)
            .state()
            .to(state, AnimConfig().setEase(EaseManager.getStyle(-2, 0.65, 0.5)))
    }

    fun switchPreview(isDefaultStyle: Boolean, animate: Boolean = true) {
        // Does nothing on pad or until setNavigateImage has supplied both drawables.
        if (!DeviceUtil.isPad() && this.selectDrawable != null && this.unselectDrawable != null) {
            if (!animate) {
                // Default style hides the mask (alpha 0); any other style shows it (alpha 1).
                previewLayerBackground?.alpha = if (isDefaultStyle) 0.0f else 1.0f
            } else {
                previewLayerBackground?.let {
                    Folme.use(it)
                        .state()
                        .setTo(AnimState("dismiss_start").add(ViewProperty.ALPHA, if (isDefaultStyle) 1.0f else 0.0f))
                        .to(
                            AnimState("dismiss_end").add(ViewProperty.ALPHA, if (isDefaultStyle) 0.0f else 1.0f),
                            getAnimConfig(0.95f, 0.3f, TransitionListener())
                        )
                }
            }
        }
    }

    private fun alphaHideAnimationLayer() {
        Folme.useAt(animationLayer)
            .state()
            .setTo(AnimState().add(ViewProperty.ALPHA, 1.0f))
            .to(
                AnimState().add(ViewProperty.ALPHA, 0.0f),
                AnimConfig()
                    .setSpecial(ViewProperty.ALPHA, EaseManager.getStyle(-2, 0.95f, 0.5f))
                    .addListeners(object : TransitionListener() {
                        override fun onBegin(toTag: Any?) {
                            super.onBegin(toTag)
                        }

                        override fun onComplete(toTag: Any?) {
                            // Forcing alpha to 0 on complete and on cancel keeps an interrupted
                            // fade from leaving the overlay partly visible.
                            animationLayer?.alpha = 0.0f
                        }

                        override fun onCancel(toTag: Any?) {
                            animationLayer?.alpha = 0.0f
                        }
                    })
            )
    }
}

/*
 * Binds a settings page item that shows a lock-screen preview and a desktop preview, each in its
 * own container with a customize button. When the holder is created, it sizes both containers from
 * SettingsResourceProvider and adds a Folme press effect. On every bind, it installs touch and
 * click listeners and shows or hides the loop flags. A touch listener records whether the latest
 * event was an ACTION_UP inside the view. The click handler calls callback.onTemplateCustomized
 * only when that flag is set or TalkBack is on. Subclasses add their previews through
 * addTemplateView.
 */
package com.miui.keyguard.editor.settings

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.graphics.Rect
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.history.common.clickNoRepeat
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.view.CrossViewPagerCallback
import com.miui.keyguard.editor.homepage.view.CustomButtonView
import com.miui.keyguard.editor.homepage.view.adapter.BaseViewHolder
import com.miui.keyguard.editor.settings.util.createDrawableWithStroke
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.TalkBackUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.utils.canUseBlur
import com.miui.keyguard.editor.view.RoundOutlineProvider
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel

import kotlin.math.min

import kotlinx.coroutines.launch

import miuix.animation.Folme

abstract class BaseSettingsTemplateViewHolder(
    val dataModelProvider: SettingsTemplateDataModelProvider?,
    itemView: View
) : BaseViewHolder<TemplateItemBean, CrossViewPagerCallback>(itemView), ISettingsViewHolder {
    protected val context: Context = itemView.context
    private val resources: Resources = itemView.resources
    protected val keyguardContainer: FrameLayout = itemView.findViewById(R.id.template_keyguard_container)
    protected val desktopContainer: FrameLayout = itemView.findViewById(R.id.template_desktop_container)
    protected val keyguardContainerStroke: View = itemView.findViewById<View>(R.id.template_keyguard_container_stroke)
    protected val desktopContainerStroke: View = itemView.findViewById<View>(R.id.template_desktop_container_stroke)
    protected val customizeKeyguardBtn: CustomButtonView = itemView.findViewById(R.id.customize_keyguard_btn)
    protected val customizeDesktopBtn: CustomButtonView = itemView.findViewById(R.id.customize_desktop_btn)
    /**
     * Both start false, and nothing in this class changes them.
     */
    protected var lockIsDarkColor: Boolean = false
    protected var homeIsDarkColor: Boolean = false
    protected val realSizeOutValue: Point = SettingsResourceProvider.requireDisplayRealSize(context)
    private val loopFlagOnKeyguard: ImageView = itemView.findViewById(R.id.iv_loop_flag_keyguard)
    private val loopFlagOnDesktop: ImageView = itemView.findViewById(R.id.iv_loop_flag_desktop)
    /**
     * The container sizes and the corner radius are read once at construction and stay fixed for
     * the holder's lifetime.
     */
    protected val templateContainerWidth: Int = SettingsResourceProvider.provideTemplateContainerWidth(context)
    protected val templateContainerHeight: Int = SettingsResourceProvider.provideTemplateContainerHeight(context)
    private val previewRadius: Int = SettingsResourceProvider.provideTemplateRadius(context)

    /**
     * The radius is multiplied by max(1/scaleX, 1/scaleY) so that the corner still looks like
     * previewRadius after the view is scaled. For example, radius 40 with scaleX 0.5 and scaleY
     * 0.25 gives 40 * max(2, 4) = 160. The view's scale must therefore be set before this call.
     */
    protected fun addTemplateView(container: FrameLayout, templateView: View) {
        val strokeWidth = templateView.resources.getDimensionPixelSize(R.dimen.kg_settings_template_stroke_width)
        val color = ResourcesCompat.getColor(
            templateView.resources,
            R.color.kg_settings_stroke_color,
            templateView.context.theme
        )
        val radius = previewRadius * (1f / templateView.scaleX).coerceAtLeast(1f / templateView.scaleY)
        templateView.foreground = createDrawableWithStroke(radius, strokeWidth, color)
        // The clip uses the outline provider set below, so content is cut to the same rounded
        // corners as the stroke.
        templateView.clipToOutline = true
        val radiusProvider = RoundOutlineProvider(previewRadius.toFloat())
        // This uses the same scale compensation as the stroke radius, so the clip and the stroke
        // line up.
        radiusProvider.radius = radiusProvider.radius * (1f / templateView.scaleX).coerceAtLeast(1f / templateView.scaleY)
        templateView.outlineProvider = radiusProvider
        ViewUtil.setSmoothCornerEnabled(templateView, true)

        container.addView(templateView)
    }

    /**
     * GONE rather than INVISIBLE, so hidden buttons take no layout space.
     */
    protected fun setCustomButtonVisible(isVisible: Boolean) {
        val customBtnVisibility = if (isVisible) View.VISIBLE else View.GONE
        customizeKeyguardBtn.visibility = customBtnVisibility
        customizeDesktopBtn.visibility = customBtnVisibility
    }

    /**
     * Sets the layout params of both containers to the template size, gives both buttons the same
     * bottom margin, and attaches the press effect to all four views.
     */
    override fun onViewHolderCreated(itemView: View) {

        keyguardContainer.layoutParams.width = templateContainerWidth
        keyguardContainer.layoutParams.height = templateContainerHeight

        desktopContainer.layoutParams.width = templateContainerWidth
        desktopContainer.layoutParams.height = templateContainerHeight

        // custom button bottom margin
        val marginBottom = SettingsResourceProvider.provideCustomMarginButtonBottom(context)
        ViewUtil.setMarginBottom(customizeKeyguardBtn, marginBottom)
        ViewUtil.setMarginBottom(customizeDesktopBtn, marginBottom)

        applyPressEffect(keyguardContainer)
        applyPressEffect(desktopContainer)
        applyPressEffect(customizeKeyguardBtn)
        applyPressEffect(customizeDesktopBtn)
    }

    /**
     * The tint arguments are all zero.
     */
    private fun applyPressEffect(view: View) {
        Folme.useAt<View?>(view)
            .touch()
            .setTint(0f, 0f, 0f, 0f)
            .handleTouchOf(view)
    }

    /**
     * Hit-tests raw screen coordinates against the view's on-screen bounds. In single-hand mode,
     * the top is moved down by 40% of the screen height but clamped so the view's bottom stays on
     * screen. For example, with screen height 2400, view top 300 and view height 1000, the top
     * becomes min(300 + 960, 1400) = 1260.
     */
    private fun isInView(view: View, x: Int, y: Int): Boolean {
        val rect = Rect()
        val loc = IntArray(2)
        view.getLocationOnScreen(loc)
        val deviceUtil = DeviceUtil
        if (deviceUtil.isInSingleHandMode(context)) {
            // in single hand mode the content is shifted down by 40% of the screen height
            val screenSize = deviceUtil.getScreenSize(context)
            loc[1] = min(
                (loc[1] + (screenSize.y * 0.4).toInt()).toDouble(),
                (screenSize.y - view.height).toDouble()
            )
                .toInt()
        }
        rect.set(loc[0], loc[1], loc[0] + view.width, loc[1] + view.height)
        return rect.contains(x, y)
    }

    /**
     * True only for a finger-up event that lands inside the view, so a press that slides off
     * before lifting does not count.
     */
    private fun shouldDispatchCallback(view: View, event: MotionEvent): Boolean {
        return (event.action == MotionEvent.ACTION_UP)
                && isInView(view, event.rawX.toInt(), event.rawY.toInt())
    }

    /**
     * The touch listener returns false, so the event still reaches the view's own click handling.
     * Because it runs first, clickEnable describes the ACTION_UP that led to the click. The type
     * value is passed to onTemplateCustomized unchanged.
     */
    private fun setViewTouchListener(
        view: View,
        type: Int
    ) {
        var clickEnable = false
        view.setOnTouchListener { v, event ->
            clickEnable = shouldDispatchCallback(v, event)
            false
        }
        view.clickNoRepeat {
            Log.i("BaseSettingsTemplateViewHolder", "OnClickListener clickEnable = $clickEnable")
            // A click not preceded by an in-bounds ACTION_UP, such as one raised by an
            // accessibility action, is dropped unless TalkBack is enabled.
            if (!clickEnable && !TalkBackUtil.isTalkBackEnabled(context.getSystemService("accessibility") as? AccessibilityManager)
            ) {
                clickEnable = false
                return@clickNoRepeat
            }
            // Copies the callback to a local so the null check and the call use the same
            // reference.
            val callback = callback
            if (callback != null) {
                callback.onTemplateCustomized(
                    0,
                    0,
                    itemData,
                    type
                )
            }
            // Resets the flag, so the next click needs its own qualifying touch.
            clickEnable = false
        }
    }

    /**
     * Listeners are replaced on every bind, and each pair gets its own fresh clickEnable flag.
     */
    override fun onViewHolderBound(
        data: TemplateItemBean?,
        position: Int
    ) {
        super.onViewHolderBound(data, position)
        x = position
        // type 1: lock screen, type 2: desktop
        setViewTouchListener(keyguardContainer, 1)
        setViewTouchListener(customizeKeyguardBtn, 1)
        setViewTouchListener(desktopContainer, 2)
        setViewTouchListener(customizeDesktopBtn, 2)

        // Any null along this chain gives a null loopType, which is passed to isLoopTemplate as
        // is. Both flags are always shown or hidden together.
        val loopType = data?.current?.lockscreenInfo?.wallpaperInfo?.extraInfo?.loopType
        if (FashionGalleryHelper.isLoopTemplate(loopType)) {
            loopFlagOnKeyguard.visibility = View.VISIBLE
            loopFlagOnDesktop.visibility = View.VISIBLE
        } else {
            loopFlagOnKeyguard.visibility = View.GONE
            loopFlagOnDesktop.visibility = View.GONE
        }
    }

    /**
     * The decoration runs in a coroutine launched in the scope from EditorActivityViewModel, so it
     * may be applied after this method returns.
     */
    protected fun decorateCustomizeBackground(view: View, isColorDark: Boolean) {
        EditorActivityViewModel.getCoroutineScope(context).launch {
            val canUseBlur = canUseBlur(context)
            ViewUtil.decorateCustomButton(view, canUseBlur, isColorDark)
        }
    }
}

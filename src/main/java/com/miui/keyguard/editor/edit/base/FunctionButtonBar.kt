/*
 * Builds and animates the overlay of function buttons that sits over a keyguard template in the
 * editor. A FrameLayout root takes its width, height and start margin from the template and holds
 * an optional title at index 0 and a bottom-aligned vertical container. That container holds an
 * optional dynamic-button row on top and a horizontal row of check-box buttons and dividers below
 * it. Callers add the title and buttons, then call attach, which adds the root to the parent at
 * alpha 0; show, hide, exitForApply and changeAlpha then drive visibility, mostly through Folme
 * state animations. updateButtonGroupRec caches the button row's bounds, and inButtonGroup
 * hit-tests against that cache.
 */
package com.miui.keyguard.editor.edit.base

import android.content.res.Resources
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.os.Trace
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes

import com.miui.keyguard.editor.EditorApplicationProxy
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.utils.alphaTo
import com.miui.keyguard.editor.utils.BlendMode
import com.miui.keyguard.editor.utils.DensityUtils
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.view.CircleImageView
import com.miui.keyguard.editor.view.KgFillVisualCheckBox
import com.miui.keyguard.editor.view.KgPreviewVisualCheckBox
import com.miui.keyguard.editor.view.KgVisualCheckBox

import miuix.animation.Folme
import miuix.animation.IHoverStyle
import miuix.animation.base.AnimConfig
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty
import miuix.animation.utils.EaseManager
import miuix.visual.check.BorderLayout
import miuix.visual.check.VisualCheckedTextView

/**
 * The template's layoutParams must be FrameLayout.LayoutParams, or building root throws
 * ClassCastException; parent only receives root when attach is called.
 */
open class FunctionButtonBar(
    private val parent: ViewGroup,
    private val template: BaseTemplateView,
) {
    /**
     * The MATCH_PARENT values are overwritten at once by the template's width, height and start
     * margin, so the overlay lines up with the template.
     */
    val root: FrameLayout = FrameLayout(parent.context).apply {
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        ).apply {
            width = (template.layoutParams as FrameLayout.LayoutParams).width
            height = (template.layoutParams as FrameLayout.LayoutParams).height
            marginStart = (template.layoutParams as FrameLayout.LayoutParams).marginStart
        }
    }

    /**
     * Stays null until addTemplateTitle runs, and every title method does nothing while it is
     * null.
     */
    private var titleView: TextView? = null

    /**
     * A RelativeLayout, so the depth preset button can be centred and the switch button pinned to
     * the end within the same row. It is not in the hierarchy until addDynamicButtonGroup inserts
     * it.
     */
    val dynamicButtonGroup = RelativeLayout(parent.context).apply {
        layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            bottomMargin = context.resources.getDimensionPixelSize(R.dimen.kg_function_depth_preset_margin_bottom)
        }
    }

    /**
     * Has a fixed height from resources and wraps its width around its buttons. The extra bottom
     * margin applies only on a pad held in portrait. Child clipping is off so buttons can draw
     * outside the row's bounds.
     */
    val buttonGroup: ViewGroup = LinearLayout(parent.context).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            context.resources.getDimensionPixelSize(R.dimen.kg_function_button_container_height)
        ).apply {
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            if (DeviceUtil.isPad() && !DeviceUtil.isDisplayLandScape(context)) {
                bottomMargin =
                    context.resources.getDimensionPixelSize(R.dimen.kg_function_button_group_margin_bottom)
            }
        }
        clipChildren = false
    }

    /**
     * Sits at the bottom of root and stacks the dynamic row, when added, above buttonGroup.
     */
    val groupContainer: ViewGroup = LinearLayout(parent.context).apply {
        clipChildren = false
        orientation = LinearLayout.VERTICAL
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.BOTTOM
        }
    }

    /**
     * Stays empty until updateButtonGroupRec runs, so inButtonGroup returns false for every point
     * before then.
     */
    private val buttonGroupRectF = RectF()

    /**
     * buttonGroup must be inside groupContainer before the container is decorated and shown. The
     * trace section is opened and closed only in debug builds, so the two calls stay paired.
     */
    init {
        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.beginSection("FunctionButtonBar:init")
        }
        groupContainer.addView(buttonGroup)
        root.addView(groupContainer)
        with(ViewUtil) { groupContainer.decorateBackground() }
        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.endSection()
        }
    }

    /**
     * titleView is assigned before updateTemplateTitle is called because that method reads the
     * field. The title goes in at index 0, so groupContainer draws above it. Calling this twice
     * adds a second title and drops the reference to the first.
     */
    fun addTemplateTitle(@StringRes titleRes: Int, marginTopRatio: Float): TextView {
        titleView = TextView(parent.context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            }
            setText(titleRes)
            setTextColor(context.getColor(R.color.kg_white_95))
            accessibilityTraversalAfter = R.id.kg_btn_editor_apply
        }
        updateTemplateTitle(marginTopRatio)

        // The lock-screen title keeps its layout space but stays unseen; only switchTitle(true)
        // makes it visible.
        if (titleRes == R.string.kg_template_title_lock_screen) {
            titleView?.visibility = View.INVISIBLE
        }
        root.addView(titleView!!, 0)
        return titleView!!
    }

    /**
     * Reapplies the text size from resources and recomputes the top margin from the ratio. The
     * margin is written only when the params are FrameLayout.LayoutParams.
     */
    fun updateTemplateTitle(marginTopRatio: Float) {
        titleView?.run {
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimensionPixelSize(R.dimen.kg_common_editor_title_text_size)
                    .toFloat()
            )
            layoutParams?.apply {
                if (this is FrameLayout.LayoutParams) {
                    topMargin =
                        ResourcesProvider.provideTemplateTitleTopMargin(context, marginTopRatio)
                            .toInt()
                }
            }
        }
    }

    /**
     * The tip goes in at index 0 of buttonGroup, so it comes before every button already added. It
     * has 28dp side margins and is capped at three lines, with an ellipsis at the end.
     */
    fun addBottomTip(@StringRes tip: Int) {
        val context = parent.context
        TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            ).apply {
                leftMargin = DensityUtils.dp2Px(28)
                rightMargin = DensityUtils.dp2Px(28)
            }
            gravity = Gravity.CENTER
            setText(tip)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp2Px(13).toFloat())
            setTextColor(context.getColor(R.color.kg_white_40))
            maxLines = 3
            ellipsize = TextUtils.TruncateAt.END
        }.also {
            buttonGroup.addView(it, 0)
        }
    }

    /**
     * Created on first access only. The layout params set here are replaced by the ones passed in
     * addDepthPresetButton.
     */
    val depthPresetButton by lazy {
        DepthPresetDownloadButton(parent.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
    }

    /**
     * onAddToBar runs before the view is added. Calling this a second time adds a view that
     * already has a parent, which Android rejects with an exception.
     */
    fun addDepthPresetButton(commonConfig: CommonConfig): DepthPresetDownloadButton {
        depthPresetButton.onAddToBar(commonConfig)
        dynamicButtonGroup.addView(
            depthPresetButton, RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
        )
        return depthPresetButton
    }

    val dynamicSwitchButton by lazy {
        DynamicSwitchButton(parent.context).apply {
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * Pins the switch to the row's end with a margin; these params replace the ones set in the
     * lazy initializer.
     */
    fun addDynamicSwitchButton(): DynamicSwitchButton {
        dynamicSwitchButton.onAddToBar()
        dynamicButtonGroup.addView(
            dynamicSwitchButton,
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_END)
                marginEnd =
                    parent.context.resources.getDimensionPixelSize(R.dimen.kg_function_depth_preset_margin_right)
            })
        return dynamicSwitchButton
    }

    /**
     * Inserts the row at index 0 of groupContainer so it sits above buttonGroup. Calling this
     * twice fails because the view already has a parent.
     */
    fun addDynamicButtonGroup(): View {
        return dynamicButtonGroup.also {
            groupContainer.addView(it, 0)
        }
    }

    /**
     * The rect mixes coordinate spaces: x uses buttonGroup's position inside groupContainer, and y
     * uses groupContainer's position inside root. For example, if the container's top is 1800 and
     * bottom 2100, and the row's left is 100 and right 980, the point (500, 1900) is inside.
     */
    fun inButtonGroup(x: Float, y: Float): Boolean {
        return buttonGroupRectF.contains(x, y)
    }

    /**
     * Call this after layout, since left, top, right and bottom are all zero before then. The
     * vertical span covers the whole container, dynamic row included.
     */
    fun updateButtonGroupRec() {
        buttonGroupRectF.set(
            buttonGroup.left.toFloat(),
            groupContainer.top.toFloat(),
            buttonGroup.right.toFloat(),
            groupContainer.bottom.toFloat()
        )
    }

    fun addBorderButton(
        @IdRes id: Int,
        @DrawableRes icon: Int,
        @StringRes name: Int,
        position: Int
    ): KgVisualCheckBox {
        val button = createVisualCheckBox(CheckBoxStyle.BORDER, id, icon, name)
        addButton(position, button)
        return button
    }

    /**
     * extraIcon is required here because createVisualCheckBox dereferences it with !! for the
     * PREVIEW style. description becomes the label's content description.
     */
    fun addBorderPreviewButton(
        @IdRes id: Int,
        @DrawableRes icon: Int,
        @StringRes name: Int,
        @DrawableRes extraIcon: Int,
        position: Int,
        @StringRes description: Int?
    ): KgVisualCheckBox {
        val button =
            createVisualCheckBox(CheckBoxStyle.PREVIEW, id, icon, name, extraIcon, description)
        addButton(position, button)
        return button
    }

    /**
     * With the default index -1 the divider is appended; it is a rounded bar in the given colour.
     */
    fun addDivideLine(@ColorRes color: Int = R.color.kg_white_30, index: Int = -1) {
        val view = View(parent.context).apply view@{
            layoutParams = LinearLayout.LayoutParams(
                resources.getDimensionPixelSize(R.dimen.kg_divide_line_width),
                resources.getDimensionPixelSize(R.dimen.kg_divide_line_height)
            ).apply {
                gravity = Gravity.TOP
                marginStart = resources.getDimensionPixelSize(R.dimen.kg_divide_line_margin_start)
                marginEnd = resources.getDimensionPixelSize(R.dimen.kg_divide_line_margin_end)
                topMargin = resources.getDimensionPixelSize(R.dimen.kg_divide_line_margin_top)
            }
            background = GradientDrawable().apply {
                cornerRadius = context.resources.getDimensionPixelSize(R.dimen.kg_button_vertical_line_radius).toFloat()
                setColor(this@view.context.getColor(color))
            }
        }


        addButton(index, view)
    }

    /**
     * The cast holds because the FILL style always builds a KgFillVisualCheckBox. Unselected
     * buttons blend two colours, COLOR_BURN first and then SRC_OVER.
     */
    fun addFillButton(
        @IdRes id: Int,
        @DrawableRes icon: Int,
        @StringRes name: Int,
        position: Int = -1,
        selectedBackgroundColor: Int,
        fillButtonBlendStyle: FillButtonBlendStyle = FillButtonBlendStyle.A
    ): KgVisualCheckBox {
        val button = createVisualCheckBox(CheckBoxStyle.FILL, id, icon, name) as KgFillVisualCheckBox
        button.setSelectedBackgroundColor(selectedBackgroundColor)
        button.context.run {
            button.setUnselectedBlendStyle(
                getColor(R.color.kg_function_button_blend_color1),
                BlendMode.COLOR_BURN,
                getColor(R.color.kg_function_button_blend_color2),
                BlendMode.SRC_OVER
            )
        }
        addButton(position, button)
        return button
    }

    /**
     * Builds this hierarchy: button (vertical), then a fixed-height container holding the inflated
     * BorderLayout and a hidden mask image, then the icon box inside the BorderLayout, then the
     * icon. The PREVIEW style adds a preview image and an extra icon, and the label comes last.
     * Each child is also stored on the button's fields for later use.
     */
    private fun createVisualCheckBox(
        type: CheckBoxStyle,
        @IdRes id: Int,
        @DrawableRes icon: Int,
        @StringRes name: Int,
        @DrawableRes extraIcon: Int? = null,
        @StringRes description: Int? = null
    ): KgVisualCheckBox {
        // The trace section opened here closes once the check box has been constructed.
        val context = root.context.apply {
            if (EditorApplicationProxy.EDITOR_DEBUG) {
                Trace.beginSection("VisualCheckBox")
            }
        }
        // The BORDER style falls into the else branch.
        val buttonView = when (type) {
            CheckBoxStyle.FILL -> KgFillVisualCheckBox(context, null)
            CheckBoxStyle.PREVIEW -> KgPreviewVisualCheckBox(context, null)
            else -> KgVisualCheckBox(context, null)
        }
        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.endSection()
        }

        buttonView.id = id
        buttonView.orientation = LinearLayout.VERTICAL
        val resources: Resources = context.resources
        // size first holds the button's width and is then reused for the icon box's side length.
        var size =
            resources.getDimensionPixelSize(R.dimen.kg_function_button_container_width)
        buttonView.layoutParams = LinearLayout.LayoutParams(
            size,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        size = resources.getDimensionPixelSize(R.dimen.kg_function_button_size)
        // Only FILL uses the fill layout; BORDER and PREVIEW share the border layout.
        val layoutRes = when (type) {
            CheckBoxStyle.FILL -> R.layout.kg_layout_border_layout_fill
            else -> R.layout.kg_layout_border_layout_border
        }
        val container = FrameLayout(context)
        var layoutSize =
            resources.getDimensionPixelSize(R.dimen.kg_function_bord_layout_size)
        ViewUtil.setGravity(container, Gravity.CENTER)
        container.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, layoutSize
        )
        container.id = R.id.kg_func_button_container

        // Inflating without attaching gives FrameLayout params from container, and the view is
        // added explicitly below. The cast requires the layout's root element to be a
        // BorderLayout.
        val contentView = LayoutInflater.from(context).inflate(layoutRes, container, false)

        val borderLayout = contentView as BorderLayout
        // The mask starts GONE. layoutSize is reused here for the mask's size.
        val bgIcon = ImageView(context).apply {
            this.id = R.id.kg_func_button_mask
            layoutSize = resources.getDimensionPixelSize(R.dimen.kg_function_mask_size)
            layoutParams =
                FrameLayout.LayoutParams(layoutSize, resources.getDimensionPixelSize(R.dimen.kg_function_mask_size))
                    .apply {
                        gravity = Gravity.CENTER
                    }
            scaleType = ImageView.ScaleType.CENTER_CROP
            visibility = View.GONE
        }
        container.addView(borderLayout)
        container.addView(bgIcon)
        val placeholder = FrameLayout(context).apply {
            this.id = R.id.kg_func_icon_box
            layoutParams =
                FrameLayout.LayoutParams(size, size)
                    .apply {
                        gravity = Gravity.CENTER
                    }
        }
        borderLayout.addView(placeholder)
        buttonView.iconBox = placeholder
        val iconView = ImageView(context).apply {
            this.id = R.id.kg_func_button_icon
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            setImageResource(icon)
        }
        placeholder.addView(iconView)
        buttonView.icon = iconView
        // Preview buttons float on hover. The preview image fills the icon box, and the extra
        // icon, added after it, draws on top. The !! throws if extraIcon is null.
        if (type == CheckBoxStyle.PREVIEW) {
            buttonView.iFolme = Folme.useAt(borderLayout)
            buttonView.iFolme?.run {
                hover().setEffect(IHoverStyle.HoverEffect.FLOATED).handleHoverOf(borderLayout)
            }
            val previewView = CircleImageView(context)
            previewView.apply {
                this.id = R.id.kg_func_button_preview
                scaleType = ImageView.ScaleType.CENTER_CROP
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    gravity = Gravity.CENTER
                }
            }
            placeholder.addView(previewView)
            buttonView.preview = previewView

            val extraIconView = ImageView(context)
            extraIconView.apply {
                this.id = R.id.kg_func_button_extra_icon
                layoutParams =
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.CENTER
                    }
                // Throws NullPointerException when no extra icon was supplied.
                setImageResource(extraIcon!!)
            }
            placeholder.addView(extraIconView)
            buttonView.extraIcon = extraIconView
        }
        buttonView.maskView = bgIcon
        buttonView.addView(container)
        buttonView.borderLayout = borderLayout
        // Fill buttons get a transparent, non-scaling touch effect on the border. Their iFolme
        // targets the icon box instead of the border.
        if (buttonView is KgFillVisualCheckBox) {
            Folme.useAt(borderLayout).touch().setTint(Color.TRANSPARENT).setNoScale(true)
            buttonView.fillBackground = placeholder
            buttonView.iFolme = Folme.useAt(placeholder)
            buttonView.icon = iconView
        }
        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.beginSection("VisualCheckedTextView")
        }
        val buttonText = VisualCheckedTextView(context, null)
        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.endSection()
        }
        buttonText.id = R.id.kg_func_button_label
        buttonText.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            topMargin =
                context.resources.getDimensionPixelSize(R.dimen.kg_function_button_text_margin_top)
        }
        buttonText.setTextColor(context.getColor(R.color.kg_white_60))
        buttonText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.kg_function_text_size)
        )
        buttonText.textAlignment = View.TEXT_ALIGNMENT_CENTER
        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.beginSection("createVisualCheckBox: setText")
        }
        // post waits for layout so the label's height is measured. The label is shrunk once, for
        // example when a long name wraps past the allowed height.
        buttonText.setText(name)
        // Shrink the label text when it wraps beyond the allowed height
        buttonText.post {
            if (buttonText.height > resources.getDimensionPixelSize(R.dimen.kg_function_text_size_height)) {
                buttonText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.kg_function_text_small_size)
                )
            }
        }
        if (description != null) {
            buttonText.contentDescription = context.resources.getString(description)
        }
        // The label is marked not important for accessibility even though its content description
        // may be set above.
        buttonText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.endSection()
        }
        buttonView.addView(buttonText)
        buttonView.label = buttonText
        return buttonView
    }

    fun addNormalButton(
        @IdRes id: Int,
        @DrawableRes icon: Int,
        @StringRes name: Int,
        @DrawableRes extraIcon: Int,
        position: Int = -1
    ): KgVisualCheckBox {
        val button = createVisualCheckBox(CheckBoxStyle.FILL, id, icon, name, extraIcon)
        if (button is KgFillVisualCheckBox) {
            button.isNormalButton = true
        }
        addButton(position, button)
        return button
    }

    /**
     * -1 appends to the end; any other value inserts at that index. An index greater than
     * childCount makes addView throw.
     */
    private fun addButton(position: Int, view: View) {
        buttonGroup.addView(view, if (position == -1) buttonGroup.childCount else position)
    }

    /**
     * root starts fully transparent, so nothing shows until show or changeAlpha raises its alpha.
     */
    fun attach() {
        root.alpha = 0f
        parent.addView(root)
    }

    /**
     * A normal template fades the title and runs the container's translate animation. Any other
     * template slides the buttons down and hides root afterwards, while the title slides up by a
     * fifth of root's height and fades out. For example, a root height of 1000 gives a translation
     * of -200.
     */
    fun exitForApply(isNormalTemplate: Boolean) {
        if (isNormalTemplate) {
            titleView?.apply {
                alphaTo(alpha = 0F)
            }
            groupContainer.startTranslateAnimation()
        } else {
            switchButton(false, callBack = {
                root.visibility = View.INVISIBLE
            })
            titleView?.let {
                Folme.use(it).state()
                    .setup("FunctionButtonBar.titleView.hide")
                    .add(ViewProperty.TRANSLATION_Y, -root.height / 5f)
                    .add(ViewProperty.ALPHA, 0f)
                    .to("FunctionButtonBar.titleView.hide", AnimConfig().apply {
                        setEase(EaseManager.getStyle(-2, 0.95f, 0.3f))
                    })
            }
        }
    }

    /**
     * Replaces the title's params outright, unlike updateTemplateTitle, which edits the existing
     * ones in place.
     */
    fun resetMarginTop(multiple: Float) {
        titleView?.apply {
            val layoutParams =
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            layoutParams.topMargin = ResourcesProvider.provideTemplateTitleTopMargin(
                this.context,
                multiple
            ).toInt()
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            this.layoutParams = layoutParams
        }
    }

    /**
     * Alpha 0 makes root GONE, and any positive value makes it VISIBLE. A view's alpha multiplies
     * with its parents' alpha, so 0.5 leaves the buttons at 0.125 (root, container and row each at
     * 0.5) and the title at 0.25.
     */
    fun changeAlpha(alpha: Float) {
        changeVisible(alpha > 0)
        root.alpha = alpha
        titleView?.alpha = alpha
        buttonGroup.alpha = alpha
        groupContainer.alpha = alpha
    }

    /**
     * Uses integer division, so a height of 1003 gives a translation of 200. Only buttonGroup
     * moves; the dynamic row only fades. The callback is tied to buttonGroup's animation and fires
     * on cancel or completion. The non-animated branch never invokes the callback.
     */
    fun switchButton(show: Boolean, animate: Boolean = true, callBack: (() -> Unit)? = null) {
        val translationY = if (show) 0 else root.height / 5
        val targetAlpha = if (show) 1f else 0f
        if (animate) {
            Folme.use(buttonGroup).state()
                .setup("FunctionButtonBar.groupContainer")
                .add(ViewProperty.TRANSLATION_Y, translationY)
                .to("FunctionButtonBar.groupContainer", AnimConfig().apply {
                    setEase(EaseManager.getStyle(-2, 0.85f, 0.35f))
                    addListeners(object : TransitionListener() {
                        override fun onCancel(toTag: Any?) {
                            callBack?.invoke()
                        }

                        override fun onComplete(toTag: Any?) {
                            callBack?.invoke()
                        }
                    })
                })

            Folme.use(dynamicButtonGroup).state()
                .setup("FunctionButtonBar.dynamicButtonGroup")
                .add(ViewProperty.ALPHA, targetAlpha)
                .to("FunctionButtonBar.dynamicButtonGroup", AnimConfig().apply {
                    setEase(EaseManager.getStyle(-2, 0.85f, 0.35f))
                })
        } else {
            buttonGroup.translationY = translationY.toFloat()
            dynamicButtonGroup.alpha = targetAlpha
        }
    }

    /**
     * VISIBLE is set before fading in, so an INVISIBLE lock-screen title can appear; hiding lowers
     * alpha but leaves the title visible. finishAnim forces the final alpha even when the
     * animation is cancelled. With no title, the callback is never invoked.
     */
    fun switchTitle(show: Boolean, callBack: (() -> Unit)? = null) {
        titleView?.apply {
            if (show) {
                visibility = View.VISIBLE
            }
            var targetAlpha = if (show) 1F else 0F
            Folme.use(this).state()
                .setup("FunctionButtonBar.titleView.hide")
                .add(ViewProperty.ALPHA, targetAlpha)
                .to("FunctionButtonBar.titleView.hide", AnimConfig().apply {
                    setEase(EaseManager.getStyle(-2, 0.95f, 0.3f))
                    addListeners(object : TransitionListener() {
                        private fun finishAnim() {
                            titleView?.alpha = targetAlpha
                            callBack?.invoke()
                        }

                        override fun onCancel(toTag: Any?) {
                            super.onCancel(toTag)
                            finishAnim()
                        }

                        override fun onComplete(toTag: Any?) {
                            super.onComplete(toTag)
                            finishAnim()
                        }
                    })
                })
        }

    }

    /**
     * root becomes INVISIBLE only after the button slide finishes or is cancelled.
     */
    fun hide() {
        switchButton(false, callBack = {
            root.visibility = View.INVISIBLE
        })
        switchTitle(false)
    }

    /**
     * Without animation, only visibility changes, and earlier alpha and translation values stay as
     * they were. With animation, the start state is set twice: root's height may still be 0 now,
     * giving a translation of 0, while the posted run uses the laid-out height, for example 1000
     * giving 200. Once the slide ends, any translation on groupContainer is cleared and the hit
     * rect is refreshed.
     */
    fun show(animate: Boolean) {
        root.visibility = View.VISIBLE
        if (!animate) return
        initFroAnim(root.height / 5f)
        parent.post {
            initFroAnim(root.height / 5f)
            root.alpha = 1f
            switchButton(true, callBack = {
                groupContainer.translationY = 0f
                updateButtonGroupRec()
            })
            switchTitle(true)
        }
    }

    /**
     * Writes visibility only when it changes.
     */
    private fun changeVisible(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        if (root.visibility != visibility) root.visibility = visibility
    }

    /**
     * Puts the buttons at the start of the show animation. The row's translation is written only
     * when it differs, while the dynamic row and the title are always reset to alpha 0.
     */
    private fun initFroAnim(translation: Float) {
        if(buttonGroup.translationY != translation) buttonGroup.translationY = translation
        dynamicButtonGroup.alpha = 0f
        titleView?.apply {
            alpha = 0f
        }
    }
}

/*
 * Caches layout sizes, colors, a drawable and the display size for the keyguard editor's template
 * pages. Each value is read from Android resources, or derived from other values, the first time
 * it is requested. Every provide method follows the same pattern: it returns the backing field if
 * it is non-null. Otherwise it computes the value with the given Context, stores it and returns
 * it, so later calls ignore their Context. Derived values such as preview size, pager margins and
 * page offsets call the basic providers, which fill in their own dependencies on demand.
 * loadResources warms most of the cache up front. clearDimenResources drops the size-related
 * entries so that the next calls recompute them.
 */
package com.miui.keyguard.editor.homepage.util

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.core.content.ContextCompat
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.homepage.view.generator.FactoryParams
import com.miui.keyguard.editor.utils.DeviceUtil
import kotlin.math.max
import kotlin.math.min

/**
 * A process-wide singleton: a null field means not yet loaded or since cleared, and each cached
 * value reflects the display size, orientation and density seen when it was first computed.
 */
object ResourcesProvider {
    /**
     * 壁纸模板容器的宽度
     * */
    private var templateContainerWidth: Float? = null

    /**
     * 壁纸模板容器padding
     * */
    private var templateContainerPadding: Float? = null

    /**
     * 壁纸模板容器的高度
     * */
    private var templateContainerHeight: Float? = null

    /**
     * 壁纸模板容器内的预览视图的宽度
     * */
    private var templatePreviewWidth: Float? = null

    /**
     * 壁纸模板容器内的预览视图的高度
     * */
    private var templatePreviewHeight: Float? = null

    /**
     * 壁纸整体外圈圆角
     * */
    private var templateOutlineRadius: Float? = null

    /**
     * 模板容器的title的上边距
     * */
    private var templateTitleTopMargin: Float? = null

    /**
     * 预览视图的圆角
     * */
    private var previewRadius: Float? = null

    /**
     * 自定义按钮圆角
     * */
    private var customButtonRadius: Float? = null

    /**
     * 删除按钮圆角
     * */
    private var deleteButtonRadius: Float? = null

    /**
     * 自定义按钮第一处颜色混合色
     * */
    private var customBlendColor1: Int? = null

    /**
     * 自定义按钮第二处颜色混合色
     * */
    private var customBlendColor2: Int? = null

    /**
     * 自定义按钮背景颜色
     * */
    private var customBackgroundColor: Int? = null

    /**
     * 删除按钮背景第一处颜色混合色
     * */
    private var deleteButtonBlendColor1: Int? = null

    /**
     * 删除按钮背景第二处颜色混合色
     * */
    private var deleteButtonBlendColor2: Int? = null

    /**
     * 高斯模糊半径大小
     * */
    private var blurRadius: Float? = null

    /**
     * 删除图层背景色
     * */
    private var deleteLayerBackgroundColor: Int? = null

    /**
     * 选中状态的背景
     * */
    private var selectedFrameBackground: Drawable? = null

    /**
     * 楼层维度布局左右间距
     * */
    private var horizontalPagerMargin: Float? = null

    /**
     * 楼层维度整体顶间距
     * */
    private var internalPagerTopMargin: Float? = null

    /**
     * 楼层维度整体底间距
     * */
    private var internalPagerBottomMargin: Float? = null

    /**
     * 进入编辑界面的初始ViewPager上边距
     * */
    private var crossTitleTopMargin: Float? = null

    /**
     * 底部ViewPager的标题栏距离底部的间距
     * */
    private var bottomPagerOffscreenOffset: Float? = null

    /**
     * 楼层维度的最大上滑距离
     * */
    private var maxScrollUpOffset: Float? = null

    /**
     * 楼层维度的最大下滑距离
     * */
    private var maxScrollDownOffset: Float? = null

    /**
     * ViewPager的左右间距
     * */
    private var horizontalPagerOffscreenOffset: Float? = null

    /**
     * 最左边 Item的初始偏移量
     * */
    private var leftPageInitialTranslateX: Float? = null

    /**
     * 最右边 Item的初始偏移量
     * */
    private var rightPageInitialTranslateX: Float? = null

    /**
     * 设备的真实分辨率
     * */
    private var realSizeOutValue: Point? = null

    /**
     * 隐藏的Content高度
     * */
    private var homeExtraHeight: Int ? = null

    /**
     * 隐藏的Content尺寸，比如：0.8x,0.9x
     * */
    private var homeScale: Float ? = null

    /**
     * 临近Item的缩放最小值
     * */
    private var neighboringItemMinScale: Float? = null

    /**
     * 模板编辑页打开时的缩放比例
     * */
    private var templateEditScale: Float? = null

    /**
     * Fills most caches at once. Title top margin, cross title margin, edit scale, outline radius,
     * preview width and height, and the left and right page offsets are not loaded here and wait
     * for their first call. The order matters little, since each provider fetches its own
     * dependencies.
     */
    fun loadResources(context: Context) {
        // Width and padding are read before the height because the height is derived from both.
        provideTemplateContainerWidth(context)
        provideTemplateContainerPadding(context)
        provideTemplateContainerHeight(context)

        // Read before the pager margins, which subtract from this cached display size.
        provideRealSize(context)

        providePreviewRadius(context)
        provideCustomButtonRadius(context)
        provideDeleteButtonRadius(context)

        // Colors are cached here and clearDimenResources never resets them, so they keep the
        // values resolved from the first Context used.
        provideCustomButtonBlendColor1(context)
        provideCustomButtonBlendColor2(context)
        provideCustomButtonBackgroundColor(context)
        provideDeleteButtonBlendColor1(context)
        provideDeleteButtonBlendColor2(context)
        provideBlurRadius(context)
        provideDeleteLayerBackgroundColor(context)
        provideSelectedFrameBackground(context)

        provideInternalPagerTopMargin(context)
        provideInternalPagerBottomMargin(context)

        provideBottomPagerOffscreenOffset(context)
        provideMaxScrollUpOffset(context)
        provideMaxScrollDownOffset(context)

        // Also caches horizontalPagerMargin as a side effect, since the offset subtracts it.
        provideHorizontalPagerOffscreenOffset(context)
        provideMinScaleForNeighboringItem(context)

        // Neither of these two entries is reset by clearDimenResources, so once loaded they keep
        // their first values.
        provideHomeExtraHeight(context)
        provideHomeScale(context)
    }

    /**
     * 壁纸模板容器的宽度
     *
     * @param context 上下文对象
     * @return 壁纸模板容器的宽
     **/
    fun provideTemplateContainerWidth(context: Context): Float {
        // Uses pixel-size rounding, so the width is a whole number of pixels held as a Float.
        return templateContainerWidth ?: run {
            templateContainerWidth =
                getDimensionPixelSize(context, R.dimen.kg_main_item_container_width)?.toFloat()
            templateContainerWidth!!
        }
    }

    /**
     * 壁纸模板容器的padding
     *
     * @param context 上下文对象
     * @return 壁纸模板容器的padding
     **/
    fun provideTemplateContainerPadding(context: Context): Float {
        return templateContainerPadding ?: run {
            templateContainerPadding =
                getDimensionPixelSize(context, R.dimen.kg_main_item_container_padding)?.toFloat()
            templateContainerPadding!!
        }
    }

    /**
     * 壁纸模板容器的高度
     *
     * @param context 上下文对象
     * @param params 非预置模板时额外加上首页隐藏的高度
     * @return 壁纸模板容器的高度
     **/
    fun provideTemplateContainerHeight(context: Context, params: FactoryParams? = null): Float {
        // Only the base height is cached; the home extra height is added on each call. Example: a
        // base of 1500f with an extra of 80 gives 1580f for a non-preset template, and 1500f for a
        // preset one or when params is null.
        return (templateContainerHeight ?: run {
            // The base height is derived from the cached width and padding, so it stays consistent
            // with them until all three are cleared together.
            templateContainerHeight = CrossListViewUtil.calculateTemplateContainerHeight(
                context,
                provideTemplateContainerWidth(context),
                null,
                provideTemplateContainerPadding(context)
            )
            templateContainerHeight!!
        }) + if (params != null && !params.isPreset) provideHomeExtraHeight(context) else 0
    }

    /**
     * 首页Home隐藏的额外高度
     *
     * @param context 上下文对象
     * @return 首页Home隐藏的额外高度
     **/
    fun provideHomeExtraHeight(context: Context): Int {
        return homeExtraHeight ?: run {
            // Kept as an Int because it is added to Float heights only at the point of use.
            homeExtraHeight = context.resources.getDimensionPixelSize(R.dimen.kg_home_extra_height)
            homeExtraHeight!!
        }
    }

    /**
     * 首页Home隐藏内容的缩放比例
     *
     * @param context 上下文对象
     * @return 首页Home隐藏内容的缩放比例
     **/
    fun provideHomeScale(context: Context): Float {
        return homeScale ?: run {
            // Resources.getFloat reads a float-typed value, not a dimension with units, so no
            // density scaling applies.
            homeScale = context.resources.getFloat(R.dimen.kg_home_scale)
            homeScale!!
        }
    }

    /**
     * 模板容器的title的上边距
     *
     * @param context 上下文对象
     * @return title的上边距
     **/
    fun provideTemplateTitleTopMargin(context: Context, height: Float): Float {
        // Only the first height passed is used. Later calls return the cached result whatever
        // height they give, until clearDimenResources runs. Example: height 300f and a title
        // margin of 40px give 260f.
        return templateTitleTopMargin ?: run {
            templateTitleTopMargin = height -
                context.resources.getDimensionPixelSize(R.dimen.kg_editor_title_margin_top)
            templateTitleTopMargin!!
        }
    }

    /**
     * 已缓存的模板容器title上边距，未计算时为null
     **/
    val provideTemplateTitleTopMargin: Float?
        get() = templateTitleTopMargin

    /**
     * 进入编辑界面的初始ViewPager上边距
     *
     * @param context 上下文对象
     * @return ViewPager上边距
     **/
    fun provideCrossTitleTopMargin(context: Context): Float {
        // This entry is not touched by clearDimenResources, so the first value read stays for the
        // process.
        return crossTitleTopMargin ?: run {
            crossTitleTopMargin =
                context.resources.getDimensionPixelSize(R.dimen.kg_main_pager_margin_top).toFloat()
            crossTitleTopMargin!!
        }
    }

    /**
     * 模板编辑页打开时的缩放比例
     *
     * @param context 上下文对象
     * @return 模板编辑页的初始缩放比例
     **/
    fun provideTemplateEditScale(context: Context): Float {
        // Loaded only on demand, not by loadResources, but cleared by clearDimenResources.
        return templateEditScale ?: run {
            templateEditScale =
                context.resources.getFloat(R.dimen.kg_combine_edit_template_scale)
            templateEditScale!!
        }
    }

    /**
     * 设备的真实分辨率
     *
     * @param context 上下文对象
     * @return 返回设备的真实分辨率
     **/
    fun provideRealSize(context: Context): Point {
        // The Point returned by requireDisplayRealSize is stored and handed out as is. A caller
        // that changes its x or y therefore changes the cached size used by the pager margin
        // calculations.
        return realSizeOutValue ?: run {
            realSizeOutValue = CrossListViewUtil.requireDisplayRealSize(context)
            realSizeOutValue!!
        }
    }

    /**
     * 壁纸整体外圈圆角
     *
     * @param context 上下文对象
     * @return 返回壁纸整体外圈圆角
     **/
    fun provideTemplateOutlineRadius(context: Context): Float {
        // Reads the same dimen as previewRadius but caches it in its own field; getDimen keeps
        // fractional pixels.
        return templateOutlineRadius ?: run {
            templateOutlineRadius = getDimen(context, R.dimen.kg_main_item_preview_radius)
            templateOutlineRadius!!
        }
    }

    /**
     * 预览视图圆角
     *
     * @param context 上下文对象
     * @return 返回预览视图圆角
     **/
    fun providePreviewRadius(context: Context): Float {
        return previewRadius ?: run {
            previewRadius = getDimen(context, R.dimen.kg_main_item_preview_radius)
            previewRadius!!
        }
    }

    /**
     * 自定义按钮圆角
     *
     * @param context 上下文对象
     * @return 返回自定义按钮圆角
     **/
    fun provideCustomButtonRadius(context: Context): Float {
        return customButtonRadius ?: run {
            customButtonRadius = getDimen(context, R.dimen.kg_main_item_custom_button_radius)
            customButtonRadius!!
        }
    }

    /**
     * 删除按钮圆角
     *
     * @param context 上下文对象
     * @return 返回删除按钮圆角
     **/
    fun provideDeleteButtonRadius(context: Context): Float {
        return deleteButtonRadius ?: run {
            deleteButtonRadius = getDimen(context, R.dimen.kg_main_item_delete_button_radius)
            deleteButtonRadius!!
        }
    }

    /**
     * 自定义按钮第一处颜色混合色
     *
     * @param context 上下文对象
     * @return 返回自定义按钮第一处颜色混合色
     **/
    fun provideCustomButtonBlendColor1(context: Context): Int {
        return customBlendColor1 ?: run {
            // ContextCompat.getColor resolves the color through the Context, including its theme
            // on newer platform levels.
            customBlendColor1 = getColor(context, R.color.kg_function_button_blend_color1)
            customBlendColor1!!
        }
    }

    /**
     * 自定义按钮第二处颜色混合色
     *
     * @param context 上下文对象
     * @return 返回自定义按钮第二处颜色混合色
     **/
    fun provideCustomButtonBlendColor2(context: Context): Int {
        return customBlendColor2 ?: run {
            customBlendColor2 = getColor(context, R.color.kg_function_button_blend_color2)
            customBlendColor2!!
        }
    }

    /**
     * 自定义按钮背景颜色
     *
     * @param context 上下文对象
     * @return 返回自定义按钮背景颜色
     **/
    fun provideCustomButtonBackgroundColor(context: Context): Int {
        return customBackgroundColor ?: run {
            customBackgroundColor = getColor(
                context,
                R.color.kg_main_item_template_custom_button_background_color
            )
            customBackgroundColor!!
        }
    }

    /**
     * 删除按钮背景第一处颜色混合色
     *
     * @param context 上下文对象
     * @return 返回删除按钮背景第一处颜色混合色
     **/
    fun provideDeleteButtonBlendColor1(context: Context): Int {
        return deleteButtonBlendColor1 ?: run {
            deleteButtonBlendColor1 = getColor(
                context,
                R.color.kg_main_item_delete_button_blend_color1
            )
            deleteButtonBlendColor1!!
        }
    }

    /**
     * 删除按钮背景第二处颜色混合色
     *
     * @param context 上下文对象
     * @return 返回删除按钮背景第二处颜色混合色
     **/
    fun provideDeleteButtonBlendColor2(context: Context): Int {
        return deleteButtonBlendColor2 ?: run {
            deleteButtonBlendColor2 = getColor(
                context,
                R.color.kg_main_item_delete_button_blend_color2
            )
            deleteButtonBlendColor2!!
        }
    }

    /**
     * 高斯模糊半径大小
     *
     * @param context 上下文对象
     * @return 返回高斯模糊半径大小
     **/
    fun provideBlurRadius(context: Context): Float {
        return blurRadius ?: run {
            // A plain float resource rather than a dimension, so the radius is not scaled by
            // screen density.
            blurRadius = context.resources.getFloat(R.dimen.kg_blur_radius_60)
            blurRadius!!
        }
    }

    /**
     * 删除图层背景色
     *
     * @param context 上下文对象
     * @return 删除图层背景色
     **/
    fun provideDeleteLayerBackgroundColor(context: Context): Int {
        return deleteLayerBackgroundColor ?: run {
            // Unlike the other colors, this one calls Context.getColor directly.
            deleteLayerBackgroundColor = context.getColor(
                R.color.kg_main_item_delete_layer_background_color
            )
            deleteLayerBackgroundColor!!
        }
    }

    /**
     * 选中状态的背景
     *
     * @param context 上下文对象
     * @return 选中状态的背景
     **/
    fun provideSelectedFrameBackground(context: Context): Drawable {
        return selectedFrameBackground ?: run {
            // A single Drawable instance is cached and returned to every caller, so its state and
            // bounds are shared by all views using it. If the lookup returns null, the !! throws.
            selectedFrameBackground = context.getDrawable(
                R.drawable.kg_background_main_item_selected
            )
            selectedFrameBackground!!
        }
    }

    /**
     * 模板内预览视图Width
     *
     * @param context 上下文对象
     * @return 返回预览视图宽度
     **/
    fun provideTemplatePreviewWidth(context: Context): Float {
        return templatePreviewWidth ?: run {
            // Example: a width of 900f with a padding of 20f gives 860f.
            templatePreviewWidth = provideTemplateContainerWidth(context) -
                    2 * provideTemplateContainerPadding(context)
            templatePreviewWidth!!
        }
    }

    /**
     * 模板内预览视图Height
     *
     * @param context 上下文对象
     * @return 返回预览视图高度
     **/
    fun provideTemplatePreviewHeight(context: Context): Float {
        return templatePreviewHeight ?: run {
            val previewWidth = provideTemplatePreviewWidth(context)
            // Takes a fresh display size rather than the cached realSizeOutValue, then reorders
            // its axes in place.
            val realSize = CrossListViewUtil.requireDisplayRealSize(context)
            val maxSize = max(realSize.x, realSize.y)
            val minSize = min(realSize.x, realSize.y)

            // Large displays in landscape put the long side on x. Every other case puts the short
            // side on x, so a reading of 2400x1080 on a phone becomes x=1080, y=2400.
            if (DeviceUtil.isLargeDisplay(context) &&
                context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            ) {
                realSize.x = maxSize
                realSize.y = minSize
            } else {
                realSize.x = minSize
                realSize.y = maxSize
            }

            // The reordered size is passed together with the preview width, so the orientation
            // choice above decides which side ratio the height is computed from.
            templatePreviewHeight = CrossListViewUtil.calculateTemplateViewHeightByRealRatio(
                previewWidth,
                realSize
            )

            templatePreviewHeight!!
        }
    }

    /**
     * 楼层维度ViewPager的上边距
     *
     * @param context 上下文对象
     * @return 返回ViewPager的上边距
     **/
    fun provideInternalPagerTopMargin(context: Context): Float {
        return internalPagerTopMargin ?: run {
            // Pixel-size rounding, then a Float so it can be subtracted from the other Float
            // sizes.
            internalPagerTopMargin =
                getDimensionPixelSize(context, R.dimen.kg_main_internal_pager_margin_top)
                    ?.toFloat()
            internalPagerTopMargin!!
        }
    }

    /**
     * 楼层维度ViewPager的下边距
     *
     * @param context 上下文对象
     * @return 返回ViewPager的下边距
     **/
    fun provideInternalPagerBottomMargin(context: Context): Float {
        // Uses the base container height (no params), so the home extra height is not subtracted.
        // Example: a display height of 2400, a top margin of 200f and a container height of 1500f
        // give 700f.
        return internalPagerBottomMargin ?: run {
            // 屏幕尺寸-顶间距-内部容器高度 = 下间距
            internalPagerBottomMargin = provideRealSize(context).y
                .toFloat() - provideInternalPagerTopMargin(context) -
                    provideTemplateContainerHeight(context)
            internalPagerBottomMargin!!
        }
    }

    /**
     * 底部ViewPager的标题栏距离底部的间距
     *
     * @param context 上下文对象
     * @return 底部ViewPager的标题栏距离底部的间距
     **/
    fun provideBottomPagerOffscreenOffset(context: Context): Float {
        return bottomPagerOffscreenOffset ?: run {
            // getDimen keeps fractional pixels here, unlike the pixel-size reads used for the
            // container.
            bottomPagerOffscreenOffset = getDimen(context, R.dimen.kg_main_vertical_pager_offscreen_offset)
            bottomPagerOffscreenOffset!!
        }
    }

    /**
     * 楼层维度的最大上滑距离
     *
     * @param context 上下文对象
     * @return 楼层维度的最大上滑距离
     **/
    fun provideMaxScrollUpOffset(context: Context): Float {
        return maxScrollUpOffset ?: run {
            maxScrollUpOffset = getDimen(context, R.dimen.kg_main_max_scroll_up_offset)
            maxScrollUpOffset!!
        }
    }

    /**
     * 楼层维度的最大下滑距离
     *
     * @param context 上下文对象
     * @return 楼层维度的最大下滑距离
     **/
    fun provideMaxScrollDownOffset(context: Context): Float {
        return maxScrollDownOffset ?: run {
            maxScrollDownOffset = getDimen(context, R.dimen.kg_main_max_scroll_down_offset)
            maxScrollDownOffset!!
        }
    }

    /**
     * ViewPager的左右间距
     *
     * @param context 上下文对象
     * @return ViewPager的左右间距
     **/
    fun provideHorizontalPagerOffscreenOffset(context: Context): Float {
        // Example: a display width of 1080, a container width of 900f and a margin of 30f give
        // (1080 - 900) / 2 - 30 = 60f. The cached display x is used as is, whichever axis was
        // reported when it was first read.
        return horizontalPagerOffscreenOffset ?: run {
            // horizontalPagerOffscreenOffset + horizontalPagerMargin = （屏幕总宽 - 容器宽度）/ 2
            horizontalPagerOffscreenOffset = (provideRealSize(context).x
                .toFloat() - provideTemplateContainerWidth(context)) / 2 -
                    provideHorizontalPagerMargin(context)
            horizontalPagerOffscreenOffset!!
        }
    }

    /**
     * 最左边的Item的初始偏移量
     *
     * @param context 上下文对象
     * @return 最左边的Item的初始偏移量
     **/
    fun provideLeftPageInitialTranslateX(context: Context): Float {
        // Example: width 900f, padding 20f, margin 30f and scale 0.9f give (900 - 810) / 2 + 18 -
        // 30 = 33f.
        return leftPageInitialTranslateX ?: run {
            val containerWidth = provideTemplateContainerWidth(context)
            val padding = provideTemplateContainerPadding(context)
            val horizontalPagerMargin = provideHorizontalPagerMargin(context)
            val minScale = provideMinScaleForNeighboringItem(context)
            val scaledContainerWidth = containerWidth * minScale
            // 计算逻辑为：初始偏移值 = （缩放前的宽度 - 缩放后的宽度）/ 2 + padding的缩放值 - 左右间距
            leftPageInitialTranslateX = (containerWidth - scaledContainerWidth) / 2 +
                    padding * minScale - horizontalPagerMargin
            leftPageInitialTranslateX!!
        }
    }

    /**
     * 最右边的Item的初始偏移量
     *
     * @param context 上下文对象
     * @return 最右边的Item的初始偏移量
     **/
    fun provideRightPageInitialTranslateX(context: Context): Float {
        // For the same inputs this is always the negation of the left offset; the same example
        // gives -45 + 30 - 18 = -33f.
        return rightPageInitialTranslateX ?: run {
            val containerWidth = provideTemplateContainerWidth(context)
            val padding = provideTemplateContainerPadding(context)
            val horizontalPagerMargin = provideHorizontalPagerMargin(context)
            val minScale = provideMinScaleForNeighboringItem(context)
            val scaledContainerWidth = containerWidth * minScale
            // 计算逻辑为：初始偏移值 = 左右间距 - （缩放前的宽度 - 缩放后的宽度）/ 2 - padding的缩放值
            rightPageInitialTranslateX = -(containerWidth - scaledContainerWidth) / 2 +
                    horizontalPagerMargin - padding * minScale
            rightPageInitialTranslateX!!
        }
    }

    /**
     * 楼层维度 左右Item间距
     *
     * @param context 上下文对象
     * @return 楼层维度左右Item间距
     **/
    fun provideHorizontalPagerMargin(context: Context): Float {
        return horizontalPagerMargin ?: run {
            // Cached here and also read through provideHorizontalPagerOffscreenOffset and both
            // page offsets, which share this one value.
            horizontalPagerMargin = getDimen(context, R.dimen.kg_main_item_floor_pager_margin_horizontal)
            horizontalPagerMargin!!
        }
    }

    /**
     * 临近Item的缩放最小值
     *
     * @param context 上下文对象
     * @return 临近Item的缩放最小值
     **/
    fun provideMinScaleForNeighboringItem(context: Context): Float {
        // Same lazy check as the other providers, written as an if; the log below runs on every
        // call, whether cached or not.
        if (neighboringItemMinScale == null) {
            neighboringItemMinScale = getFloat(context, R.dimen.kg_main_neighboring_item_min_scale)
        }
        Log.i(
            "Keyguard-Editor-ResourcesProvider",
            "provideMinScaleForNeighboringItem -> minScale = $neighboringItemMinScale"
        )
        return neighboringItemMinScale!!
    }

    /**
     * 清理已缓存的尺寸资源
     * */
    fun clearDimenResources() {
        // Resets only entries that depend on size or layout. Colors, deleteLayerBackgroundColor,
        // homeExtraHeight, homeScale and crossTitleTopMargin keep their values. Derived entries
        // are cleared along with their inputs, so none is rebuilt from a stale base.
        templateContainerWidth = null
        templateContainerPadding = null
        templateContainerHeight = null
        templatePreviewWidth = null
        templatePreviewHeight = null
        realSizeOutValue = null

        previewRadius = null
        templateOutlineRadius = null
        customButtonRadius = null
        deleteButtonRadius = null
        blurRadius = null

        internalPagerTopMargin = null
        internalPagerBottomMargin = null

        bottomPagerOffscreenOffset = null
        maxScrollUpOffset = null
        maxScrollDownOffset = null

        horizontalPagerOffscreenOffset = null
        horizontalPagerMargin = null
        leftPageInitialTranslateX = null
        rightPageInitialTranslateX = null

        // The next call loads a new Drawable instance; views already holding the old one keep it.
        selectedFrameBackground = null

        neighboringItemMinScale = null

        templateEditScale = null

        // After this, the provideTemplateTitleTopMargin property reads null until the method form
        // is called again with a height.
        templateTitleTopMargin = null
    }

    /**
     * 根据[id]查找资源值
     *
     * @param id 这里是要查找的资源id
     **/
    private fun getDimen(context: Context?, id: Int): Float? = context?.resources?.getDimension(id)
    /**
     * getDimensionPixelSize rounds to whole pixels and gives at least 1 pixel for a non-zero size,
     * unlike getDimen, which keeps the fraction.
     */
    private fun getDimensionPixelSize(context: Context?, id: Int): Int? = context?.resources
        ?.getDimensionPixelSize(id)
    /**
     * Takes a non-null Context, so unlike the other helpers it never returns null.
     */
    private fun getColor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)
    /**
     * A null Context yields null, which the caller's !! would turn into an exception; the callers
     * here always pass a Context.
     */
    private fun getFloat(context: Context?, id: Int): Float? = context?.resources?.getFloat(id)
}

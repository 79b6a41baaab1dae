/*
 * Shows a clock from a separate clock library inside a ConstraintLayout, either in the always-on
 * display process or in another process through a configuration context. The clock view is fitted
 * to several layout sizes chosen by an integer `size`, and the date, lunar date, battery and icons
 * around it are adjusted to match. `bindView` must run first: it inflates the clock into
 * `clockFrameLayout`, reads the template id and style from the clock's bean, applies an initial
 * scale and installs listeners. After that, `setSize`/`updateClockViewLayout`, `setViewGravity`
 * and `scaleForSmallView` position, scale and align the clock for the current template, whether it
 * shows as a dual clock, the device type and notification mode. `updateClockColor` recolors the
 * clock and the area below it, and it also runs when an EventBus battery event arrives while the
 * view is attached.
 */
package com.miui.aod.linkagestyle

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat

import com.miui.aod.AODApplication
import com.miui.aod.AODApplicationDelegate
import com.miui.aod.AODView
import com.miui.aod.R
import com.miui.aod.Utils
import com.miui.aod.common.StyleInfo
import com.miui.aod.components.view.AODBatteryMeterView
import com.miui.aod.components.view.AodContainerView
import com.miui.aod.doze.SettingsHolder
import com.miui.aod.util.DeviceInfo
import com.miui.aod.util.ReflectUtil
import com.miui.aod.util.SVGUtils
import com.miui.aod.util.ScreenResolutionUtils
import com.miui.aod.util.WindowUtils
import com.miui.aod.utils.MiuiSettingsUtils
import com.miui.aod.utils.UserHandleUtils
import com.miui.clock.MiuiClockController
import com.miui.clock.MiuiClockView
import com.miui.clock.eastern.c.EasternArtCBase
import com.miui.clock.module.BaseFontStyle
import com.miui.clock.module.ClockBean
import com.miui.clock.module.ClockStyleInfo
import com.miui.clock.module.ClockViewType
import com.miui.clock.oversize.b.OversizeBBaseClock
import com.miui.clock.rhombus.MiuiRhombusBase
import com.miui.clock.utils.ClassicClockTimeUtils
import com.miui.clock.utils.DeviceConfig
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ViewUtil

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

import miuix.appcompat.app.AppCompatActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Hosts one inflated MiuiClockView together with its date, lunar date, battery and icon views.
 * Most members read the lateinit `mMiuiClockView`, so they throw
 * `UninitializedPropertyAccessException` until `bindView` has run. Several paths also dereference
 * `mStyleInfo` with `!!`, so `setStyleInfo` is expected to be called before `bindView`.
 */
class LinkageStyleClockView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Set only by `initContext` from the inflated layout, through a cast that must succeed.
     */
    private lateinit var mMiuiClockView: MiuiClockView
    /**
     * Scale applied through `scaleForClockView` during init and used by the rhombus top-margin
     * math as `(1 - mScaleRatio)`. It stays at 1.0 for dual clocks because
     * `updateClockViewScaleRatio` only reassigns it when the clock is not dual.
     */
    private var mScaleRatio: Float = 1.0f

    /**
     * Cached ALL_VIEW child of the clock, fetched again before each use because the clock may
     * rebuild its children.
     */
    private var mAllView: View? = null

    /**
     * Fixed to the constructor context; layout inflation uses a derived configuration context
     * instead, built in `initContext`.
     */
    private var mContext: Context = context

    private var mClockDate: TextView? = null
    private var mDateLunar: TextView? = null

    private var mClockInfoContainer: View? = null

    private var mBattery: View? = null
    private var mSmartFrameBatterView: View? = null

    private var mIcon: View? = null
    private var mFocusIcon: View? = null
    /**
     * Stays "classic" until `initClockView` copies the bean's template id. Almost every layout,
     * gravity and color branch switches on this string.
     */
    private var mCurrentClockTemplateId: String = "classic"

    /**
     * Layout size passed to `bindView`, read later by the time listener, `onConfigurationChanged`,
     * `scaleForSmallView` and `updateBattery`.
     */
    private var mSize: Int = 0
    /**
     * `Int.MAX_VALUE` means no gravity has been chosen yet. It keeps that value until
     * `setViewGravity` takes a branch that assigns one.
     */
    private var mClockGravity: Int = Int.MAX_VALUE

    private var mStyleInfo: StyleInfo? = null

    /**
     * True from `bindView` until the next `onClockBeanChange` clears it. The first bean change
     * after a bind therefore does not set `mClockIsChange`.
     */
    private var isBindView: Boolean = false

    private var mClockViewStyle: Int = 0

    /**
     * Remembers that the on-hour layout was applied, so the layout is redone once more when the
     * clock leaves the on-hour state.
     */
    private var mNeedOnHourUpdateLayoutFlag: Boolean = false
    private val mEasternClockC_Style_A: Int = 1
    /**
     * Compared against `clockBean.style` to detect style B of the "eastern_c" template.
     */
    private val mEasternClockC_Style_B: Int = 2

    /**
     * Resolved on the first access, which is the inflation in `initContext`, so the
     * `clock_container_layout` child must already exist in this view's hierarchy by then.
     */
    private val clockFrameLayout: FrameLayout by lazy {
        findViewById(R.id.clock_container_layout)
    }

    /**
     * Registered only for size 2 on fold devices by `initClockView`. It runs on each clock time
     * update.
     */
    private val timeUpdateListener: MiuiClockController.TimeUpdateListener =
        MiuiClockController.TimeUpdateListener {
            // The relayout below applies only to "eastern_c" style B, single clock, large screen,
            // and only when ALL_VIEW is an EasternArtCBase.
            if (mCurrentClockTemplateId == "eastern_c" && Utils.inLargeScreen(context)) {
                val clockBean: ClockBean? = mMiuiClockView.clockBean
                if (clockBean?.style == mEasternClockC_Style_B && !isDualClock) {
                    val miuiClockView = mMiuiClockView
                    val type = ClockViewType.ALL_VIEW
                    if (miuiClockView.getIClockView(type) is EasternArtCBase) {
                        // While `isOnHour` is true the layout is redone on every time update. Once
                        // it turns false, the flag causes exactly one more relayout and is then
                        // cleared.
                        if ((mMiuiClockView.getIClockView(type) as EasternArtCBase).isOnHour) {
                            mNeedOnHourUpdateLayoutFlag = true
                            updateClockViewLayout(mSize)
                        } else if (mNeedOnHourUpdateLayoutFlag) {
                            mNeedOnHourUpdateLayoutFlag = false
                            updateClockViewLayout(mSize)
                        }
                    }
                }
            }
        }

    /**
     * Set by `onClockBeanChange` when a bean change arrives outside the bind window described at
     * `isBindView`.
     */
    var mClockIsChange: Boolean = false

    private val miuiClockInfoListener: MiuiClockController.MiuiClockInfoListener =
        object : MiuiClockController.MiuiClockInfoListener {
            // Reacts only when the template id or style differs from the values captured at init.
            // A null bean or an identical bean only gets logged.
            override fun onMiuiClockInfoChange(clockBean: ClockBean?, isAodDark: Boolean) {
                Log.d(TAG, "onMiuiClockInfoChange: ${clockBean?.templateId}")
                if (clockBean != null &&
                    (mCurrentClockTemplateId != clockBean.templateId || mClockViewStyle != clockBean.style)
                ) {
                    // Climbs four parent levels to find the hosting AODView. If that ancestor is
                    // not an AODView, the safe cast yields null and every call below is skipped.
                    val aodView: AODView? = parent?.parent?.parent?.parent as? AODView
                    // Order matters: the doze machine tears down first, the clock type is updated,
                    // and then the machine rebinds. Afterwards the icons are refreshed with a
                    // `true` argument.
                    aodView?.host?.service?.dozeMachine?.preDestroyForChange()
                    aodView?.host?.updateClockTypeForChange()
                    aodView?.host?.service?.dozeMachine?.rebindForChange()
                    aodView?.handleUpdateIcons(true)
                }
            }

            override fun onDualClockChange(isDualClock: Boolean) {
                // A change between single and dual clock alters which branch of
                // `updateClockViewLayout` applies, so the last `mSize` is reapplied.
                updateClockViewLayout(mSize)
            }

            override fun onClockBeanChange(clockBean: ClockBean?, isAodDark: Boolean) {
                // Battery visibility is refreshed on every bean change; the bind flag is consumed
                // only afterwards.
                updateBattery()
                if (!isBindView) {
                    mClockIsChange = true
                } else {
                    isBindView = false
                }
            }
        }

    /**
     * Builds the context used to inflate the clock layout, then inflates it into
     * `clockFrameLayout` and stores the MiuiClockView found inside. The base configuration comes
     * from the AOD density context inside the AOD process, and from the sysui context elsewhere.
     */
    private fun initContext(size: Int) {
        val configuration = (if (Utils.isAodProcess()) {
            AODApplication.aodSettingDensityContext
        } else {
            AODApplication.sysuiContext
        }).resources.configuration
        var context: Context

        // A special configuration is used only for non-notification styles at size 2 on a fold
        // device that is in large-screen mode inside the AOD process. In that case the clock is
        // inflated with the metrics of the SMALL screen reported by `DeviceUtil`.
        if (mStyleInfo != null &&
            !mStyleInfo!!.isForAodNotification() &&
            size == 2 && Utils.isFoldDevice() &&
            Utils.inLargeScreen(mContext) && Utils.isAodProcess()
        ) {
            var context3 = mContext
            var configuration2 = Configuration(context3.resources.configuration)
            var screenSizeFromDisplays =
                DeviceUtil.getScreenSizeFromDisplays(getContext(), DeviceUtil.ScreenType.SMALL)
            var regionDensity = screenSizeFromDisplays.density
            var displayDensityDpi = screenSizeFromDisplays.densityDpi
            var sw = screenSizeFromDisplays.sw
            // Pixel sizes are converted to dp by dividing by the small screen's density. For
            // example, a width of 1080 px at density 2.75 gives `screenWidthDp` 392 after
            // truncation.
            configuration2.screenWidthDp = (screenSizeFromDisplays.width / regionDensity).toInt()
            configuration2.screenHeightDp = (screenSizeFromDisplays.height / regionDensity).toInt()
            configuration2.smallestScreenWidthDp = sw
            configuration2.densityDpi = displayDensityDpi
            context = context3.createConfigurationContext(configuration2)
        } else {
            context = mContext.createConfigurationContext(configuration)
        }

        // Outside the AOD process, the configuration context's `mClassLoader` field is replaced by
        // reflection with this view's class loader. A failure is only logged, and inflation still
        // goes ahead.
        if (!Utils.isAodProcess()) {
            try {
                ReflectUtil.setObjectField(
                    context,
                    "mClassLoader",
                    mContext.classLoader
                )
            } catch (e: Exception) {
                Log.d(TAG, "error:", e)
            }
        }
        // `attachToRoot` is true, so the inflated views become children of `clockFrameLayout` at
        // once and can be found right after.
        LayoutInflater.from(context)
            .inflate(R.layout.miui_aod_circuit_clock_view, this.clockFrameLayout, true)

        val miuiClockView = clockFrameLayout.findViewById<View>(R.id.miui_clock_view)

        // The unchecked cast requires the inflated layout to contain a MiuiClockView with id
        // `miui_clock_view`; otherwise it throws.
        mMiuiClockView = miuiClockView as MiuiClockView
    }

    /**
     * Inflates the clock, initialises it, captures its template and style, and applies the initial
     * scale and listeners. It runs from `bindView`.
     */
    private fun initClockView(size: Int) {
        initContext(size)
        // Sizes 4, 5 and 6 pass 9 to `MiuiClockView.init`; every other size passes 1.
        if (size == 4 || size == 5 || size == 6) {
            mMiuiClockView.init(9, false)
        } else {
            mMiuiClockView.init(1, false)
        }
        // These two snapshots are what `onMiuiClockInfoChange` compares incoming beans against to
        // detect a real template or style switch.
        mCurrentClockTemplateId = mMiuiClockView.clockBean.templateId
        mClockViewStyle = mMiuiClockView.clockBean.style
        // Custom SVG digits are applied only to single rhombus clocks.
        if (mCurrentClockTemplateId == "rhombus" && !mMiuiClockView.isDualClock) {
            updateSvgResource()
        }
        updateClockViewScaleRatio(size)
        mMiuiClockView.setMiuiClockInfoListener(miuiClockInfoListener)
        // The on-hour listener is only needed in the fold size-2 case that the "eastern_c"
        // relayout handles.
        if (size == 2 && Utils.isFoldDevice()) {
            mMiuiClockView.setTimeUpdateListener(timeUpdateListener)
        }
    }

    /**
     * Swaps rhombus digit glyphs for SVG resources chosen by style, then redraws. It returns at
     * once unless `DeviceUtil.isCpuAndGpuHighLevel` is true.
     */
    private fun updateSvgResource() {
        if (!DeviceUtil.isCpuAndGpuHighLevel) {
            return
        }

        mAllView = mMiuiClockView.getIClockView(ClockViewType.ALL_VIEW)

        // Hard cast: this is reached only for the "rhombus" template, whose ALL_VIEW must be a
        // MiuiRhombusBase.
        val rhombusStyle: BaseFontStyle =
            (mAllView as MiuiRhombusBase).style

        val style = mMiuiClockView.clockBean?.style

        // Styles 1, 2, 3, 4 and 7 get their own resource, and style 2 also gets a colon resource.
        // Other styles keep the clock's built-in glyphs.
        when (style) {
            1 -> {
                rhombusStyle.setUserDefinedResource(SVGUtils.SVG_A_RESOURCE)
            }

            2 -> {
                rhombusStyle.setUserDefinedResource(SVGUtils.SVG_B_RESOURCE)
                rhombusStyle.setUserDefinedColonResource(R.raw.rhombus_svg_colon_a)
            }

            3 -> {
                rhombusStyle.setUserDefinedResource(SVGUtils.SVG_C_RESOURCE)
            }

            4 -> {
                rhombusStyle.setUserDefinedResource(SVGUtils.SVG_D_RESOURCE)
            }

            7 -> {
                rhombusStyle.setUserDefinedResource(SVGUtils.SVG_G_RESOURCE)
            }

            else -> {}
        }

        // Redraws with the new resources right away instead of waiting for the next tick.
        mMiuiClockView.updateTime()
    }

    private val isDualClock: Boolean
        get() = mMiuiClockView.isDualClock

    fun updateTime() {
        mMiuiClockView.updateTime()
    }

    /**
     * True for "classic", "classic_plus", "eastern_a", "eastern_b" and "classic_max"; false for
     * every other template id.
     */
    fun notSupportLunarTime(): Boolean {
        return "classic" == mCurrentClockTemplateId || "classic_plus" == mCurrentClockTemplateId
                || "eastern_a" == mCurrentClockTemplateId
                || "eastern_b" == mCurrentClockTemplateId || "classic_max" == mCurrentClockTemplateId
    }

    /**
     * A single rhombus clock shown at a size other than 2 or 6 is scaled to 0.6, and other single
     * clocks to 1.0. Scaling is skipped only for size 2 at ratio 1.0; for example, size 1 at 1.0
     * still calls `scaleForClockView(1.0)`, which resets any earlier scale.
     */
    private fun updateClockViewScaleRatio(size: Int) {
        if (!isDualClock) {
            mScaleRatio = if ("rhombus" == mCurrentClockTemplateId && size != 2 && size != 6) 0.6f
            else 1.0f
        }
        if (size != 2 || mScaleRatio != 1.0f) {
            scaleForClockView(mScaleRatio)
        }
    }

    /**
     * Sets the date text size in pixels and then relayouts for the size. At sizes 2 and 6 the base
     * dimension is scaled by small-view width / 1080; for example, a width of 540 halves it.
     */
    fun setSize(size: Int) {
        resources.getDimensionPixelSize(R.dimen.aod_date_text_small)
        var textSize = resources.getDimensionPixelSize(R.dimen.aod_date_text_size).toFloat()
        if (size == 2 || size == 6) {
            textSize *= Utils.getSmallViewWidth(context) / 1080.0f
        }

        mClockDate?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        mDateLunar?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

        updateClockViewLayout(size)
    }

    /**
     * Adjusts clock layout params for one layout size. Sizes 1 and 3 only shift the info container
     * for single rhombus clocks (size 3 also handles dual clocks), sizes 2 and 6 resize the clock
     * and then scale it, and other sizes do nothing.
     */
    fun updateClockViewLayout(size: Int) {
        when (size) {
            1 ->
                if (!isDualClock) {
                    val clockInfoContainer = mClockInfoContainer
                    if ("rhombus" == mCurrentClockTemplateId && clockInfoContainer != null) {
                        // Posted so the work runs after the pending layout pass, when
                        // `clockHeight` and the rhombus style are available.
                        clockInfoContainer.post(Runnable {
                            mAllView = mMiuiClockView.getIClockView(ClockViewType.ALL_VIEW)
                            if (mAllView != null) {
                                val style: BaseFontStyle? = (mAllView as MiuiRhombusBase).style
                                // Extra top space removed by scaling, split evenly above and
                                // below. For example, `clockHeight` 1000 with ratio 0.6 gives 200.
                                val marginTopAdjustRatio: Float = mMiuiClockView.clockHeight * (1 - mScaleRatio) / 2

                                val densityDpi: Int = mMiuiClockView.resources?.configuration?.densityDpi ?: 0
                                // Converts the style's dp value to pixels using the clock's own
                                // density. For example, 440 dpi gives 2.75, so an
                                // `aodDateMarginTop` of 20 becomes 55 px.
                                val density: Float = densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat()
                                val dateMarginTop: Float = (if (style == null) {
                                    0
                                } else {
                                    style.aodDateMarginTop
                                }) * density
                                val layoutParam = clockInfoContainer.layoutParams as ConstraintLayout.LayoutParams
                                // A negative margin pulls the info container up over the shrunk
                                // clock. With the numbers above, topMargin becomes -(55 + 200) =
                                // -255.
                                layoutParam.topMargin = -(dateMarginTop.toInt() + marginTopAdjustRatio.toInt())
                                clockInfoContainer.setLayoutParams(layoutParam)
                            }
                        })
                    }
                }

            2, 6 -> {
                if (!isDualClock) {
                    val miuiClockViewLayoutParams = mMiuiClockView.layoutParams
                    var clockTemplateHeight = 0
                    // The clock is laid out at full-screen template size, and `scaleForSmallView`
                    // later shrinks it. On fold devices the fixed values 1080 × 2400 replace the
                    // window width.
                    var clockTemplateWidth = WindowUtils.getWidthPixel(mContext)
                    if (Utils.isFoldDevice()) {
                        clockTemplateHeight = 2400
                        clockTemplateWidth = 1080
                    } else if ("eastern_c" == mCurrentClockTemplateId ||
                        "eastern_b" == mCurrentClockTemplateId ||
                        "eastern_a" == mCurrentClockTemplateId ||
                        "depth_pets" == mCurrentClockTemplateId ||
                        "classic_max" == mCurrentClockTemplateId
                    ) {
                        // Tall templates use a 180:108 height-to-width ratio, so a width of 1080
                        // gives a height of 1800. "oversize_a" uses 160:108, which gives 1600.
                        clockTemplateHeight = (clockTemplateWidth * 180 / 108f).toInt()
                    } else if ("oversize_a" == mCurrentClockTemplateId) {
                        clockTemplateHeight = (clockTemplateWidth * 160 / 108f).toInt()
                    } else if ("rhombus" == mCurrentClockTemplateId) {
                        clockTemplateHeight = WindowUtils.getWindowSize(mContext).y
                    } else {
                        clockTemplateHeight = clockTemplateWidth
                    }

                    // In notification mode the template size is replaced by the window size,
                    // whatever the template.
                    if (mStyleInfo != null && mStyleInfo!!.isForAodNotification()) {
                        clockTemplateWidth = WindowUtils.getWidthPixel(context)
                        clockTemplateHeight = WindowUtils.getWindowSize(context).y
                    }

                    if (miuiClockViewLayoutParams != null) {
                        miuiClockViewLayoutParams.width = clockTemplateWidth
                    }
                    if (miuiClockViewLayoutParams != null) {
                        miuiClockViewLayoutParams.height = clockTemplateHeight
                    }
                    mMiuiClockView.setLayoutParams(miuiClockViewLayoutParams)
                }
                // Runs for dual clocks too, which take the fixed 0.4 ratio path in
                // `scaleForSmallView`.
                scaleForSmallView()
            }

            3 -> {
                // The size-3 rhombus branch repeats the size-1 margin calculation shown above.
                if (!isDualClock) {
                    if ("rhombus" == mCurrentClockTemplateId) {
                        val clockInfoContainer = mClockInfoContainer
                        if (clockInfoContainer != null) {
                            clockInfoContainer.post {
                                mAllView = mMiuiClockView.getIClockView(ClockViewType.ALL_VIEW)
                                if (mAllView != null) {
                                    val style: BaseFontStyle? =
                                        (mAllView as MiuiRhombusBase).style
                                    val marginTopAdjustRatio =
                                        mMiuiClockView.clockHeight * (1 - mScaleRatio) / 2
                                    val densityDpi: Int =
                                        mMiuiClockView.resources?.configuration?.densityDpi ?: 0
                                    val density =
                                        densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat()
                                    val dateMarginTop =
                                        (style?.aodDateMarginTop ?: 0) * density
                                    val layoutParam =
                                        clockInfoContainer.layoutParams as ConstraintLayout.LayoutParams
                                    layoutParam.topMargin =
                                        -(dateMarginTop.toInt() + marginTopAdjustRatio.toInt())
                                    clockInfoContainer.layoutParams = layoutParam
                                }
                            }
                        }
                    }
                } else if (size == 3) {
                    // In the dual-clock case the frame's existing params object is mutated in
                    // place; with a dual clock, `getViewMargin` sets its topMargin to 0.
                    val layoutParams = clockFrameLayout.layoutParams
                    getViewMargin(layoutParams as MarginLayoutParams)
                }
            }

            else -> {}
        }
    }

    /**
     * Window or screen changes alter the sizes used by the scale and translation math, so sizes 2
     * and 6 are recomputed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (mSize == 6 || mSize == 2) {
            scaleForSmallView()
        }
    }

    /**
     * Shrinks and moves the full-size clock into the small view, using per-template divisors for
     * translation and multipliers for scale. In notification mode it instead fits the clock into
     * the notification layout width and centers it.
     */
    private fun scaleForSmallView() {
        if (isDualClock) {
            // Dual clocks skip all template math and use the clock's own `setScaleRatio` with a
            // fixed 0.4.
            scaleForSmallView(0.4f)
            return
        }

        val screenSize = WindowUtils.getWindowSize(mContext)
        var screenWidth = screenSize.x
        var screenHeight = screenSize.y

        // Fixed sizes replace the window size on fold devices. The flip check comes second, so its
        // values win if both checks are true.
        if (Utils.isFoldDevice()) {
            screenHeight = 2400
            screenWidth = 1080
        }

        if (Utils.isFlipDevice()) {
            screenWidth = 1224
            screenHeight = 2912
        }

        // Multi-window mode uses the default display's full height instead of the window height.
        if (mContext is AppCompatActivity && (context as AppCompatActivity).isInMultiWindowMode) {
            screenHeight = DeviceInfo.getDefaultDisplayMetrics().heightPixels
        }

        val smallViewWidth = Utils.getSmallViewWidth(mContext)
        // The small view is treated as 1.2 times taller than it is wide. For example, a width of
        // 400 gives a height of 480.
        val smallViewHeight =
            ceil((smallViewWidth * 1.2).toDouble()).toInt()
        // The smaller of the two ratios fits the clock inside the small view. For example,
        // min(400/1080, 480/2400) = min(0.370, 0.2) = 0.2.
        var scaleRatio = min((smallViewWidth / screenWidth.toFloat()).toDouble(), (smallViewHeight / screenHeight.toFloat()).toDouble())
            .toFloat()
        // This is the horizontal distance from the full screen to the small view. Outside RTL it
        // is negative, e.g. -(1080 - 400) = -680, and in RTL it is +680 unless the size is 6. Most
        // branches then divide it, because scaling around the view center already moves the edges
        // inward.
        var translationX = if (Utils.isLayoutRtl() && mSize != 6) {
            screenWidth - smallViewWidth.toFloat()
        } else {
            -(screenWidth - smallViewWidth).toFloat()
        }

        var translationY = 0F

        // Notification mode fits the clock to the notification layout width. For example, screen
        // width 1080 with padding 40 gives 1000/1080 ≈ 0.926; then translationX = 0.074 × 1080 / 2
        // ≈ 40, and on a 2400 px screen translationY ≈ 89. On a large-screen fold, the
        // `notification_margin` dimension is used as the width.
        if (mStyleInfo != null && mStyleInfo!!.isForAodNotification()) {
            screenWidth = WindowUtils.getWidthPixel(context)
            screenHeight = WindowUtils.getWindowSize(context).y
            var jumpLayoutWidth = screenWidth - 2 * context.resources
                .getDimensionPixelSize(R.dimen.miui_aod_notification_jump_layout_horizontal_padding)
            if (Utils.isFoldDevice() && Utils.inLargeScreen(context)) {
                jumpLayoutWidth = resources.getDimensionPixelSize(R.dimen.notification_margin)
            }
            scaleRatio = jumpLayoutWidth / screenWidth.toFloat()
            translationX = (1 - scaleRatio) * screenWidth.toFloat() / 2
            translationY = (1 - scaleRatio) * screenHeight / 2
        }

        // Default divisor for the "oversize_a" and "oversize_b" translationY; those branches
        // replace it per device type.
        var value = 2.3f
        when (mCurrentClockTemplateId) {
            "magazine_a" -> {
                // For the magazine templates a null `mStyleInfo` also skips positioning, while
                // several later templates test only `isForAodNotification`.
                if (mStyleInfo == null || mStyleInfo!!.isForAodNotification()) {
                } else {
                    val clockBean = mMiuiClockView.clockBean
                    if (clockBean != null && clockBean.style == 1) {
                        mMiuiClockView.translationX =
                            if (Utils.inLargeScreen(mContext)) translationX / 2.8f else translationX / 3.0f
                    } else if (mMiuiClockView.clockBean != null && mMiuiClockView.clockBean.style == 3) {
                        mMiuiClockView.translationX = translationX / 1.5f
                    } else {
                        mMiuiClockView.translationX = translationX / 2
                    }

                    // Moves the clock up by a fraction of the height gap. For example, (2400 -
                    // 480) / 17 ≈ 113 px up when not on a fold device.
                    mMiuiClockView.translationY =
                        -(screenHeight - smallViewHeight) / if (!Utils.isFoldDevice()) 17f else 5f
                    scaleForClockView(scaleRatio * 3)
                }
            }

            "magazine_b" -> {
                if (mStyleInfo == null || mStyleInfo!!.isForAodNotification()) {
                } else {
                    mMiuiClockView.translationX = translationX / 2

                    if (Utils.isFoldDevice()) {
                        // On fold devices this template aligns to the real container. If the
                        // grandparent is not an AodContainerView, the method returns before any
                        // scale is set.
                        val parentContainer = parent.parent as? AodContainerView
                        val clockContainer: View =
                            mMiuiClockView.getIClockView(ClockViewType.FULL_TIME).parent as View
                        if (parentContainer == null) {
                            return
                        }
                        // Uses the larger of the two ratios here, so the clock fills the small
                        // view in at least one direction.
                        scaleRatio = (smallViewWidth / screenWidth.toFloat()).coerceAtLeast(
                            smallViewHeight / screenHeight.toFloat()
                        )
                        val containerTopY = (parentContainer.height - screenHeight) / 2
                        // Starts from where a screen-tall clock would sit centered in the
                        // container, removes the scaled top margin of the time block, and adds
                        // half the scaled space left below it.
                        mMiuiClockView.translationY =
                            containerTopY - ((clockContainer.layoutParams as? MarginLayoutParams)?.topMargin
                                ?: 0) * scaleRatio + (screenHeight - clockContainer.height) * scaleRatio / 2
                        scaleForClockView(scaleRatio)
                        return
                    }

                    mMiuiClockView.translationY =
                        -(screenHeight - smallViewHeight) / if (!Utils.isFoldDevice()) 8F else 2.8f

                    scaleForClockView(scaleRatio * 1.8f)
                }
            }

            "magazine_c" -> {
                if (mStyleInfo == null || mStyleInfo!!.isForAodNotification()) {
                } else {
                    val parentContainer: AodContainerView? = parent.parent as? AodContainerView
                    val clockContainer: View? =
                        mMiuiClockView.getIClockView(ClockViewType.CLOCK_CONTAINER)
                    // When both the container and the clock's container child exist, positioning
                    // follows their measured sizes; otherwise it falls back to fixed divisors.
                    if (parentContainer != null && clockContainer != null
                    ) {
                        scaleRatio = smallViewWidth / screenWidth.toFloat()
                        val parentLocation = IntArray(2)
                        val clockLocation = IntArray(2)
                        parentContainer.getLocationOnScreen(parentLocation)
                        mMiuiClockView.getLocationOnScreen(clockLocation)
                        // translationX
                        translationX = translationX / 2
                        mMiuiClockView.translationX = translationX

                        // translationY

                        val containerTopY = (parentContainer.height - mMiuiClockView.height) / 2
                        // Offset of the clock-container child's top from the clock view's center,
                        // minus its top margin. For example, clock 2400, child 600 and margin 100
                        // give 1200 - 300 - 100 = 800.
                        val clockContainerMarginTopY = mMiuiClockView.height / 2 - clockContainer.height / 2 - ((clockContainer.layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
                        // Centered container offset plus the scaled child offset. With a 1000 px
                        // parent the offset is (1000 - 2400) / 2 = -700; at ratio 0.37 this gives
                        // -700 + 296 = -404.
                        val translationY = containerTopY + clockContainerMarginTopY * scaleRatio
                        mMiuiClockView.translationY = translationY
                        scaleForClockView(scaleRatio)
                    } else {
                        val clockBean = mMiuiClockView.clockBean
                        // Style 5 uses a smaller horizontal shift, with a different divisor on
                        // fold devices.
                        if (clockBean != null && clockBean.style == 5) {
                            if (Utils.isFoldDevice()) {
                                mMiuiClockView.translationX = translationX / 3.0f
                            } else {
                                mMiuiClockView.translationX = translationX / 3.2f
                            }
                        } else {
                            mMiuiClockView.translationX = translationX / 2
                        }

                        scaleForClockView(scaleRatio * 3)

                        mMiuiClockView.translationY =
                            -(screenHeight - smallViewHeight) / if (!Utils.isFoldDevice()) 9F else 4F
                    }
                }
            }

            "smart_frame" -> {
                if (mStyleInfo == null || mStyleInfo!!.isForAodNotification()) {
                } else {
                    // On fold devices the divisor depends on large-screen mode and, in
                    // large-screen mode, on RTL.
                    if (Utils.isFoldDevice()) {
                        if (Utils.inLargeScreen(mContext)) {
                            mMiuiClockView.translationX = if (!Utils.isLayoutRtl()) {
                                translationX / 2.3f
                            } else {
                                translationX / 2.2f
                            }
                        } else {
                            mMiuiClockView.translationX = translationX / 2
                        }
                        mMiuiClockView.translationY =
                            -(screenHeight - smallViewHeight) / 2.8f
                        scaleForClockView(scaleRatio * 2)
                    } else {
                        mMiuiClockView.translationX = translationX / 2
                        mMiuiClockView.translationY =
                            -(screenHeight - smallViewHeight) / 6f

                        scaleForClockView(scaleRatio * 2)
                    }
                }
            }

            "depth_pets" -> {
                // Here a null `mStyleInfo` does not skip positioning; only notification mode does.
                if (mStyleInfo != null && mStyleInfo!!.isForAodNotification()) {
                } else {
                    mMiuiClockView.translationX = translationX / 2
                    mMiuiClockView.translationY =
                        -(screenHeight - smallViewHeight) / if (!Utils.isFoldDevice()) 2.8f else 2.15f

                    scaleForClockView(scaleRatio * 2)
                    // On flip devices this overwrites the translationY set just above with a
                    // centered value.
                    moveClockView(mMiuiClockView)
                }
            }

            "oversize_a" -> {
                if (mStyleInfo != null && mStyleInfo!!.isForAodNotification()) {
                } else {
                    mMiuiClockView.translationX = translationX / 2
                    // Fold large screen uses 2.2, fold small screen keeps the default 2.3, and
                    // other devices use 3.25.
                    if (Utils.isFoldDevice()) {
                        if (Utils.inLargeScreen(mContext)) {
                            value = 2.2f
                        }
                    } else {
                        value = 3.25f
                    }
                    scaleRatio = smallViewWidth / screenWidth.toFloat()

                    val parentContainer: AodContainerView? =
                        parent.parent as? AodContainerView
                    val clockContainer: View? =
                        mMiuiClockView.getIClockView(ClockViewType.CLOCK_CONTAINER)
                    // With a measured container this uses the same centering formula as
                    // "magazine_c"; the `value` divisor is used only without one.
                    if (parentContainer != null && clockContainer != null) {
                        val location = IntArray(2)
                        val location2 = IntArray(2)
                        parentContainer.getLocationOnScreen(location)
                        mMiuiClockView.getLocationOnScreen(location2)
                        val containerTopY =
                            (parentContainer.height - mMiuiClockView.height) / 2
                        val clockContainerMarginTopY = mMiuiClockView.height / 2 - clockContainer.height / 2 - ((clockContainer.layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
                        mMiuiClockView.translationY =
                            containerTopY + clockContainerMarginTopY * scaleRatio
                    } else {
                        mMiuiClockView.translationY =
                            -(screenHeight - smallViewHeight) / value
                    }
                    scaleForClockView(scaleRatio)
                }
            }

            "oversize_b" -> {
                if (mStyleInfo != null && mStyleInfo!!.isForAodNotification()) {
                } else {
                    mMiuiClockView.translationX = translationX / 2
                    // Fold small screen uses 2.4, fold large screen keeps 2.3, and other devices
                    // use 5.6.
                    if (Utils.isFoldDevice()) {
                        if (!Utils.inLargeScreen(mContext)) {
                            value = 2.4f
                        }
                    } else {
                        value = 5.6f
                    }
                    mMiuiClockView.translationY =
                        -(screenHeight - smallViewHeight) / value
                    // Scales by the width ratio alone, ignoring the `min()` result computed above.
                    scaleForClockView(smallViewWidth / screenWidth.toFloat())
                }
            }

            "doodle" -> {
                if (mStyleInfo != null && mStyleInfo!!.isForAodNotification()) {
                } else {
                    mMiuiClockView.translationX = translationX / 2
                    val widthScaleRatio = smallViewWidth / screenWidth.toFloat()

                    val parentContainer: AodContainerView? =
                        parent.parent as? AodContainerView
                    val clockContainer: View? =
                        mMiuiClockView.getIClockView(ClockViewType.CLOCK_CONTAINER)

                    // With a measured container this centers like "magazine_c" using the width
                    // ratio, and returns before the fixed-divisor fallback.
                    if (parentContainer != null && clockContainer != null) {
                        val location = IntArray(2)
                        val location2 = IntArray(2)
                        parentContainer.getLocationOnScreen(location)
                        mMiuiClockView.getLocationOnScreen(location2)
                        val containerTopY =
                            (parentContainer.height - mMiuiClockView.height) / 2
                        val clockContainerMarginTopY = mMiuiClockView.height / 2 - clockContainer.height / 2 - ((clockContainer.layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
                        mMiuiClockView.translationY = containerTopY + clockContainerMarginTopY * widthScaleRatio
                        scaleForClockView(widthScaleRatio)
                        return
                    }
                    if (Utils.isFoldDevice()) {
                        if (Utils.inLargeScreen(mContext)) {
                            scaleForClockView(scaleRatio * 2.5f)
                            mMiuiClockView.translationY =
                                -(screenHeight - smallViewHeight) / 4.3f
                        } else {
                            scaleForClockView(scaleRatio * 2)
                            mMiuiClockView.translationY =
                                -(screenHeight - smallViewHeight) / 3.3f
                        }
                    } else {
                        scaleForClockView(scaleRatio * 2)
                        mMiuiClockView.translationY =
                            -(screenHeight - smallViewHeight) / 11.0f
                    }
                }
            }

            "classic" -> {
                if (mStyleInfo == null || mStyleInfo!!.isForAodNotification()) {
                } else {
                    mMiuiClockView.translationX =
                        if (Utils.inLargeScreen(mContext)) translationX / 2 else translationX / 2.1f
                    // The vertical divisor is 6.5 on non-fold devices and 2.8 on fold devices.
                    var classTopRatio = if (!Utils.isFoldDevice()) 6.5f else 2.8f

                    mMiuiClockView.translationY =
                        -(screenHeight - smallViewHeight) / classTopRatio

                    scaleForClockView(scaleRatio * 2)
                }
            }

            "classic_plus" -> {
                if (mStyleInfo == null || mStyleInfo!!.isForAodNotification()) {
                } else {
                    mMiuiClockView.translationX = translationX / 2

                    val clockBean = mMiuiClockView.clockBean
                    // A `classicLine2` value of 72 selects the smaller divisors, and so a larger
                    // upward shift.
                    if (clockBean != null && clockBean.classicLine2 == 72) {
                        mMiuiClockView.translationY =
                            -(screenHeight - smallViewHeight) / if (!Utils.isFoldDevice()) 6.5f else 3.2f
                    } else {
                        mMiuiClockView.translationY =
                            -(screenHeight - smallViewHeight) / if (!Utils.isFoldDevice()) 8.5f else 3.3f
                    }

                    scaleForClockView(scaleRatio * 2.5f)
                }
            }

            "classic_max" -> {
                // Unlike the other templates this branch has no notification check, so it also
                // runs in notification mode before the shared block at the end overrides
                // translation and scale.
                mMiuiClockView.translationX = translationX / 2

                mMiuiClockView.translationY =
                    -(screenHeight - smallViewHeight) / if (!Utils.isFoldDevice()) 4.5f else 3.3f

                scaleForClockView(scaleRatio * 1.8f)
            }

            "rhombus" -> {
                if (mStyleInfo == null || mStyleInfo!!.isForAodNotification()) {
                } else {
                    // The clock is hidden while it is repositioned, then shown again by a post, so
                    // the change happens in the next message of the main queue.
                    setClockViewVisible(false)
                    mAllView = mMiuiClockView.getIClockView(ClockViewType.ALL_VIEW)
                    val parentContainer: AodContainerView? =
                        parent.parent as? AodContainerView
                    mMiuiClockView.translationX = translationX / 2
                    if (parentContainer != null &&
                        parentContainer.height != 0 &&
                        mAllView != null
                    ) {
                        // Fits to the container height. For example, a 900 px container on a 2400
                        // px screen gives 0.375.
                        scaleRatio = parentContainer.height / screenHeight.toFloat()
                        // Only when the container is shorter than the clock's content is it
                        // vertically centered and scaled through the clock's own `setScaleRatio`.
                        // For example, container 900 and content 2400 at 0.375 give 450 - 450 = 0.
                        if (parentContainer.height < mAllView!!.height) {
                            mMiuiClockView.translationY =
                                parentContainer.height / 2f - mAllView!!.height * scaleRatio / 2
                            scaleForSmallView(scaleRatio)
                        }
                    }
                    mMiuiClockView.post { setClockViewVisible(true) }
                }
            }

            "eastern_b" -> {
                if (mStyleInfo != null && mStyleInfo!!.isForAodNotification()) {
                } else {
                    mMiuiClockView.translationX = translationX / 2
                    mMiuiClockView.translationY =
                        -(screenHeight - smallViewHeight) / if (!Utils.isFoldDevice()) 2.8f else 2.15f

                    scaleForClockView(scaleRatio)
                    // The flip centering replaces the translationY set above.
                    moveClockView(mMiuiClockView)
                }
            }

            "eastern_a" -> {
                if (mStyleInfo == null || mStyleInfo!!.isForAodNotification()) {
                } else {
                    mMiuiClockView.translationX = translationX / 2
                    // Larger of the width and height ratios, as in "magazine_b".
                    scaleRatio = (smallViewWidth / screenWidth.toFloat()).coerceAtLeast(
                        smallViewHeight / screenHeight.toFloat()
                    )

                    val clockHour1 =
                        mMiuiClockView.getIClockView(ClockViewType.ALL_VIEW)

                    // Positions by the first child of ALL_VIEW when it is a non-empty ViewGroup,
                    // and by ALL_VIEW itself otherwise.
                    val clockContainer: View? =
                        if (clockHour1 is ViewGroup && clockHour1.childCount > 0) {
                            clockHour1.getChildAt(0)
                        } else {
                            clockHour1
                        }
                    val parentContainer: AodContainerView? =
                        parent.parent as? AodContainerView
                    if (parentContainer != null && clockContainer != null) {
                        if (Utils.isFoldDevice() && Utils.inLargeScreen(mContext)) {
                            val topY = (parentContainer.height - screenHeight) / 2
                            val width =
                                clockContainer.layoutParams as? MarginLayoutParams
                            mMiuiClockView.translationY =
                                topY - (width?.topMargin ?: 0) * scaleRatio +
                                        (screenHeight - clockContainer.height) * scaleRatio / 2
                        } else {
                            // Reset before measuring so that the on-screen location of the
                            // container does not include the previous translation.
                            mMiuiClockView.translationY = 0f
                            val location = IntArray(2)
                            val location2 = IntArray(2)
                            parentContainer.getLocationOnScreen(location)
                            clockContainer.getLocationOnScreen(location2)
                            // Centers the scaled container inside the parent, and then corrects by
                            // the measured gap between the parent's top and the container's top.
                            mMiuiClockView.translationY =
                                (parentContainer.height - clockContainer.height * scaleRatio) / 2 + location[1] - location2[1]
                        }
                    }
                    scaleForClockView(scaleRatio)
                }
            }

            "eastern_c" -> {
                if (mStyleInfo != null && mStyleInfo!!.isForAodNotification()) {
                } else {
                    val parentContainer: AodContainerView? =
                        parent.parent as? AodContainerView
                    // Without a laid-out container, falls back to the same fixed positioning as
                    // "eastern_b" and returns.
                    if (parentContainer == null || parentContainer.width == 0) {
                        mMiuiClockView.translationX = translationX / 2
                        mMiuiClockView.translationY = -(screenHeight - smallViewHeight) /
                                if (!Utils.isFoldDevice()) 2.8f else 2.15f

                        scaleForClockView(scaleRatio)
                        moveClockView(mMiuiClockView)
                        return
                    }

                    mAllView = mMiuiClockView.getIClockView(ClockViewType.ALL_VIEW)
                    val heightRatio: Float
                    val parentTopY = parentContainer.height
                    val defaultHeight: Int

                    // On fold devices the template height is 2400 and `screenWidth` is overwritten
                    // to 1080. Elsewhere the height is width × 180 / 108, matching
                    // `updateClockViewLayout`.
                    if (Utils.isFoldDevice()) {
                        defaultHeight = 2400
                        screenWidth = 1080
                    } else {
                        defaultHeight = (screenWidth * 180 / 108f).toInt()
                    }

                    mAllView = mMiuiClockView.getIClockView(ClockViewType.ALL_VIEW)
                    var clockHour1: View? = mMiuiClockView.getIClockView(ClockViewType.HOUR1)
                    val clockHour2: View? =
                        mMiuiClockView.getIClockView(ClockViewType.HOUR2)
                    if (mCurrentClockTemplateId == "eastern_c") {
                        // For style B at size 2 on a large-screen fold while on the hour, HOUR2 is
                        // used as the vertical reference instead of HOUR1.
                        if (mMiuiClockView.clockBean.style == mEasternClockC_Style_B &&
                            Utils.isFoldDevice() && Utils.inLargeScreen(context) &&
                            mSize == 2) {
                            val easternClock =
                                mMiuiClockView.getIClockView(ClockViewType.ALL_VIEW) as EasternArtCBase?
                            if (easternClock != null && easternClock.isOnHour) {
                                clockHour1 = clockHour2
                            }
                        }
                    }

                    // Fits the template height to the container. For example, 1000 / 2400 ≈ 0.417.
                    scaleRatio = parentTopY / defaultHeight.toFloat()
                    mMiuiClockView.translationX =
                        (parentContainer.width - screenWidth.toFloat()) / 2
                    if (Utils.isLayoutRtl()) {
                        mMiuiClockView.translationX = -mMiuiClockView.translationX
                    }
                    val containerTopY = (parentContainer.height - defaultHeight) / 2

                    // Requires ALL_VIEW and the hour view to be non-null. For example, with
                    // container 1000, template 2400, ALL_VIEW 2400 and hour top margin 120: -700 +
                    // (0 + 120) × 0.417 / 2 - 120 × 0.417 = -700 + 25 - 50 = -725.
                    heightRatio =
                        (containerTopY + (defaultHeight - mAllView!!.height + ((clockHour1!!.layoutParams as? MarginLayoutParams)?.topMargin ?: 0)) * scaleRatio / 2) - ((clockHour1.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) * scaleRatio
                    mMiuiClockView.translationY = heightRatio

                    scaleForClockView(scaleRatio)
                }
            }

            else -> {}
        }
        // Shared notification step, run after the template branch. It applies the fit ratio and
        // moves the clock by the negatives of the offsets computed at the start of this method.
        if (mStyleInfo != null && mStyleInfo!!.isForAodNotification()) {
            scaleForClockView(scaleRatio)

            mAllView = mMiuiClockView.getIClockView(ClockViewType.ALL_VIEW)
            // Unlike the branches above, this climbs three levels and casts without a null check,
            // so in notification mode that ancestor must be an AodContainerView.
            val parentContainer =
                parent.parent.parent as AodContainerView
            mMiuiClockView.translationX = -translationX
            mMiuiClockView.translationY = -translationY

            val allViewHeight = mAllView?.height

            if (mCurrentClockTemplateId == "rhombus") {
                if (mAllView != null && allViewHeight != null &&
                    allViewHeight != 0
                ) {
                    // Rhombus content is additionally centered in the container, then raised by 18
                    // dp.
                    mMiuiClockView.translationY = mMiuiClockView.translationY +
                            (parentContainer.height / 2 - allViewHeight * scaleRatio / 2 - DeviceInfo.dp2Px(
                                18
                            ))
                }
            } else if (mCurrentClockTemplateId == "classic_max") {
                // For "classic_max", the vertical gap between the clock's top position and the
                // notification offset is scaled and applied upward.
                var translationIntervalY = ClassicClockTimeUtils.getClassicMaxClockTop(
                    mMiuiClockView.context
                ) - translationY
                translationIntervalY *= scaleRatio
                mMiuiClockView.translationY = -translationIntervalY
            }

            // Mirrors the horizontal offset for RTL layouts.
            if (Utils.isLayoutRtl()) {
                mMiuiClockView.translationX = -mMiuiClockView.translationX
            }
        }
    }

    /**
     * Applies a gravity to the date, lunar date, battery and icons, setting marginStart for START
     * and marginEnd for END. Other gravities set no margin.
     */
    private fun setGravityAndMargin(margin: Int, gravity: Int) {
        val dateLunarInfo: View? = mMiuiClockView.getIClockView(
            ClockViewType.ALL_VIEW
        )
        // Despite its name, this holds ALL_VIEW's marginStart. When non-zero, it replaces the
        // margin passed in.
        val topMargin =
            if (dateLunarInfo != null && dateLunarInfo.layoutParams is MarginLayoutParams) {
                (dateLunarInfo.layoutParams as MarginLayoutParams).marginStart
            } else {
                0
            }

        var margin = margin
        if (topMargin != 0) {
            margin = topMargin
        }

        if (mDateLunar != null) {
            // Hard casts: the date, lunar date and battery views must sit in a LinearLayout when
            // they are present.
            var params: LinearLayout.LayoutParams = mDateLunar!!.layoutParams as LinearLayout.LayoutParams
            params.gravity = gravity
            if (gravity == Gravity.START) {
                params.marginStart = margin
            }
            if (gravity == Gravity.END) {
                params.marginEnd = margin
            }
            mDateLunar!!.layoutParams = params
        }
        if (mClockDate != null) {
            var params = mClockDate!!.layoutParams as LinearLayout.LayoutParams
            params.gravity = gravity
            if (gravity == Gravity.START) {
                params.marginStart = margin
            }

            if (gravity == Gravity.END) {
                params.marginEnd = margin
            }

            mClockDate!!.layoutParams = params
        }
        if (mBattery != null) {
            val params = mBattery!!.layoutParams as LinearLayout.LayoutParams

            if (gravity == Gravity.START) {
                params.marginStart = margin
            }
            if (gravity == Gravity.END) {
                params.marginEnd = margin
            }

            params.gravity = gravity
            mBattery!!.layoutParams = params
        }
        val iconLP = mIcon?.layoutParams as? LinearLayout.LayoutParams
        val focusIconLP = mFocusIcon?.layoutParams as? LinearLayout.LayoutParams
        if (gravity == Gravity.START) {
            // Icons are indented a further `aod_icon_layout_magin_h` beyond the shared margin.
            iconLP?.marginStart =
                margin + resources.getDimensionPixelOffset(R.dimen.aod_icon_layout_magin_h)
            focusIconLP?.marginStart =
                margin + resources.getDimensionPixelOffset(R.dimen.aod_icon_layout_magin_h)
        }
        if (gravity == Gravity.END) {
            iconLP?.marginEnd =
                margin + resources.getDimensionPixelOffset(R.dimen.aod_icon_layout_magin_h)
            focusIconLP?.marginEnd =
                margin + resources.getDimensionPixelOffset(R.dimen.aod_icon_layout_magin_h)
        }

        iconLP?.gravity = gravity
        focusIconLP?.gravity = gravity
        mIcon?.layoutParams = iconLP
        mFocusIcon?.layoutParams = focusIconLP
    }

    /**
     * Chooses the gravity and margins of the info area for the current template and records it in
     * `mClockGravity`. Dual clocks and unlisted templates center; "classic" and some others align
     * to a side taken from the clock's own margins when those are non-zero.
     */
    fun setViewGravity() {
        if (isDualClock) {
            val clockInfoView =
                findViewById<View?>(R.id.clock_view_info)
            if (clockInfoView != null) {
                ViewUtil.setMarginTop(
                    clockInfoView,
                    mContext.resources.getDimensionPixelSize(R.dimen.aod_dual_clock_margin_top)
                )
            }
            if (mIcon != null) {
                val params = mIcon!!.layoutParams as LinearLayout.LayoutParams
                params.marginStart = 0
                params.marginEnd = 0
                params.gravity = Gravity.CENTER
                mIcon!!.layoutParams = params
            }

            if (mFocusIcon != null) {
                val params = mFocusIcon!!.layoutParams as LinearLayout.LayoutParams
                params.marginStart = 0
                params.marginEnd = 0
                params.gravity = Gravity.CENTER
                mFocusIcon!!.layoutParams = params
            }

            mClockGravity = Gravity.CENTER
            // Dual clocks hide the date line.
            mClockDate?.visibility = GONE
        } else if ("classic" == mCurrentClockTemplateId) {
            val timeAreaViewLP =
                mMiuiClockView.getIClockView(ClockViewType.TIME_AREA)

            // Uses the clock's time-area marginStart when it is present and non-zero, and falls
            // back to a dimension when it is missing or zero.
            var marginStart =
                if (timeAreaViewLP != null) (timeAreaViewLP.layoutParams as? MarginLayoutParams)?.marginStart else 0

            if (marginStart != null) {
                if (marginStart != 0) {
                    marginStart =
                        (timeAreaViewLP.layoutParams as MarginLayoutParams).marginStart
                    setGravityAndMargin(marginStart, Gravity.START)
                } else {
                    setGravityAndMargin(
                        mContext.resources.getDimensionPixelSize(R.dimen.classic_clock_info_margin_start_value),
                        Gravity.START
                    )
                }
            } else setGravityAndMargin(
                mContext.resources.getDimensionPixelSize(R.dimen.classic_clock_info_margin_start_value),
                Gravity.START
            )

            mClockGravity = Gravity.START
        } else if ("magazine_a" == mCurrentClockTemplateId &&
            !(mMiuiClockView.clockBean != null && mMiuiClockView.clockBean.style == 2)
        ) {
            // Style 1 is aligned to START and returns; style 3 is aligned to END. Other non-2
            // styles change neither the views nor `mClockGravity`.
            if (mMiuiClockView.clockBean != null && mMiuiClockView.clockBean.style == 1) {
                setGravityAndMargin(
                    mContext.resources.getDimensionPixelSize(R.dimen.magazine_a_margin_left),
                    Gravity.START
                )
                mClockGravity = Gravity.START
                return
            } else if (mMiuiClockView.clockBean != null && mMiuiClockView.clockBean.style == 3) {
                setGravityAndMargin(
                    mContext.resources.getDimensionPixelSize(R.dimen.magazine_a_margin_left),
                    Gravity.END
                )
                mClockGravity = Gravity.END
            }
        } else if ("magazine_b" == mCurrentClockTemplateId) {
            val clockContainer =
                mMiuiClockView.getIClockView(ClockViewType.CLOCK_CONTAINER)

            // Same fallback pattern as "classic", but with the container's marginEnd and END
            // gravity.
            var marginEnd =
                if (clockContainer != null) (clockContainer.layoutParams as? MarginLayoutParams)?.marginEnd else 0

            if (marginEnd != null) {
                if (marginEnd != 0) {
                    marginEnd =
                        (clockContainer.layoutParams as MarginLayoutParams).marginEnd
                    setGravityAndMargin(marginEnd, Gravity.END)
                } else {
                    setGravityAndMargin(
                        mContext.resources.getDimensionPixelSize(R.dimen.aod_margin_end_for_aod_a_b),
                        Gravity.END
                    )
                }
            } else setGravityAndMargin(
                mContext.resources.getDimensionPixelSize(R.dimen.aod_margin_end_for_aod_a_b),
                Gravity.END
            )

            mClockGravity = Gravity.END
        } else if ("magazine_c" == mCurrentClockTemplateId &&
            mMiuiClockView.clockBean != null &&
            mMiuiClockView.clockBean.style == 5
        ) {
            val clockContainer =
                mMiuiClockView.getIClockView(ClockViewType.CLOCK_CONTAINER)

            var marginStart =
                if (clockContainer != null) (clockContainer.layoutParams as? MarginLayoutParams)?.marginStart else 0

            if (marginStart != null) {
                if (marginStart != 0) {
                    marginStart = (clockContainer.layoutParams as MarginLayoutParams).marginStart
                    setGravityAndMargin(marginStart, Gravity.START)
                } else {
                    setGravityAndMargin(
                        mContext.resources.getDimensionPixelSize(R.dimen.aod_margin_start_magazine_c_style_f),
                        Gravity.START
                    )
                }
            } else setGravityAndMargin(
                mContext.resources.getDimensionPixelSize(R.dimen.aod_margin_start_magazine_c_style_f),
                Gravity.START
            )

            mClockDate?.visibility = VISIBLE
            mClockGravity = Gravity.START
        } else if ("oversize_b" == mCurrentClockTemplateId) {
            val allView = mMiuiClockView.getIClockView(ClockViewType.ALL_VIEW)
            if (allView is OversizeBBaseClock) {
                // Aligns to the battery margin exposed by the "oversize_b" clock; if ALL_VIEW is
                // not that type, only the gravity value is set.
                setGravityAndMargin(allView.batteryMarginStart, Gravity.START)
            }
            mClockGravity = Gravity.START
        } else {
            val clockInfoView = findViewById<View?>(R.id.clock_view_info)
            if (clockInfoView != null) {
                // Default path: constrains the info view to both parent edges, which centers it
                // horizontally. The top margin is cleared except for "eastern_a" style 1.
                val param = clockInfoView.layoutParams as ConstraintLayout.LayoutParams
                param.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                param.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                if ("eastern_a" == mCurrentClockTemplateId &&
                    mMiuiClockView.clockBean != null &&
                    mMiuiClockView.clockBean.style == 1
                ) {
                    param.topMargin =
                        mContext.resources.getDimensionPixelSize(R.dimen.eastern_clock_info_margin_top_a_style_f)
                } else {
                    param.topMargin = 0
                }
                clockInfoView.layoutParams = param
            }

            if (mIcon != null) {
                val params = mIcon!!.layoutParams as? LinearLayout.LayoutParams
                params?.marginStart = 0
                params?.marginEnd = 0
                params?.gravity = Gravity.CENTER
                mIcon!!.layoutParams = params
            }

            if (mFocusIcon != null) {
                val params = mFocusIcon!!.layoutParams as? LinearLayout.LayoutParams
                params?.marginStart = 0
                params?.marginEnd = 0
                params?.gravity = Gravity.CENTER
                mFocusIcon!!.layoutParams = params
            }

            mClockGravity = Gravity.CENTER
            if ("rhombus" == mCurrentClockTemplateId ||
                "magazine_c" == mCurrentClockTemplateId
            ) {
                if (mClockDate != null) {
                    mClockDate!!.visibility = VISIBLE
                }
            } else if ("oversize_a" == mCurrentClockTemplateId) {
                // The existing battery params object is adjusted in place. A visible lunar date
                // copies the same top margin.
                val params = mBattery?.layoutParams as? LinearLayout.LayoutParams
                params?.topMargin =
                    mContext.resources.getDimensionPixelSize(R.dimen.lockscreen_oversize_style_a_clock_margin_top)

                if (mDateLunar != null && mDateLunar!!.visibility == VISIBLE) {
                    val dateLunarParams =
                        mDateLunar!!.layoutParams as? MarginLayoutParams
                    dateLunarParams?.topMargin = params?.topMargin ?: 0
                }
            } else if ("depth_pets" == mCurrentClockTemplateId) {
                if (mBattery != null) {
                    val params = mBattery!!.layoutParams as? LinearLayout.LayoutParams
                    params?.topMargin =
                        mContext.resources.getDimensionPixelSize(R.dimen.margin_top_magazine_b)
                    params?.bottomMargin =
                        mContext.resources.getDimensionPixelSize(R.dimen.margin_bottom_depth_pets)
                }
            }

            // These two templates also push the info container down by the `magazine_a_margin_top`
            // dimension.
            if ("magazine_c" == mCurrentClockTemplateId ||
                "oversize_a" == mCurrentClockTemplateId
            ) {
                if (mClockInfoContainer != null) {
                    val param =
                        mClockInfoContainer!!.layoutParams as ConstraintLayout.LayoutParams
                    param.topMargin =
                        mContext.resources.getDimensionPixelSize(R.dimen.magazine_a_margin_top)
                    mClockInfoContainer!!.setLayoutParams(param)
                }
            }
        }
    }

    /**
     * On flip devices only, vertically centers a view of fixed height within the small view. For
     * example, a small-view height of 600 and a view height of 400 give translationY 100;
     * MATCH_PARENT and WRAP_CONTENT are negative, so they are skipped.
     */
    private fun moveClockView(view: View?) {
        if (!DeviceUtil.isFlip()) {
            return
        }
        if (view != null) {
            // Move view to the small view center
            val smallViewHeight = Utils.getSmallViewHeight(mContext)
            if (view.layoutParams?.height ?: 0 > 0) {
                mMiuiClockView.translationY =
                    (smallViewHeight - view.layoutParams?.height!!) / 2f
            }
        }
    }

    /**
     * Scales through the clock's own API rather than the view transform used by
     * `scaleForClockView`.
     */
    private fun scaleForSmallView(ratio: Float) {
        mMiuiClockView.setScaleRatio(ratio)
    }

    /**
     * View-level scale around the pivot, which is the view center unless a pivot is set. This is
     * why translations elsewhere are divided.
     */
    private fun scaleForClockView(ratio: Float) {
        mMiuiClockView.scaleX = ratio
        mMiuiClockView.scaleY = ratio
    }

    /**
     * Sizes 2, 4 and 6 hide the battery. A single "smart_frame" clock moves it into the clock's
     * own battery container. Any other case shows or hides the regular battery view by the style's
     * switch.
     */
    private fun updateBattery() {
        if (mSize == 2 || mSize == 4 || mSize == 6) {
            mBattery?.visibility = GONE
        } else if (mCurrentClockTemplateId == "smart_frame" && !isDualClock) {
            // A fresh battery view is inflated on each call, and the container's old children are
            // removed before it is added, so only one copy exists.
            mSmartFrameBatterView =
                inflate(getContext(), R.layout.miui_aod_show_battery, null)
            val batteryContainer =
                mMiuiClockView.getIClockView(ClockViewType.BATTERY_CONTAINER)

            if (batteryContainer != null) {
                (batteryContainer as ViewGroup).removeAllViews()
                batteryContainer.addView(mSmartFrameBatterView)
                // INVISIBLE rather than GONE keeps the slot's space inside the clock's battery
                // container.
                if (mStyleInfo!!.isBatterySwitchOn) {
                    mSmartFrameBatterView?.visibility = VISIBLE
                } else {
                    mSmartFrameBatterView?.visibility = INVISIBLE
                }
                mBattery?.visibility = GONE
            }
        } else if (mBattery != null) {
            mBattery!!.visibility = if (mStyleInfo!!.isBatterySwitchOn) VISIBLE else GONE
        }
    }

    /**
     * Entry point: stores the size, inflates and initialises the clock, then looks up the
     * surrounding views by id.
     */
    fun bindView(size: Int) {
        mSize = size
        initClockView(size)
        mClockInfoContainer = findViewById<View?>(R.id.clock_view_info)
        mClockDate = mClockInfoContainer?.findViewById<TextView?>(R.id.clock_date)
        mDateLunar = mClockInfoContainer?.findViewById<TextView?>(R.id.clock_date_lunar)
        mBattery = findViewById<View?>(R.id.battery_info)
        mIcon = findViewById<View?>(R.id.icon)
        mFocusIcon = findViewById<View?>(R.id.focus_icon)
        // Set last, so that the first `onClockBeanChange` after binding only clears this flag.
        isBindView = true
    }

    /**
     * Feeds the current bean through the same handler as a clock callback, which refreshes the
     * battery and updates the change flag.
     */
    fun updateClockBeanChange() {
        miuiClockInfoListener.onClockBeanChange(mMiuiClockView.clockBean, false)
    }

    /**
     * "depth_pets" always stays visible. A single "smart_frame" clock toggles only its line and
     * four digit views, leaving its battery container untouched.
     */
    fun setClockViewVisible(visible: Boolean) {
        if ("depth_pets" == mCurrentClockTemplateId) {
            mMiuiClockView.visibility = VISIBLE
            return
        }
        if (visible) {
            if (!isDualClock && mCurrentClockTemplateId == "smart_frame") {
                mMiuiClockView.getIClockView(ClockViewType.LINE)?.visibility = VISIBLE
                mMiuiClockView.getIClockView(ClockViewType.HOUR1)?.visibility = VISIBLE
                mMiuiClockView.getIClockView(ClockViewType.HOUR2)?.visibility = VISIBLE
                mMiuiClockView.getIClockView(ClockViewType.MIN1)?.visibility = VISIBLE
                mMiuiClockView.getIClockView(ClockViewType.MIN2)?.visibility = VISIBLE
            } else {
                mMiuiClockView.visibility = VISIBLE
            }
        } else {
            if (!isDualClock && mCurrentClockTemplateId == "smart_frame") {
                mMiuiClockView.getIClockView(ClockViewType.LINE)?.visibility = INVISIBLE
                mMiuiClockView.getIClockView(ClockViewType.HOUR1)?.visibility = INVISIBLE
                mMiuiClockView.getIClockView(ClockViewType.HOUR2)?.visibility = INVISIBLE
                mMiuiClockView.getIClockView(ClockViewType.MIN1)?.visibility = INVISIBLE
                mMiuiClockView.getIClockView(ClockViewType.MIN2)?.visibility = INVISIBLE
            } else {
                mMiuiClockView.visibility = INVISIBLE
            }
        }
    }

    /**
     * Subscribes only while attached, pairing with the unregister on detach so that the bus does
     * not keep a detached view.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBatteryLevelChanged(type: AODBatteryMeterView.BatteryEventType) {
        updateClockColor(-1)
    }

    /**
     * Applies the clock palette and then colors the date and battery for the current template. It
     * returns early when both color maps are null or both deep-style flags are null.
     */
    fun updateClockColor(type: Int) {
        if (AODApplicationDelegate.mClockColorMap == null &&
            AODApplicationDelegate.mRealClockColorMap == null
        ) {
            return
        }

        if (AODApplicationDelegate.mRealClockStyleIsDeep == null &&
            AODApplicationDelegate.mClockStyleIsDeep == null
        ) {
            return
        }

        var batteryText: TextView? = null
        var batteryIcon: ImageView? = null

        if (mBattery != null) {
            batteryText = mBattery!!.findViewById<TextView?>(R.id.battery_text)
            batteryIcon = mBattery!!.findViewById<ImageView?>(R.id.battery_icon)
        }

        // In the AOD process the color scheme comes from the secure setting "color_scheme" for the
        // current user, defaulting to 3. Elsewhere it comes from `SettingsHolder`. Each path uses
        // its own deep flag and color map.
        if (Utils.isAodProcess()) {
            mMiuiClockView.setClockPalette(
                MiuiSettingsUtils.getIntFromSecure(
                    mContext.contentResolver,
                    "color_scheme",
                    3,
                    UserHandleUtils.USER_CURRENT
                ),
                !AODApplicationDelegate.mClockStyleIsDeep!!,
                AODApplicationDelegate.mClockColorMap
            )
        } else {
            mMiuiClockView.setClockPalette(
                SettingsHolder.mColorScheme, !AODApplicationDelegate.mRealClockStyleIsDeep!!,
                AODApplicationDelegate.mRealClockColorMap
            )
        }

        // Dual clocks get light text, and the battery icon loses any tint at full alpha.
        if (isDualClock) {
            mMiuiClockView.setTextColorDark(false)
            // update battery info color
            if (batteryIcon != null && batteryIcon.drawable != null) {
                batteryIcon.drawable.alpha = 255
                DrawableCompat.setTintList(batteryIcon.drawable, null)
            }
        } else if (mCurrentClockTemplateId == "smart_frame") {
            val batteryContainer =
                mMiuiClockView.getIClockView(ClockViewType.BATTERY_CONTAINER)
            if (batteryContainer != null) {
                // "smart_frame" uses a fixed resource color for the battery, and it is applied
                // only when the clock has a battery container.
                val batterLevelColor = mContext.getColor(R.color.aod_battery_level_color)
                batteryText?.setTextColor(batterLevelColor)
                if (batteryIcon != null && batteryIcon.drawable != null) {
                    batteryIcon.drawable.alpha = 255
                    batteryIcon.drawable.setTint(
                        batterLevelColor
                    )
                }
            }
        } else if (mCurrentClockTemplateId == "oversize_a") {
            // "oversize_a" uses the clock's secondary AOD color; the listed templates and the
            // default use the primary color.
            val clockStyleInfo: ClockStyleInfo? =
                mMiuiClockView.clockStyleInfo

            if (clockStyleInfo != null) {
                setBottomAreaColor(
                    clockStyleInfo.aodSecondaryColor, batteryText,
                    batteryIcon
                )
            }
        } else if ("oversize_b" == mCurrentClockTemplateId ||
            mCurrentClockTemplateId == "eastern_a" ||
            mCurrentClockTemplateId == "eastern_b" ||
            mCurrentClockTemplateId == "eastern_c"
        ) {
            val clockStyleInfo: ClockStyleInfo? =
                mMiuiClockView.clockStyleInfo

            if (clockStyleInfo != null) {
                setBottomAreaColor(
                    clockStyleInfo.aodPrimaryColor, batteryText,
                    batteryIcon
                )
            }
        } else {
            // "rhombus" uses a fixed resource color instead of the clock's palette.
            if ("rhombus" == mCurrentClockTemplateId) {
                val battertLevelColor = mContext.getColor(R.color.aod_battery_level_zlm_color)
                setBottomAreaColor(battertLevelColor, batteryText, batteryIcon)
            } else {
                val clockStyleInfo: ClockStyleInfo? =
                    mMiuiClockView.clockStyleInfo

                if (clockStyleInfo != null) {
                    setBottomAreaColor(
                        clockStyleInfo.aodPrimaryColor, batteryText,
                        batteryIcon
                    )
                }
            }
        }
    }

    /**
     * Gives the date, lunar date and battery the same color at full opacity.
     */
    private fun setBottomAreaColor(color: Int, batteryText: TextView?, batteryIcon: ImageView?) {
        // update date info color
        mDateLunar?.setTextColor(color)
        mDateLunar?.alpha = 1.0f
        mClockDate?.setTextColor(color)
        mClockDate?.alpha = 1.0f

        // update battery info color
        batteryText?.setTextColor(color)
        if (batteryIcon != null && batteryIcon.drawable != null) {
            batteryIcon.drawable.alpha = 255
            batteryIcon.drawable.setTint(color)
        }
    }

    /**
     * Returns `Int.MAX_VALUE` until `setViewGravity` has set a gravity.
     */
    fun getClockGravity(): Int {
        return mClockGravity
    }

    /**
     * Sets a per-template top margin on the given params and returns the same object. Dual clocks
     * get 0, and unlisted templates also get 0. `clockBean` must be non-null.
     */
    fun getViewMargin(layoutParams: MarginLayoutParams): MarginLayoutParams {
        if (isDualClock) {
            layoutParams.topMargin = 0
            return layoutParams
        }

        when (mMiuiClockView.clockBean!!.templateId) {
            "doodle" -> layoutParams.topMargin =
                DeviceConfig.getDimen(R.dimen.doodle_margin_top, mContext).toInt()

            "magazine_b" -> layoutParams.topMargin =
                mContext.resources.getDimensionPixelSize(R.dimen.magazine_b_margin_top)

            "magazine_a" -> {
                // Despite its name, this holds the screen rect, and its height is used. The clock
                // is placed at the bottom of the screen: for example, 2400 - 100 - 600 = 1700.
                val screenWidth = ScreenResolutionUtils.getInstance().getScreenRect(mContext)
                val clockHeight: Float = mMiuiClockView.clockHeight.toFloat()
                val statusBarSpace = getDimen(R.dimen.magazine_b_margin_top_small)

                layoutParams.topMargin =
                    (screenWidth.height() - statusBarSpace - clockHeight).toInt()
            }

            "magazine_c" -> {
                if (mMiuiClockView.clockBean != null && mMiuiClockView.clockBean.style == 5) {
                    layoutParams.topMargin =
                        mContext.resources.getDimensionPixelSize(R.dimen.magazine_c_clock_margin_top_style_f)
                } else {
                    layoutParams.topMargin =
                        mContext.resources.getDimensionPixelSize(R.dimen.magazine_c_clock_margin_top)
                }
            }

            "smart_frame" -> {
                // An unmeasured clock (height 0) falls back to a dimension. The margin centers the
                // clock vertically, e.g. |(2400 - 600) / 2| = 900.
                var clockContainerHeight = mMiuiClockView.height
                if (clockContainerHeight == 0) {
                    clockContainerHeight =
                        mContext.resources.getDimensionPixelSize(R.dimen.smart_frame_view_height)
                }
                layoutParams.topMargin = Math.abs(
                    (ScreenResolutionUtils.getInstance().getScreenRect(mContext)
                        .height() - clockContainerHeight) / 2
                )
            }

            "classic" -> {
                layoutParams.topMargin =
                    mContext.resources.getDimensionPixelSize(R.dimen.classic_clock_info_margin_top)
            }

            "classic_plus" -> {
                if (mMiuiClockView.clockBean != null && mMiuiClockView.clockBean.classicLine2 == 72) {
                    layoutParams.topMargin =
                        mContext.resources.getDimensionPixelSize(R.dimen.classic_plus_clock_info_margin_top_horizontal)
                } else {
                    layoutParams.topMargin =
                        mContext.resources.getDimensionPixelSize(R.dimen.classic_plus_clock_info_margin_top)
                }
            }

            "classic_max" -> layoutParams.topMargin =
                ClassicClockTimeUtils.getClassicMaxClockTop(mMiuiClockView.context)

            "rhombus" -> {
                layoutParams.topMargin =
                    mContext.resources.getDimensionPixelSize(R.dimen.aod_rham_margin_top)
            }

            else -> layoutParams.topMargin = 0
        }
        return layoutParams
    }

    /**
     * For "rhombus", returns the given top margin moved down by a quarter of the height, and the
     * height reduced by that quarter. For example, height 800 gives (topMargin + 200, 600). Other
     * templates shift top and bottom inward by the clock's top margin.
     */
    fun getViewTopAndMargin(topMargin: Int, height: Int, top: Int, bottom: Int): Point {
        val clockBean = mMiuiClockView.clockBean
        if ("rhombus" == clockBean?.templateId) {
            val value = (height * 0.25f).toInt()
            return Point(max(topMargin, topMargin + value), height - value)
        }
        return Point(top + mMiuiClockView.topMargin.toInt(), bottom - mMiuiClockView.topMargin.toInt())
    }

    fun getMiuiClockView(): MiuiClockView? {
        return mMiuiClockView
    }

    fun getSmartFrameBatterView(): View? {
        return mSmartFrameBatterView
    }

    fun setStyleInfo(styleInfo: StyleInfo) {
        mStyleInfo = styleInfo
    }

    /**
     * A pixel dimension multiplied by the clock library's device scale factor.
     */
    private fun getDimen(dimenId: Int): Float {
        val dimen: Float = mMiuiClockView.resources.getDimensionPixelSize(dimenId).toFloat()
        val ratio: Float =
            DeviceConfig.calculateScale(mMiuiClockView.context)
        return dimen * ratio
    }

    /**
     * Log tag used by the listener and the reflection fallback.
     */
    val TAG = "LinkageStyleClockView"
}

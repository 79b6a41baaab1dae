/*
 * Answers questions about the running device for the rest of the program: its class (phone, fold
 * or pad) and CPU/GPU tier, OS version thresholds, screen sizes, densities, rotation, and several
 * system settings. Most answers are read at call time from system properties, Settings tables,
 * WindowManager, DisplayManager or the current Configuration. The blur flag, device type and OS
 * version fields are fixed once when the object initializes, and the CPU and GPU levels are
 * computed lazily on first access. Screen size has a lock-guarded cache refreshed through
 * getScreenSize(context, force), and the list of physical displays is filled once by
 * getScreenSizeFromDisplays and reused after that. The density helpers start from the window
 * manager's initial density, and initialConfiguration and createConfigurationContext turn that
 * density into dp-based configurations.
 */
package com.miui.keyguard.editor.utils

import com.miui.lockscreeninfo.ReflectUtils
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.os.SystemProperties
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.RoundedCorner
import android.view.Surface
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.view.WindowManagerGlobal
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.settings.util.ActivityEmbeddingUtils
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import miui.os.Build
import miui.util.FeatureParser
import miuix.core.util.WindowUtils
import miuix.device.DeviceUtils
import miuix.os.DeviceHelper

object DeviceUtil {
    private const val TAG = "DeviceUtil"

    /**
     * Read once when the object initializes; false when the property is unset.
     */
    val BACKGROUND_BLUR_SUPPORTED: Boolean =
        miuix.core.util.SystemProperties.getBoolean("persist.sys.background_blur_supported", false)

    /**
     * Computed and logged once, on first access. The checks below treat level 2 as high and level
     * 0 as primary.
     */
    val cpuLevel: Int by lazy {
        val level = DeviceUtils.getDeviceLevel(DeviceUtils.DEV_STANDARD_VERSION, DeviceUtils.TYPE_CPU)
        Log.i(TAG, "cpu level $level")
        level
    }

    val gpuLevel: Int by lazy {
        val level = DeviceUtils.getDeviceLevel(DeviceUtils.DEV_STANDARD_VERSION, DeviceUtils.TYPE_GPU)
        Log.i(TAG, "gpu level $level")
        level
    }

    /**
     * Device codenames for which isLiteDevice returns true whatever the CPU and GPU tiers are.
     */
    private val FORCE_LITE_DEVICES_NAME: Set<String> = setOf("emerald", "obsidian")
    /**
     * Settings.Global key read by isFullScreenGestureNav, where any non-zero value counts as
     * enabled.
     */
    private const val FORCE_FSG_NAV_BAR = "force_fsg_nav_bar"
    /**
     * These three are assigned in the init block below. The version code defaults to 0, and the
     * other two default to empty strings, which isGteOS22 treats as absent.
     */
    private val MiOSVersion: Int
    private val MiOSVersionIncremental: String
    private val MiOSDebugVersion: String
    /**
     * Read once. Only the value 2 marks a device as FOLD, and only when it is not a tablet.
     */
    private val multiDisplayType = SystemProperties.getInt("persist.sys.muiltdisplay_type", 0)
    /**
     * Fixed at initialization. The tablet flag is checked first, so a tablet that also reports
     * multi-display type 2 is still PAD. Everything else is PHONE.
     */
    private val deviceType: DeviceType = when {
        Build.IS_TABLET -> DeviceType.PAD
        multiDisplayType == 2 -> DeviceType.FOLD
        else -> DeviceType.PHONE
    }

    /**
     * Only exposed through getPadDeviceNameSet; none of the checks in this object read it.
     */
    private val PAD_DEVICE_NAMES: HashSet<String> = hashSetOf(
        "dagu",
        "dizi_ru_global",
        "dizi_eea_global",
        "dizi_global",
        "dizi_id_global",
        "dizi",
        "dizi_tr_global",
        "dizi_tw_global",
        "dizi_in_global",
        "elish",
        "enuma",
        "liuqin",
        "nabu_in_global",
        "nabu_global",
        "nabu",
        "nabu_eea_global",
        "nabu_ru_global",
        "nabu_tr_global",
        "nabu_tw_global",

        "pipa_global",
        "pipa_tw_global",
        "pipa_ru_global",
        "pipa_tr_global",
        "pipa_id_global",
        "pipa_in_global",
        "pipa",
        "pipa_eea_global",

        "ruan_in_global",
        "ruan",
        "ruan_global",
        "ruan_eea_global",
        "ruan_ru_global",

        "sheng_tw_global",
        "sheng_ru_global",
        "sheng",
        "sheng_global",
        "sheng_eea_global",
        "sheng_id_global",

        "xun_tw_global",
        "xun",
        "xun_tr_global",
        "xun_global",
        "xun_eea_global",
        "xun_ru_global",
        "xun_in_global",
        "xun_id_global",
        "yudi",

        "yunluo",
        "yunluo_tr_global",
        "yunluo_tw_global",
        "yunluo_ru_global",
        "yunluo_global",
        "yunluo_eea_global",
        "yunluo_id_global",
        "yunluo_in_global",

        "flare_tr_global",
        "flare_id_global",
        "flare_tw_global",
        "flare_ru_global",
        "flare",
        "flare_eea_global",
        "flare_global",
        "jinghu",
        "koto_in_global",
        "koto_global",
        "koto_tw_global",
        "koto_ru_global",
        "koto",
        "spark_in_global",
        "spark_global",
        "spark_eea_global",
        "spark_tr_global",
        "spark_tw_global",
        "spark_ru_global",
        "taiko_ru_global",
        "taiko_in_global",
        "taiko",
        "taiko_id_global",

        "uke_global",
        "uke_in_global",
        "uke",
        "uke_id_global",
        "uke_eea_global",
        "uke_ru_global",
        "uke_tw_global",
        "uke_tr_global",

        "koto_eea_global",

        "muyu",
        "muyu_eea_global",

        "taiko_eea_global",
    )

    /**
     * Cached screen size guarded by LOCK. It is null until the first getScreenSize(context, force)
     * call, which fills it.
     */
    private var sScreenSize: Point? = null
    /**
     * Filled only by getScreenSizeFromDisplays and never cleared in this object, so the first
     * non-empty set of displays is reused for the life of the process.
     */
    private val physicalDisplay by lazy {
        ArrayList<Display>()
    }
    private val LOCK = Object()

    init {
        MiOSVersion = SystemProperties.getInt("ro.mi.os.version.code", 0)
        MiOSVersionIncremental = SystemProperties.get("ro.build.version.incremental", "")
        MiOSDebugVersion = SystemProperties.get("ro.mi.os.debug.version.code", "")
    }

    /**
     * Starts from the window manager's initial density. When a user resolution is set, that
     * density is scaled by the chosen width over the initial display width. Example: initial
     * density 440, initial width 1440 and a property value of "1080,2400" give 440 * 1080 / 1440 =
     * 330.
     */
    fun initialDensityDpi(displayId: Int = Display.DEFAULT_DISPLAY): Int {
        val wm = WindowManagerGlobal.getWindowManagerService()
        val initialDensityDpi = wm.getInitialDisplayDensity(displayId)
        val screenResolutionsSupported = FeatureParser.getIntArray("screen_resolution_supported")
        Log.d(
            TAG,
            "wm densityDpi=$initialDensityDpi screenResolutionsSupported=$screenResolutionsSupported(${screenResolutionsSupported?.size})"
        )
        // Only devices that list more than one supported resolution can have a user-selected one.
        // Otherwise the initial density is returned unchanged, as it is when the property is
        // empty.
        if (screenResolutionsSupported != null && screenResolutionsSupported.size > 1) {
            var screenResolution: String? = SystemProperties.get("persist.sys.miui_resolution", null)
            if (!screenResolution.isNullOrEmpty()) {
                val point = Point()
                wm.getInitialDisplaySize(displayId, point)
                Log.d(TAG, "screenResolution=$screenResolution wm point=$point")
                val array = screenResolution!!.split(",".toRegex())
                val resolution = if (array.isNotEmpty()) {
                    // Index of the last non-empty element
                    val lastIndex = array.indexOfLast { it.isNotEmpty() }
                    // Drop the trailing empty elements
                    array.subList(0, lastIndex + 1)
                } else {
                    emptyList()
                }
                screenResolution = resolution[0]
                val width = screenResolution.toInt()
                // The math is done in float and then truncated. 330.0 becomes 330, and a result
                // such as 329.9 becomes 329.
                return (initialDensityDpi * 1.0f * width / point.x).toInt()
            }
        }
        return initialDensityDpi
    }

    fun osVersion(): Int = MiOSVersion

    /**
     * Each of these codename flags is an exact comparison with Build.DEVICE. Because they are
     * getters, they evaluate again on each access.
     */
    val isN8: Boolean
        get() = TextUtils.equals(android.os.Build.DEVICE, "ruyi")

    val isN18: Boolean
        get() = TextUtils.equals(android.os.Build.DEVICE, "goku")

    val isN85: Boolean
        get() = TextUtils.equals(android.os.Build.DEVICE, "flare")

    val isN85X: Boolean
        get() = TextUtils.equals(android.os.Build.DEVICE, "spark")

    val isO8: Boolean
        get() = TextUtils.equals(android.os.Build.DEVICE, "bixi")

    fun isJ18(): Boolean =
        TextUtils.equals(android.os.Build.DEVICE, "cetus")

    /**
     * Both levels must equal 2. For example, CPU 2 with GPU 1 gives false.
     */
    val isCpuAndGpuHighLevel: Boolean
        get() {
            return cpuLevel == 2 && gpuLevel == 2
        }

    /**
     * A level of 0 on either side is enough. This check also makes isLiteDevice true.
     */
    fun isCpuOrGpuPrimaryLevel(): Boolean {
        return cpuLevel == 0 || gpuLevel == 0
    }

    fun isHighDevice(): Boolean {
        return isCpuAndGpuHighLevel
    }

    /**
     * Needs both tiers at level 2 and a build that is not flagged as a tablet.
     */
    fun supportGlassAnim(): Boolean = isHighDevice() && !Build.IS_TABLET

    fun isPad(): Boolean =
        DeviceType.PAD == deviceType

    fun isFold(): Boolean =
        DeviceType.FOLD == deviceType

    fun isFlip(): Boolean =
        miuix.os.Build.IS_FLIP

    /**
     * Any one condition is enough. Every pad is lite, so isSupportHierarchyDevices is false on
     * every pad.
     */
    fun isLiteDevice(): Boolean {
        return DeviceUtils.isMiuiMiddle() || DeviceUtils.isMiuiLiteRom() || isPad() || isCpuOrGpuPrimaryLevel() || isForceLiteDevice
    }

    fun isHomeNeedUseOriginalEffect(
        controller: WallpaperController? = null,
        context: Context? = null,
        magicType: Int
    ): Boolean {
        // Any non-zero magic type (a wallpaper with an effect) gives true.
        return magicType != 0
    }

    /**
     * Get the config screen type through the system configuration information
     */
    private fun getScreenTypeFromConfiguration(configuration: Configuration): Int {
        // The value stays -1 when reflection throws or returns null, because the !! throws inside
        // the try and is swallowed. isDisplayFolded then reports false.
        var screenType = -1
        try {
            val screenTypeObj = ReflectUtils.invokeObject(
                configuration.javaClass,
                configuration,
                "getScreenType",
                Int::class.javaPrimitiveType,
                null
            ) as Int?
            screenType = screenTypeObj!!
        } catch (e: Exception) {
        }
        Log.i(TAG, "getScreenTypeFromConfiguration, screenType=$screenType")
        return screenType
    }

    /**
     * Only screen type 1 counts as folded. The failure value -1 reads as not folded.
     */
    fun isDisplayFolded(configuration: Configuration): Boolean {
        return getScreenTypeFromConfiguration(configuration) == 1
    }

    private val isForceLiteDevice: Boolean
        get() = FORCE_LITE_DEVICES_NAME.contains(android.os.Build.DEVICE)

    fun isPhone(): Boolean =
        DeviceType.PHONE == deviceType

    fun isLandScape(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Phones are always small. Folds and pads are small whenever isLargeDisplay is false.
     */
    fun isSmallDisplay(context: Context): Boolean {
        return isPhone() || !isLargeDisplay(context)
    }

    fun isRtl(context: Context): Boolean {
        return context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    fun isInternationalBuild(): Boolean =
        miuix.os.Build.IS_INTERNATIONAL_BUILD

    fun isSupportHierarchyDevices(): Boolean =
        !isLiteDevice()

    /**
     * The setting holds 1 when auto-rotate is on. Any other value, including the default 0 when
     * the key is missing, counts as locked.
     */
    fun isScreenOrientationLocked(context: Context): Boolean {
        val rotationDegrees = Settings.System.getInt(
            context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0
        )
        return rotationDegrees != 1
    }

    fun isRedmi(): Boolean = android.os.Build.BRAND == "Redmi"

    /**
     * SDK 35 is VANILLA_ICE_CREAM. These getters read SDK_INT on each access.
     */
    val isGteAndroidV: Boolean
        get() = sDKVersion >= 35

    val isGteAndroidW: Boolean
        get() = sDKVersion >= 36

    val isGteOS22: Boolean
        get() {
            val miOsVersion = MiOSVersion
            val miOsVersionIncremental = MiOSVersionIncremental
            val miOsDebugVersion = MiOSDebugVersion
            Log.i(
                TAG,
                ("MiOSVersion=$miOsVersion; MiOSVersionIncremental=$miOsVersionIncremental; MiOSDebugVersion=$miOsDebugVersion")
            )
            if (miOsVersion > 2) {
                return true
            }
            if (miOsVersion < 2) {
                return false
            }

            // A non-numeric debug version or stage throws here. The exception is logged and the
            // result falls through to false.
            try {
                if (!miOsDebugVersion.isNullOrEmpty()) {
                    val debug = miOsDebugVersion.toFloat()
                    if (debug >= 2.2f) {
                        return true
                    }
                }
                if (!miOsVersionIncremental.isNullOrEmpty()) {
                    val strs = miOsVersionIncremental.split('.')
                    if (strs.size > 2) {
                        val stage = Integer.parseInt(strs[2])
                        // The half-open range 200..<100001 includes both 200 and 100000.
                        if (stage in 200..<100001) {
                            return true
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "isGteOS2 error", e)
            }
            return false
        }

    val sDKVersion: Int
        get() = android.os.Build.VERSION.SDK_INT

    /**
     * getInt without a default throws SettingNotFoundException when the key is missing. That is
     * caught, aodEnabled stays 0, and the result is false.
     */
    fun isAodEnabled(context: Context): Boolean {
        var aodEnabled = 0
        try {
            aodEnabled = Settings.Secure.getInt(context.contentResolver, "doze_always_on")
        } catch (e: Exception) {
            Log.e(TAG, "isAodEnabled error", e)
        }
        return aodEnabled == 1
    }

    /**
     * Writing Settings.Secure needs WRITE_SECURE_SETTINGS. A SecurityException is logged and
     * swallowed, so the caller gets no sign of failure.
     */
    fun enableAod(context: Context) {
        try {
            Log.d(TAG, "enableAod")
            Settings.Secure.putInt(context.contentResolver, "doze_always_on", 1)
        } catch (e: Exception) {
            Log.e(TAG, "enableAod error", e)
        }
    }

    /**
     * Divides by DENSITY_DEFAULT (160). For example, 330 dpi gives 2.0625.
     */
    fun initialDensity(displayId: Int = Display.DEFAULT_DISPLAY): Float {
        return (initialDensityDpi(displayId) * 1f) / DisplayMetrics.DENSITY_DEFAULT
    }

    /**
     * These are the bounds of the current window from WindowMetrics, so they can be smaller than
     * the full display in split or freeform modes.
     */
    fun currentDisplaySize(context: Context): Rect {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val windowMetrics = windowManager.getCurrentWindowMetrics()
        return windowMetrics.getBounds()
    }

    /**
     * By obtaining configuration information and window management to obtain the current screen information
     */
    fun currentDisplaySizeByContext(context: Context): DisplayInfo {
        val orientation = getScreenOrientation(context)
        // Folds read physical display modes, which do not rotate. At 90 or 270 degrees, width and
        // height are swapped and sw is recomputed in dp from the width before the swap. Example:
        // 1080 x 2400 at density 2.75 becomes 2400 x 1080 with sw = 1080 / 2.75 = 392.
        if (isFold()) {
            val displayInfo = if (isLargeDisplay(context)) {
                getScreenSizeFromDisplays(context, ScreenType.LARGE)
            } else {
                getScreenSizeFromDisplays(context, ScreenType.SMALL)
            }
            if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
                val sw = displayInfo.width
                displayInfo.width = displayInfo.height
                displayInfo.height = sw
                displayInfo.sw = (sw / displayInfo.density).toInt()
            }
            return displayInfo
        } else {
            // Forces a fresh screen size. Both branches take sw, density and densityDpi from the
            // configuration in the same way; only width and height are swapped at 90 or 270
            // degrees.
            val screenSize = getScreenSize(context, true)
            val displayInfo = DisplayInfo()
            if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
                displayInfo.width = screenSize.y
                displayInfo.height = screenSize.x
                displayInfo.sw = context.resources.configuration.smallestScreenWidthDp
                displayInfo.density = context.resources.configuration.densityDpi / 160f
                displayInfo.densityDpi = context.resources.configuration.densityDpi
            } else {
                displayInfo.width = screenSize.x
                displayInfo.height = screenSize.y
                displayInfo.sw = context.resources.configuration.smallestScreenWidthDp
                displayInfo.density = context.resources.configuration.densityDpi / 160f
                displayInfo.densityDpi = context.resources.configuration.densityDpi
            }
            return displayInfo
        }
    }

    /**
     * Returns eight values as x/y pairs per corner in the order top-left, top-right, bottom-left,
     * bottom-right. A view that has no root insets yet gets all zeros.
     */
    fun screenRadii(view: View): FloatArray {
        val windowInsets = view.rootWindowInsets ?: return FloatArray(8)
        val topLeftRadius = screenRadius(windowInsets, RoundedCorner.POSITION_TOP_LEFT)
        val topRightRadius = screenRadius(windowInsets, RoundedCorner.POSITION_TOP_RIGHT)
        val bottomRightRadius = screenRadius(windowInsets, RoundedCorner.POSITION_BOTTOM_RIGHT)
        val bottomLeftRadius = screenRadius(windowInsets, RoundedCorner.POSITION_BOTTOM_LEFT)
        return floatArrayOf(
            topLeftRadius,
            topLeftRadius,
            topRightRadius,
            topRightRadius,
            bottomLeftRadius,
            bottomLeftRadius,
            bottomRightRadius,
            bottomRightRadius
        )
    }

    /**
     * A corner that the display does not report gives 0.
     */
    private fun screenRadius(windowInsets: WindowInsets, position: Int): Float {
        val radius = windowInsets.getRoundedCorner(position)
        if (radius != null) {
            return radius.radius.toFloat()
        }
        return 0f
    }

    /**
    By reviewing the initial size configuration, this configuration contains variable information such as orientation.
     */
    fun initialConfiguration(context: Context): Configuration {
        // Copies the current configuration, then replaces densityDpi and the screen dp sizes with
        // values derived from the initial density, so dp sizes ignore any display scaling.
        // Example: 1080 px at density 2.75 gives 392.7, which rounds to 393 dp.
        Log.i(TAG, "configuration ${context.resources.configuration}")
        val configuration = Configuration()
        configuration.setTo(context.resources.configuration)
        val density: Float = initialDensity()
        configuration.densityDpi = initialDensityDpi()
        // isN18 takes the size from current window bounds. Every other device uses the pixel sizes
        // in displayMetrics.
        if (isN18) {
            configuration.screenWidthDp = (currentDisplaySize(context).width().toFloat() / density).roundToInt()
            configuration.screenHeightDp = (currentDisplaySize(context).height().toFloat() / density).roundToInt()
        } else {
            configuration.screenWidthDp =
                (context.resources.displayMetrics.widthPixels.toFloat() / density).roundToInt()
            configuration.screenHeightDp = (context.resources.displayMetrics.heightPixels.toFloat() / density).roundToInt()
        }
        val displaySize = currentDisplaySize(context)
        // isN85X and isN85 round the smallest width, while every other device truncates it.
        // Example: 392.7 becomes 393 on those two and 392 elsewhere.
        if ((isN85X || isN85)) {
            configuration.smallestScreenWidthDp = min(
                displaySize.width().toFloat() / density,
                displaySize.height().toFloat() / density
            ).roundToInt()
        } else {
            configuration.smallestScreenWidthDp =
                min(displaySize.width().toFloat() / density, displaySize.height().toFloat() / density).toInt()
        }
        Log.i(TAG, "reseted configuration $configuration")
        return configuration
    }

    /**
     * Returns true when the query throws, and false when the telephony service is missing, because
     * the safe cast yields null.
     */
    fun isDataCapable(context: Context): Boolean {
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            return tm?.isDataCapable() == true
        } catch (e: Exception) {
            Log.e(TAG, "isDataCapable: ", e)
        }
        return true
    }

    /**
     * A null context gives false. The setting value 1 means one-handed mode is active.
     */
    fun isInSingleHandMode(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        val mode = Settings.Secure.getInt(
            context.getContentResolver(),
            Settings.Secure.ONE_HANDED_MODE_ACTIVATED, 0
        )
        return mode == 1
    }

    /**
     * A null context gives (0, 0). If the provider reports a non-positive dimension, both
     * coordinates are overwritten from the current window bounds.
     */
    fun getScreenSize(context: Context?): Point {
        val screenSize = if (context == null) {
            Point()
        } else {
            val size = ResourcesProvider.provideRealSize(context)
            if (size.x <= 0 || size.y <= 0) {
                val metrics = WindowUtils.getWindowManager(context).getCurrentWindowMetrics()
                val bounds = metrics.getBounds()
                size.x = bounds.width()
                size.y = bounds.height()
            }
            size
        }
        return screenSize
    }

    /**
     * Returns a Surface.ROTATION_* constant, not degrees.
     */
    fun getScreenOrientation(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return windowManager.defaultDisplay.rotation
    }

    fun atLeast(sdk: Int): Boolean {
        return android.os.Build.VERSION.SDK_INT >= sdk
    }

    /**
     * through the DisplayManager to obtain the current screen information
     */
    fun getScreenSizeFromDisplays(context: Context, screenType: ScreenType): DisplayInfo {
        // Uses a physical display mode when exactly two displays are cached. Otherwise it falls
        // back to the cached screen size and the configuration's density.
        val displayInfo = DisplayInfo()

        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
        // From TIRAMISU on, disabled displays are included, so an inactive panel on a fold is
        // still listed.
        val displays = if (atLeast(android.os.Build.VERSION_CODES.TIRAMISU)) {
            displayManager?.getDisplays(DisplayManager.DISPLAY_CATEGORY_ALL_INCLUDING_DISABLED)
        } else {
            displayManager?.getDisplays()
        }

        // The physicalDisplay list is filled only the first time, later calls reuse it
        if (physicalDisplay.isEmpty()) {
            // Keep only the displays with an id below the limit, skipping virtual ones
            val limitDisplayId = if (isFold()) 2 else 1
            // Folds keep display ids 0 and 1, and other devices keep only id 0. Display ids are
            // unique, so non-fold devices never hold two displays and always take the fallback
            // branch.
            displays?.forEach { display ->
                Log.d(TAG, "getScreenSizeFromDisplays: id=${display.displayId} mode=${display.mode}")
                if (display.displayId < limitDisplayId) {
                    physicalDisplay.add(display)
                }
            }
        }

        //Display physicalDisplays are sorted by physical width, with large screens appearing later and small screens appearing first
        if (physicalDisplay.isNotEmpty() && physicalDisplay.size == 2) {
            // Sorted ascending by native mode width, so index 1 is the wider panel. Mode sizes do
            // not change with rotation.
            val newPhysicalDisplays = physicalDisplay.sortedBy { it -> it.mode.physicalWidth }
            val display = if (screenType == ScreenType.LARGE) {
                newPhysicalDisplays[1]
            } else {
                newPhysicalDisplays[0]
            }
            val metrics = DisplayMetrics()
            display.getMetrics(metrics)
            displayInfo.width = display.mode.physicalWidth
            displayInfo.height = display.mode.physicalHeight
            // sw is the physical width in dp, truncated. Example: 1916 px / 2.75 = 696.7, which
            // gives 696.
            displayInfo.sw = (display.mode.physicalWidth / metrics.density).toInt()
            displayInfo.density = metrics.density
            displayInfo.densityDpi = metrics.densityDpi
            Log.d(TAG, "screenType=$screenType  displayInfo=$displayInfo")
        } else {
            // The fallback puts the shorter side in width and the longer side in height, so the
            // result is portrait-shaped. currentDisplaySizeByContext swaps it when the display is
            // rotated.
            val screenSize = getScreenSize(context, true)
            displayInfo.width = min(screenSize.x, screenSize.y)
            displayInfo.height = max(screenSize.x, screenSize.y)
            displayInfo.sw = context.resources.configuration.smallestScreenWidthDp
            displayInfo.density = context.resources.configuration.densityDpi / 160f
            displayInfo.densityDpi = context.resources.configuration.densityDpi
            Log.d(TAG, "default current screenType=$screenType displayInfo=$displayInfo")
        }
        return displayInfo
    }

    /**
     * The lock serializes cache reads and refreshes. force always refreshes; otherwise only the
     * first call fills the cache. The cached Point itself is returned, so a caller that mutates it
     * changes the cache for everyone.
     */
    fun getScreenSize(context: Context, force: Boolean): Point {
        synchronized(LOCK) {
            if (sScreenSize == null || force) {
                updateScreenSize(context)
            }

            return sScreenSize!!
        }
    }

    /**
     * Must run while holding LOCK; getScreenSize is its only caller.
     */
    private fun updateScreenSize(context: Context) {
        sScreenSize = WindowUtils.getScreenSize(context)
        Log.i(TAG, "updateScreenSize: $sScreenSize")
    }

    /**
     * Returns 1 for small, 2 for large upright and 3 for landscape. Phones always get 1, even when
     * rotated. Folds get 3 when rotated, else 2 on a large display, else 1. Pads get 2 or 3 by
     * rotation alone.
     */
    fun getScreenStatus(context: Context): Int {
        val screenStatus: Int
        val isPortrait = !isPad()
        screenStatus = if (isPortrait) {
            if (isFold()) {
                if (isDisplayLandScape(context)) {
                    3
                } else if (isLargeDisplay(context)) {
                    2
                } else {
                    1
                }
            } else {
                1
            }
        } else {
            if (!isDisplayLandScape(context)) {
                2
            } else {
                3
            }
        }
        return screenStatus
    }

    /**
     * Uses the same codes for screenshot contexts, but takes orientation from the configuration
     * rather than from display rotation.
     */
    fun getScreenshotScreenStatus(context: DeviceScreenshotHelper.ScreenshotContext): Int {
        val screenStatus: Int
        if (context.isLargeScreen) {
            screenStatus = if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                2
            } else {
                3
            }
        } else {
            screenStatus = 1
        }
        return screenStatus
    }

    /**
     * For a positive density this is the same as smallest width > 600 dp, so exactly 600 is not
     * large. Screenshot contexts always take the dp comparison, even when embedded.
     */
    fun isLargeDisplay(context: Context): Boolean {
        // Embedded activities ask the helper, otherwise compare the smallest width against 600dp
        return if (ActivityEmbeddingUtils.isActivityAlreadyEmbedded(context) && context !is DeviceScreenshotHelper.ScreenshotContext) {
            DeviceHelper.isWideScreen(context)
        } else {
            context.resources.configuration.smallestScreenWidthDp * context.resources.displayMetrics.density >
                    600 * context.resources.displayMetrics.density
        }
    }

    fun isFoldLargeScreen(context: Context): Boolean {
        return isFold() && isLargeDisplay(context)
    }

    fun isFoldSmallScreen(context: Context): Boolean {
        return isFold() && !isLargeDisplay(context)
    }

    fun isSmallScreen(context: Context): Boolean {
        return !isLargeDisplay(context)
    }

    /**
     * True only when the framework bool resource exists and is true and colour inversion is off. A
     * missing resource gives id 0, which returns false.
     */
    fun supportAod(context: Context): Boolean {
        val resId = context.resources.getIdentifier(
            "config_dozeAlwaysOnDisplayAvailable", "bool", "android"
        )
        Log.i(TAG, "support aod resId $resId")
        if (resId <= 0) return false

        val available = context.resources.getBoolean(resId)
        Log.i(TAG, "support aod available $available")
        if (!available) return false

        return !isDisplayInversionEnabled(context)
    }

    fun isDisplayInversionEnabled(context: Context): Boolean {
        val enabled = Settings.Secure.getInt(
            context.contentResolver,
            Settings.Secure.ACCESSIBILITY_DISPLAY_INVERSION_ENABLED,
            0
        ) == 1
        Log.i(TAG, "isDisplayInversionEnabled $enabled")
        return enabled
    }

    fun isHighTextContrastEnabled(context: Context): Boolean {
        return Settings.Secure.getInt(
            context.contentResolver,
            "high_text_contrast_enabled", 0
        ) == 1
    }

    /**
     * Either test is enough. For example, zh-TW and en-CN both return true.
     */
    fun isChineseLanguage(): Boolean {
        val locale = Locale.getDefault()
        return locale.country == "CN" || locale.language == "zh"
    }

    /**
     * The variant property is consulted only when the region property comes back null. The value
     * is uppercased with Locale.ROOT, so "cn" also matches.
     */
    val isGreaterChinaByRegion: Boolean
        get() {
            var region = SystemProperties.get("ro.miui.build.region", null)
            if (null == region) {
                region = SystemProperties.get("ro.miui.cust_variant", null)
            }
            region = region?.uppercase(Locale.ROOT)
            return "CN" == region || "TW" == region
        }

    /**
     * Builds a fresh Configuration rather than a copy, carrying only orientation (from
     * VANILLA_ICE_CREAM on), the initial densityDpi and dp sizes from the real screen size. Other
     * fields keep their Configuration defaults. Example: 1080 x 2400 at 2.75 gives 393 x 873 dp,
     * with a smallest width of 393.
     */
    fun createConfigurationContext(context: Context): Context {
        val configuration = context.resources.configuration
        Log.i(
            TAG, (("before createConfigurationContext configuration.densityDpi:"
                    + configuration.densityDpi) + ",screenWidthDp:" + configuration.screenWidthDp)
                    + ",screenHeightDp=" + configuration.screenHeightDp
        )
        val screenSize = WindowUtils.getScreenSize(context)
        val tempConfiguration = Configuration()
        val density: Float = initialDensity()
        val densityDpi = initialDensityDpi()
        // Below VANILLA_ICE_CREAM the orientation stays undefined in the overriding configuration.
        if (atLeast(android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM)) {
            tempConfiguration.orientation =
                (if (isDisplayLandScape(context)) Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT)
        }
        tempConfiguration.densityDpi = densityDpi
        tempConfiguration.screenWidthDp = (screenSize.x / density).roundToInt()
        tempConfiguration.screenHeightDp = (screenSize.y / density).roundToInt()
        tempConfiguration.smallestScreenWidthDp = (min(screenSize.x, screenSize.y) / density).roundToInt()

        val createConfigurationContext = context.createConfigurationContext(tempConfiguration)
        Log.i(
            TAG, (("after createConfigurationContext configuration.densityDpi:"
                    + tempConfiguration.densityDpi)
                    + ",screenWidthDp:" + tempConfiguration.screenWidthDp)
                    + ",screenHeightDp=" + tempConfiguration.screenHeightDp
        )
        return createConfigurationContext
    }

    /**
     * Rotation is measured from the display's natural orientation, so this reports true at 90 or
     * 270 degrees whatever the panel's shape.
     */
    fun isDisplayLandScape(context: Context): Boolean {
        val rotation = WindowUtils.getDisplay(context).rotation
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
    }

    fun getPadDeviceNameSet(): Set<String> {
        return PAD_DEVICE_NAMES
    }

    /**
     * Compares the editor_os_version meta-data against 48.
     */
    fun isVersionOs3(context: Context): Boolean {
        return getEditorVersion(context) >= 48
    }

    /**
     * Returns 0 when the package is not installed, when it has no meta-data, or when the key is
     * missing (Bundle.getInt defaults to 0).
     */
    fun getEditorVersion(context: Context): Int {
        try {
            val applicationInfo = context.getPackageManager()
                .getApplicationInfo("com.miui.aod", PackageManager.GET_META_DATA)
            if (applicationInfo.metaData != null) {
                return applicationInfo.metaData.getInt("editor_os_version")
            }
        } catch (e: Exception) {
            Log.e(TAG, "getEditorVersion error:", e)
        }
        return 0
    }

    fun isFullScreenGestureNav(context: Context): Boolean {
        val value = Settings.Global.getInt(
            context.contentResolver,
            FORCE_FSG_NAV_BAR, 0
        )
        return value != 0
    }


    /**
     * Detects freeform by searching the text that Configuration.toString produces, so it depends
     * on that exact "mWindowingMode=freeform" wording.
     */
    fun isInFreeform(context: Context): Boolean {
        Log.d(TAG, context.resources.configuration.toString())
        val configString = context.resources.configuration.toString()
        return configString.contains("mWindowingMode=freeform")
    }


    /**
     * Chooses the narrower (SMALL) or wider (LARGE) of the two physical displays in
     * getScreenSizeFromDisplays.
     */
    enum class ScreenType {
        SMALL,
        LARGE
    }

    /**
     * Mutable, so callers can swap width and height in place. sw is in dp, density is a scale
     * factor (1f by default) and densityDpi is in dots per inch.
     */
    data class DisplayInfo(var width: Int = 0, var height: Int = 0, var sw: Int = 0, var density: Float = 1f, var densityDpi: Int = 0)
}

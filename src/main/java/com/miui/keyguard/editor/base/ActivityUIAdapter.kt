/*
 * Adapts an activity's resources and theme to device type, display changes and night mode. The
 * constructor locks portrait orientation on some devices. On non-phones, a display listener
 * holding the activity weakly is registered on the main looper. onConfigurationChanged rescales dp
 * sizes to the display's initial density and reapplies the configuration whenever width or
 * orientation changed. Night mode is read from the application context's uiMode. updateNightMode
 * swaps the theme only when it disagrees with the current isLightTheme attribute, then forces a
 * configuration pass and clears cached drawables.
 */
package com.miui.keyguard.editor.base

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.utils.DeviceUtil

import java.lang.ref.WeakReference

import kotlin.math.ceil

private const val TAG = "ActivityUIAdapter"

class ActivityUIAdapter(activity: Activity) {
    /**
     * These hold the last applied width and orientation, which onConfigurationChanged compares
     * against to skip unchanged configurations.
     */
    private var screenWidthDp = activity.resources.configuration.screenWidthDp
    private var orientation = activity.resources.configuration.orientation
    /**
     * The listener holds the activity weakly so a registration does not keep the activity alive.
     */
    private val mDisplayListener = EditorDisplayListener(WeakReference(activity))

    init {
        if (DeviceUtil.isJ18() || DeviceUtil.isPhone()) {
            activity.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * isForce reapplies the configuration even when width and orientation match, as
     * updateNightMode does after a theme swap.
     */
    fun onConfigurationChanged(activity: Activity, newConfig: Configuration, isForce: Boolean = false) {
        if (!DeviceUtil.isPhone()) {
            // On non-phones, the activity orientation is first synced to the application's, before
            // the comparison below.
            correctActivityResource(activity)
        }
        if (screenWidthDp != newConfig.screenWidthDp
            || orientation != newConfig.orientation || isForce
        ) {
            // resetNewConfig mutates newConfig in place, so the stored width and the configuration
            // applied below are the rescaled values.
            resetNewConfig(activity, newConfig)
            screenWidthDp = newConfig.screenWidthDp
            orientation = newConfig.orientation
            activity.resources.updateConfiguration(
                newConfig,
                activity.resources.displayMetrics
            )
            // On foldables, apply the application's display metrics when the activity's differ
            activity.resources.displayMetrics.also { dm ->
                activity.application.resources.displayMetrics.also { applicationDm ->
                    if (DeviceUtil.isFold()) {
                        if (dm.widthPixels != applicationDm.widthPixels || dm.heightPixels != applicationDm.heightPixels) {
                            activity.resources.updateConfiguration(
                                newConfig,
                                activity.application.resources.displayMetrics
                            )
                        }
                    }
                }
            }
        }
    }

    private fun resetNewConfig(activity: Activity, configuration: Configuration) {
        // When the activity has no display, the configuration is left unscaled but is still
        // applied by onConfigurationChanged.
        with(activity.display?.displayId) {
            if (this == null) {
                Log.w(TAG, "can't get displayId")
                return
            }
            Log.i(TAG, "old config $configuration")
            // Example: 400dp at old density 440 and initial density 480 gives 400*440/480 =
            // 366.67. The width truncates that to 366, while smallestScreenWidthDp rounds up to
            // 367, so the smallest width never falls below the exact value.
            val oldDensity = configuration.densityDpi
            val newDensity = DeviceUtil.initialDensityDpi(this)
            configuration.densityDpi = newDensity
            // Rescale the dp sizes from the old density to the initial density
            configuration.screenWidthDp =
                ((configuration.screenWidthDp * 1.0f * oldDensity) / newDensity).toInt()
            configuration.screenHeightDp =
                ((configuration.screenHeightDp * 1.0f * oldDensity) / newDensity).toInt()
            configuration.smallestScreenWidthDp =
                (ceil(configuration.smallestScreenWidthDp * 1.0f * oldDensity / newDensity)).toInt()

            Log.i(TAG, "new config $configuration")
        }
    }

    /**
     * Sets the theme once from the application's night bit. An undefined night bit leaves the
     * current theme as it is.
     */
    fun initNightMode(activity: EditorActivity) {
        if (activity.applicationContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            == Configuration.UI_MODE_NIGHT_YES
        ) {
            Log.d(TAG, "initNightMode: UI_MODE_NIGHT")
            activity.setTheme(activity.getTheme(true))
        } else if (activity.applicationContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            == Configuration.UI_MODE_NIGHT_NO
        ) {
            Log.d(TAG, "initNightMode: UI_MODE_LIGHT")
            activity.setTheme(activity.getTheme(false))
        }
    }

    /**
     * Callbacks arrive on the main looper. Phones never register here, and
     * unregisterDisplayListener makes the same check, so the calls stay paired.
     */
    fun registerDisplayListener(context: Context) {
        if (!DeviceUtil.isPhone()) {
            (context.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager)?.let {
                it.registerDisplayListener(mDisplayListener, Handler(Looper.getMainLooper()))
            }
        }

    }

    fun unregisterDisplayListener(context: Context) {
        if (!DeviceUtil.isPhone()) {
            (context.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager)?.let {
                it.unregisterDisplayListener(mDisplayListener)
            }
        }

    }

    /**
     * Acts only on a real mismatch between the night bit and the current theme, e.g. system night
     * with a light theme. A matching pair does nothing.
     */
    fun updateNightMode(activity: EditorActivity) {
        isLightTheme(activity).also { isLightTheme ->
            if (activity.applicationContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                == Configuration.UI_MODE_NIGHT_YES
            ) {
                Log.d(TAG, "updateNightMode: UI_MODE_NIGHT")
                if (isLightTheme) {
                    activity.setTheme(activity.getTheme(true))
                    onConfigurationChanged(
                        activity,
                        activity.resources.configuration, true
                    )
                    // Drawables cached under the old theme are dropped after the forced
                    // configuration pass so they resolve again.
                    clearAllDrawable(activity)
                }
            } else if (activity.applicationContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                == Configuration.UI_MODE_NIGHT_NO
            ) {
                Log.d(TAG, "updateNightMode: UI_MODE_LIGHT")
                if (!isLightTheme) {
                    activity.setTheme(activity.getTheme(false))
                    onConfigurationChanged(
                        activity,
                        activity.resources.configuration, true
                    )
                    clearAllDrawable(activity)
                }
            }
        }
    }

    private fun clearAllDrawable(activity: EditorActivity) {
        // Reaches the resources implementation by reflection. Any failure is caught and only
        // logged, which leaves the caches in place.
        activity.resources.runCatching {
            val getImplMethod = javaClass.getMethod("getImpl")
            getImplMethod.isAccessible = true
            val receiver = getImplMethod.invoke(this)
            val clearAllCachesMethod = receiver.javaClass.getMethod("clearAllCaches")
            clearAllCachesMethod.isAccessible = true
            clearAllCachesMethod.invoke(receiver)
        }.onFailure {
            Log.w(TAG, "clear drawable error:$it")
        }

    }

    companion object {
        fun isLightTheme(context: Context): Boolean {
            val ta = context.obtainStyledAttributes(intArrayOf(R.attr.isLightTheme))
            // Defaults to light when the attribute is absent. The typed array is recycled after it
            // is read.
            return ta.getBoolean(0, true).also {
                ta.recycle()
            }
        }

        fun correctActivityResource(context: Context?) {
            context?.also {
                val activityResource = it.resources
                val applicationResource = it.applicationContext.resources
                // Only a mismatch is corrected. The activity configuration is edited in place and
                // reapplied with the activity's own metrics.
                if (activityResource.configuration.orientation != applicationResource.configuration.orientation) {
                    Log.e(
                        TAG,
                        "correct activity orientation activity=${activityResource.configuration.orientation}" +
                                " application=${applicationResource.configuration.orientation}"
                    )
                    activityResource.configuration.orientation =
                        applicationResource.configuration.orientation
                    activityResource.updateConfiguration(
                        activityResource.configuration,
                        activityResource.displayMetrics
                    )
                }
            }
        }
    }

}

/*
 * Groups stateless helpers for the keyguard editor: lenient number parsing, system-property and
 * build-flag checks, device-type codes, content-provider queries to the theme manager and
 * launcher, and choosing a home-screen preview drawable. The main path is
 * obtainHomeLayoutDrawable. On pads and folds it hands off to getDeskColorBlockForColumn, which
 * chooses by orientation and display size. On phones and flips it runs obtainHomeColumnNums on the
 * IO dispatcher, blocking the caller, and switches to the five-column drawable when the answer is
 * 5. The only mutable state is the ActivityManager cached by isActivityPinned.
 */
package com.miui.keyguard.editor.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.utils.segment.runSyncWithTimeOut
import com.miui.miwallpaper.material.utils.MiuiWallpaperColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import miui.os.Build
import miuix.core.util.SystemProperties
import miuix.os.DeviceHelper

object CommonUtils {

    private const val TAG = "CommonUtils"

    /**
     * Set on the first isActivityPinned call that gets a non-null context, then reused for every
     * later call.
     */
    private var activityManager: ActivityManager? = null

    /**
     * Returns -1 for empty text or anything toInt rejects, so "12" gives 12 but "1.5" gives -1,
     * and a real "-1" can't be told apart from a failure.
     */
    fun parseInt(text: String): Int {
        return if (TextUtils.isEmpty(text)) {
            -1
        } else {
            try {
                text.toInt()
            } catch (e: Exception) {
                -1
            }
        }
    }

    /**
     * Same scheme as parseInt: "1.5" gives 1.5f, while "" or "abc" give -1f.
     */
    fun parseFloat(text: String): Float {
        return if (TextUtils.isEmpty(text)) {
            -1f
        } else {
            try {
                text.toFloat()
            } catch (e: Exception) {
                -1f
            }
        }
    }

    /**
     * An unset property defaults to "cn"; the comparison ignores case, so "ru" also counts.
     */
    fun isRuRegion(): Boolean {
        return SystemProperties.get("ro.miui.build.region", "cn")
            .equals("RU", true)
    }

    /**
     * Reads only the decor view's visibility flag.
     */
    fun activityVisible(activity: Activity): Boolean {
        return activity.window.decorView.visibility == View.VISIBLE
    }

    // Asks the theme manager whether downloading is supported; only checked on international builds
    fun checkThemeSupportDownload(context: Context): Boolean {
        // Non-international builds skip the query and report support as true.
        if (!Build.IS_INTERNATIONAL_BUILD) {
            return true
        }
        // A non-null value already held by ThemeProperty is returned as is, avoiding the provider
        // round trip.
        val supportDownload = ThemeProperty.isSupportDownload
        supportDownload?.let {
            Log.d(TAG, "checkThemeSupportDownload: cache is $it")
            return it
        }
        return try {
            val startTime = System.currentTimeMillis()
            val bundle = context.contentResolver.call(
                Uri.parse("content://com.android.thememanager.theme_provider"),  // 传入 URI
                "isSupportDownload",
                null,
                null
            )
            // A null bundle gives null, which becomes false below; a bundle without the key gives
            // getBoolean's default of false.
            val supportDownloadRealTime = bundle?.getBoolean("support")
            Log.d(
                TAG,
                "checkThemeSupportDownload: $supportDownloadRealTime,consume time is ${System.currentTimeMillis() - startTime}"
            )
            return supportDownloadRealTime ?: false
        } catch (e: Exception) {
            Log.e(TAG, "checkThemeSupportDownload failed $e")
            // Any exception, for example when no provider answers to that authority, is logged and
            // reported as unsupported.
            false
        }
    }

    // Queries the launcher's column count; the Poco brand uses the global launcher provider
    fun obtainHomeColumnNums(context: Context): Int? {
        return try {
            val startTime = System.currentTimeMillis()
            var homeAuthor = "content://com.miui.home.launcher.settings"
            val productMode = SystemProperties.get("ro.product.brand", "")
            // The brand comparison ignores case, so "POCO" and "poco" also switch to the global
            // launcher authority.
            if ("Poco".equals(productMode, true)) {
                homeAuthor = "content://com.mi.android.globallauncher.launcher.settings"
            }
            // A null bundle makes column null, while a bundle without COLUMN_NUMS yields getInt's
            // default of 0.
            val column = context.contentResolver.call(
                Uri.parse(homeAuthor),
                "getRowColumnNums",
                null,
                null
            )?.getInt("COLUMN_NUMS")
            Log.d(
                TAG,
                "obtainHomeColumnNums: $column,product brand is $productMode,author is $homeAuthor,consume time is ${System.currentTimeMillis() - startTime}"
            )
            column
        } catch (e: Exception) {
            Log.e(TAG, "obtainHomeColumnNums failed $e")
            // Failures give 0 rather than null, so a caller sees null only when the provider
            // returns no bundle.
            0
        }
    }

    /**
     * Pads pick the sw711dp land or port block. Folds pick sw696dp land, sw696dp port only on a
     * large display, and otherwise sw392dp; every other device also gets sw392dp. A false dark
     * flag selects the black variant and true selects the white one.
     */
    fun getDeskColorBlockForColumn(context: Context, dark: Boolean): Int {
        if (DeviceUtil.isPad()) {
            return if (DeviceUtil.isDisplayLandScape(context)) {
                if (!dark) {
                    R.drawable.kg_miui_home_desktop_black_sw711dp_land
                } else {
                    R.drawable.kg_miui_home_desktop_white_sw711dp_land
                }

            } else {
                if (!dark) {
                    R.drawable.kg_miui_home_desktop_black_sw711dp_port
                } else {
                    R.drawable.kg_miui_home_desktop_white_sw711dp_port
                }
            }
        }
        if (DeviceUtil.isFold()) {
            return if (DeviceUtil.isDisplayLandScape(context)) {
                if (!dark) {
                    R.drawable.kg_miui_home_desktop_black_sw696dp_land
                } else {
                    R.drawable.kg_miui_home_desktop_white_sw696dp_land
                }
            } else if (DeviceUtil.isLargeDisplay(context)) {
                if (!dark) {
                    R.drawable.kg_miui_home_desktop_black_sw696dp_port
                } else {
                    R.drawable.kg_miui_home_desktop_white_sw696dp_port
                }
            } else {
                if (!dark) {
                    R.drawable.kg_miui_home_desktop_black_sw392dp
                } else {
                    R.drawable.kg_miui_home_desktop_white_sw392dp
                }
            }
        }
        return if (!dark) {
            R.drawable.kg_miui_home_desktop_black_sw392dp
        } else {
            R.drawable.kg_miui_home_desktop_white_sw392dp
        }
    }


    fun obtainHomeLayoutDrawable(context: Context, dark: Boolean): Int {
        // Tablet and Fold
        if (DeviceUtil.isPad() || DeviceUtil.isFold()) {
            return getDeskColorBlockForColumn(context, dark)
        }
        // Phone
        var res = if (!dark) {
            R.drawable.kg_miui_home_desktop_black
        } else {
            R.drawable.kg_miui_home_desktop_white
        }
        Log.d(TAG, "obtainHomeLayoutDrawable start,dark is $dark")
        // 1: phone, 4: flip
        if (DeviceHelper.detectType(context) != 1 && DeviceHelper.detectType(
                context
            ) != 4
        ) {
            // Any type other than 1 or 4 keeps the default phone drawable without querying the
            // launcher.
            Log.d(TAG, "obtainHomeLayoutDrawable not phone")
            return res
        }
        // Blocks the calling thread until runSyncWithTimeOut returns. A null result, or any count
        // other than 5 (for example 4 or the 0 from a failed query), leaves the default drawable.
        runBlocking {
            runSyncWithTimeOut(Dispatchers.IO, 100, true) {
                obtainHomeColumnNums(context)
            }?.let {
                Log.d(TAG, "column number is $it")
                if (it == 5) {
                    res = if (!dark) {
                        R.drawable.kg_miui_home_desktop_five_black
                    } else {
                        R.drawable.kg_miui_home_desktop_five_white
                    }
                    Log.d(TAG, "obtainHomeLayoutDrawable end2")
                    // Leaves only the runBlocking block, skipping the end1 log; res has already
                    // been replaced.
                    return@runBlocking
                }
            }
            Log.d(TAG, "obtainHomeLayoutDrawable end1")
        }
        Log.d(TAG, "obtainHomeLayoutDrawable end")
        return res
    }

    fun isDarkWallpaper(bitmap: Bitmap?): Boolean {
        if (bitmap == null) {
            return false
        }
        // The wallpaper counts as dark when bit 0 of the generated colorHints is clear; a null
        // bitmap is never dark.
        return (MiuiWallpaperColors.generateWallpaperColors(bitmap).colorHints and 1) == 0
    }

    // 1: phone, 2: tablet, 3: fold inside, 4: flip, 5: fold outside, 11: automotive
    fun detectType() = when {
        // The flags are tested in this order, so a device reporting both IS_FOLD_INSIDE and
        // IS_TABLET gets 3; when none are set the result is 1.
        miuix.os.Build.IS_FOLD_INSIDE -> 3
        miuix.os.Build.IS_FLIP -> 4
        miuix.os.Build.IS_FOLD_OUTSIDE -> 5
        miuix.os.Build.IS_TABLET -> 2
        miuix.os.Build.IS_AUTOMOTIVE -> 11
        else -> 1
    }

    fun isFlipDevice(deviceType: Int) = deviceType == 4

    fun isFoldDevice(deviceType: Int) = deviceType == 3

    fun isPhoneDevice(deviceType: Int) = deviceType == 1

    fun isTabletDevice(deviceType: Int) = deviceType == 2

    fun isPhoneOrFlipDevice(deviceType: Int) =
        isPhoneDevice(deviceType) || isFlipDevice(deviceType)

    /**
     * Recomputes detectType on every call and is true for codes 4 and 3 but not for 5.
     */
    fun isFlipOrFoldDevice() = detectType().let {
        isFlipDevice(it) || isFoldDevice(it)
    }

    fun isActivityPinned(activity: Context?) : Boolean {
        if (activity == null) {
            return false
        }
        if (activityManager == null) {
            // For an Activity the service is fetched through the application context, so the
            // cached manager is not obtained from the activity itself.
            activityManager = if (activity is Activity) {
                activity.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            } else {
                activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            }
        }
        // True only in LOCK_TASK_MODE_PINNED; the LOCKED and NONE states both give false.
        return activityManager?.lockTaskModeState == ActivityManager.LOCK_TASK_MODE_PINNED
    }

}

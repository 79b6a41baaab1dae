/*
 * Resolves what lock-screen shortcuts refer to in other apps: application info, the app's
 * Resources, and labels and icons inside those Resources. It also checks that a flattened activity
 * exists and reads the bundled white list. Callers get Resources from getResourcesForApplication
 * first and pass them to the string and drawable lookups. Those lookups share resolveId, which
 * turns a shortcut's "@<id>" or name into a resource id. Only constants are kept, so calls may
 * come in any order.
 */
package com.miui.keyguard.shortcuts.utils

import android.content.ComponentName
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import java.io.IOException
import java.util.Locale

/**
 * Package-manager lookups for the apps that offer lock-screen shortcuts. A shortcut names its label and icon as
 * "@<id>" (a compiled reference in the app's XML) or as a resource name in the app's package. Every lookup that
 * fails is logged and answers null (or false, or an empty list), never throws.
 */
object PackageUtils {
    private const val TAG = "PackageUtils"

    /** The default white list of shortcuts, shipped in this app's assets. */
    private const val WHITE_LIST_ASSET = "keyguard_shortcuts_white_list.json"

    fun getApplicationInfo(context: Context, packageName: String?): ApplicationInfo? {
        // Null and "" return before the package manager is asked, so no lookup or log happens for
        // them.
        if (packageName.isNullOrEmpty()) return null
        return try {
            // GET_META_DATA makes the returned info carry the app's manifest meta-data bundle.
            context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.logD(TAG, "getApplicationInfo: $packageName not installed")
            null
        }
    }

    fun getInstalledApplications(context: Context): List<ApplicationInfo> =
        context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)

    fun getResourcesForApplication(context: Context, packageName: String): Resources? =
        try {
            context.packageManager.getResourcesForApplication(packageName)
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.logW(TAG, "getResourcesForApplication: $packageName not found")
            null
        }

    fun getResourcesForApplication(context: Context, appInfo: ApplicationInfo): Resources? =
        try {
            context.packageManager.getResourcesForApplication(appInfo)
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.logW(TAG, "getResourcesForApplication: ${appInfo.packageName} not found")
            null
        }

    fun getStringFromApplication(res: Resources, packageName: String?, nameId: String?): String? {
        val id = resolveId(res, packageName, nameId, "string")
        // Id 0 is resolveId's "not found", so no resource call is made for it.
        return if (id == 0) null else try {
            res.getString(id)
        } catch (e: Resources.NotFoundException) {
            LogUtils.logW(TAG, "getStringFromApplication: $packageName $nameId not found")
            null
        }
    }

    fun getDrawableFromApplication(context: Context, res: Resources, packageName: String?, iconId: String?): Drawable? {
        var id = resolveId(res, packageName, iconId, "drawable")
        // Icons may sit in either folder: "ic_launcher" is tried as drawable/ic_launcher, then as
        // mipmap/ic_launcher. A compiled "@<id>" resolves on the first try.
        if (id == 0) id = resolveId(res, packageName, iconId, "mipmap")
        return if (id == 0) null else try {
            res.getDrawable(id, context.theme)
        } catch (e: Resources.NotFoundException) {
            LogUtils.logW(TAG, "getDrawableFromApplication: $packageName $iconId not found")
            null
        }
    }

    /** The shortcut's label in the given language, whatever the device's locale. */
    fun getShortcutNameForLanguage(context: Context, packageName: String?, locale: Locale, nameId: String?): String? {
        val res = getResourcesForApplication(context, packageName ?: return null) ?: return null
        // A copy, so the app's shared Resources keep the device locale. The new Resources reuse
        // the same assets with only the locale changed.
        val config = Configuration(res.configuration)
        config.setLocale(locale)
        @Suppress("DEPRECATION")
        val localized = Resources(res.assets, res.displayMetrics, config)
        return getStringFromApplication(localized, packageName, nameId)
    }

    /** Whether the activity, given as a flattened component name ("package/class"), is installed. */
    fun checkMagazineLeftScreenActivityExist(context: Context, activity: String?): Boolean {
        // A string without a '/' can't be unflattened and yields false, as does null.
        val component = ComponentName.unflattenFromString(activity ?: return false) ?: return false
        return try {
            context.packageManager.getActivityInfo(component, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** The default white list JSON, or "" when it cannot be read. */
    fun loadJsonFromAssets(context: Context): String =
        try {
            // use closes the reader even when reading throws.
            context.assets.open(WHITE_LIST_ASSET).bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            LogUtils.logE(TAG, "loadJsonFromAssets: $WHITE_LIST_ASSET", e)
            ""
        }

    private fun resolveId(res: Resources, packageName: String?, name: String?, type: String): Int {
        if (name.isNullOrEmpty()) return 0
        // "@123" returns 123 as it is. "@string/app_name" is not a number, so it falls through to
        // a lookup of app_name under the given type and package.
        if (name.startsWith("@")) {
            name.substring(1).toIntOrNull()?.let { return it }
        }
        // getIdentifier answers 0 when nothing matches, which callers treat as absent. A plain
        // name without '/' is looked up whole.
        return res.getIdentifier(name.substringAfterLast('/'), type, packageName)
    }
}

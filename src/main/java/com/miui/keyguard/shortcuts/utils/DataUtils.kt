/*
 * Finds, stores, backs up and restores lock-screen shortcut entries. Shortcuts are found by
 * scanning installed apps whose metadata points at an XML resource: each `intent` element there
 * becomes a ShortcutEntity, and one app's entries can be searched by tag. The chosen left and
 * right entries are stored as pretty-printed Gson JSON in two secure settings keys and parsed back
 * into entities. On restore, each saved entry is looked up again in the app installed now before
 * it is written back. A whitelist of "package-tag" keys comes from cloud settings data, with an
 * assets JSON as the fallback, and suspend wrappers run the blocking calls on the IO dispatcher.
 */
package com.miui.keyguard.shortcuts.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.net.Uri
import android.os.Trace
import android.provider.MiuiSettings
import android.provider.Settings

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.miui.aod.utils.MiuiSettingsUtils
import com.miui.keyguard.shortcuts.data.ShortcutEntity
import com.miui.keyguard.shortcuts.utils.LogUtils.logD
import com.miui.keyguard.shortcuts.utils.LogUtils.logE
import com.miui.keyguard.shortcuts.utils.LogUtils.logI
import com.miui.keyguard.shortcuts.utils.PackageUtils.checkMagazineLeftScreenActivityExist
import com.miui.keyguard.shortcuts.utils.PackageUtils.getApplicationInfo
import com.miui.keyguard.shortcuts.utils.PackageUtils.getInstalledApplications
import com.miui.keyguard.shortcuts.utils.PackageUtils.getResourcesForApplication
import com.miui.keyguard.shortcuts.utils.PackageUtils.loadJsonFromAssets
import com.xiaomi.settingsdk.backup.data.DataPackage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

import miuix.os.Build

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

object DataUtils {

    /**
     * Default-constructed entity that buildShortcutDataDefault returns when a default shortcut
     * cannot be resolved; it is one shared instance, so any change to it is seen by every holder.
     */
    val EMPTY_ENTITY: ShortcutEntity = ShortcutEntity()
    val UNKNOWN_ENTITY: ShortcutEntity = ShortcutEntity(
        packageName = "unknown",
        tag = "unknown"
    )

    /**
     * Content URIs of the same two secure keys that saveShortcutDataToSettings writes, so
     * observers can watch the saved left and right entries.
     */
    val SHORTCUT_DATA_LEFT_URI: Uri = Settings.Secure.getUriFor("keyguard_shortcut_left")
    val SHORTCUT_DATA_RIGHT_URI: Uri = Settings.Secure.getUriFor("keyguard_shortcut_right")

    private const val TAG = "DataUtils"

    /**
     * Cache of the assets whitelist, filled on first successful read; once it is non-empty it is
     * returned as-is for the rest of the process.
     */
    private val defaultWhiteItems = mutableListOf<String>()

    /**
     * Each entry becomes "packageName-tag" through buildUniqueTag, e.g.
     * [{"packageName":"a","tag":"b"}] gives ["a-b"]. Non-empty cloud data takes priority, and the
     * result is never a mix of cloud and default entries.
     */
    fun loadWhiteItems(context: Context): List<String> {
        val list = mutableListOf<String>()
        val jsonString = MiuiSettings.SettingsCloudData.getCloudDataString(
            context.contentResolver, "miui_keyguard_shortcuts",
            "white_list_shortcuts", ""
        )
        if (!jsonString.isNullOrEmpty()) {
            logI(TAG, "loadWhiteItems from cloud, jsonString = $jsonString")
            try {
                val jsonArray = JSONArray(jsonString)
                val length = jsonArray.length()
                for (i in 0 until length) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    list.add(
                        buildUniqueTag(
                            jsonObject.getString("packageName"),
                            jsonObject.getString("tag")
                        )
                    )
                }
            } catch (e: Exception) {
                logE(TAG, "cloud data update : $e")
                // Clearing is needed because elements before the bad one were already added; any
                // failure, even a missing key in one element, discards the whole cloud list.
                list.clear()
                list.addAll(getDefaultWhiteItems(context))
            }
        } else {
            list.addAll(getDefaultWhiteItems(context))
        }
        return list
    }

    /**
     * Visits each app from getInstalledApplications, skips apps with no metadata, and concatenates
     * each app's parsed shortcuts. isCancelled is checked before every app and is also passed into
     * the per-app parser, so a cancel returns the partial list collected so far, not an empty one.
     */
    fun getAllShortcutsDataInApps(
        context: Context,
        isCancelled: (() -> Boolean)?
    ): List<ShortcutEntity> {
        Trace.beginSection("getAllShortcutsDataInApps")
        val startTime = System.currentTimeMillis()
        val installedApplications = getInstalledApplications(context)
        val allShortcuts = mutableListOf<ShortcutEntity>()
        for (application in installedApplications) {
            if (isCancelled?.invoke() == true) {
                logD(TAG, "getAllShortcutsDataInApps cancelled, return")
                // The trace section is closed on this early return as well as at the end, so begin
                // and end calls stay balanced.
                Trace.endSection()
                return allShortcuts
            }
            val metaData = application.metaData
            if (metaData == null) {
                continue
            }
            val packageName = application.packageName
            allShortcuts.addAll(
                getShortcutDataFromApplication(
                    application,
                    packageName,
                    context,
                    isCancelled
                )
            )
        }
        Trace.endSection()
        val endTime = System.currentTimeMillis()
        logD(TAG, "getAllShortcutsDataInApps size: ${allShortcuts.size}, cost:${endTime - startTime}ms")
        return allShortcuts
    }

    /**
     * The lambda reads isActive of this withContext block's context, so cancelling the calling
     * coroutine lets the blocking scan stop between apps or XML events.
     */
    suspend fun fetchInstalledShortcuts(context: Context): List<ShortcutEntity> {
        return withContext(Dispatchers.IO) {
            getAllShortcutsDataInApps(context) {
                !coroutineContext.isActive
            }
        }
    }

    /**
     * Reads the int metadata "miui_keyguard_shortcuts" as an XML resource id, and 0 (absent)
     * yields an empty list. Then it builds one entity per `intent` start tag from the
     * android-namespace attributes, and any attribute that is absent comes through as null. Each
     * entity gets the packageName argument, not appInfo.packageName, and any parse error is logged
     * while the entries built so far are still returned.
     */
    fun getShortcutDataFromApplication(
        appInfo: ApplicationInfo,
        packageName: String,
        context: Context,
        isCancelled: (() -> Boolean)? = null,
        checkIsAvailable: Boolean = true
    ): List<ShortcutEntity> {
        val shortcuts = mutableListOf<ShortcutEntity>()
        val metaData = appInfo.metaData
        var resId = 0
        if (metaData != null) {
            resId = metaData.getInt("miui_keyguard_shortcuts", 0)
        }
        if (resId == 0) return shortcuts
        var parser: XmlResourceParser? = null

        // A null Resources from getResourcesForApplication leaves parser null, so the result is an
        // empty list, the same as a missing resource.
        try {
            val resourcesForApplication =
                getResourcesForApplication(context, appInfo)
            parser = resourcesForApplication?.getXml(resId)
        } catch (e: Resources.NotFoundException) {
            // Missing shortcut config resource: the app provides no shortcuts
        }

        if (parser != null) {
            try {
                while (parser.next() != XmlPullParser.END_DOCUMENT ) {
                    // Cancellation is checked once per parse event. Returning here skips the
                    // availability update below, but the finally block still closes the parser.
                    if (isCancelled?.invoke() == true) {
                        logD(TAG, "getShortcutDataFromApplication cancelled, return")
                        return shortcuts
                    }

                    if (parser.eventType == XmlPullParser.START_TAG && "intent" == parser.name) {
                        val name = parser.getAttributeValue(
                            "http://schemas.android.com/apk/res/android", "name"
                        )

                        val targetPackage = parser.getAttributeValue(
                            "http://schemas.android.com/apk/res/android", "targetPackage"
                        )

                        val targetClass = parser.getAttributeValue(
                            "http://schemas.android.com/apk/res/android", "targetClass"
                        )

                        val action = parser.getAttributeValue(
                            "http://schemas.android.com/apk/res/android", "action"
                        )

                        val data = parser.getAttributeValue(
                            "http://schemas.android.com/apk/res/android", "data"
                        )

                        val icon = parser.getAttributeValue(
                            "http://schemas.android.com/apk/res/android", "icon"
                        )

                        val tag = parser.getAttributeValue(
                            "http://schemas.android.com/apk/res/android", "tag"
                        )

                        logD(TAG,
                            "name: $name, targetPackage: $targetPackage, targetClass: $targetClass, " +
                                "action: $action, data : $data, icon: $icon, tag = $tag")

                        // If building the entity's name or drawable throws, the catch below ends
                        // parsing for the whole package, and only the earlier entries are kept.
                        ShortcutEntity(
                            packageName = packageName,
                            nameId = name,
                            action = action,
                            data = data,
                            iconId = icon,
                            tag = tag,
                            targetClass = targetClass,
                            targetPackage = targetPackage
                        ).apply {
                            buildShortcutNameAndDrawable(context)
                        }.let { shortcut ->
                            shortcuts.add(shortcut)
                        }
                    }
                }

                // The availability update runs once per package after all entries are parsed;
                // passing false skips the content-provider call it may make.
                if (checkIsAvailable) {
                    updateShortcutAvailableProviderFromApplication(context, packageName, shortcuts)
                }
            } catch (e: Exception) {
                logE(TAG, "Error parsing XML for package: $packageName", e)
            } finally {
                parser.close()
            }
        }

        return shortcuts
    }

    // Only fashion gallery shortcuts depend on the magazine provider's availability
    private fun updateShortcutAvailableProviderFromApplication(context: Context, packageName: String,
                                                               shortcuts: List<ShortcutEntity>) {
        // Every shortcut of the matching package gets the same result from one provider query;
        // shortcuts from other packages keep their isAvailable unchanged.
        if (shortcuts.isEmpty()) return
        when (packageName) {
            "com.miui.android.fashiongallery" -> {
                val shortcutAvailable = getShortcutAvailable(context)
                shortcuts.forEach { shortcut ->
                    if (shortcut.isAvailable != shortcutAvailable) {
                        shortcut.isAvailable = shortcutAvailable
                    }
                }
            }
        }
    }

    suspend fun isFashionGalleryShortcutAvailable(context: Context): Boolean {
        return withContext(Dispatchers.IO) {
            getShortcutAvailable(context)
        }
    }

    /**
     * Calls the provider method "getTransitionInfo" and reads "result_json", then passes its
     * "leftscreen_activity" value to checkMagazineLeftScreenActivityExist. A missing key passes ""
     * because optString is used. The result is false when the call throws, the bundle is null or
     * the JSON is invalid. This is a blocking cross-process call, which is why
     * isFashionGalleryShortcutAvailable moves it to IO.
     */
    fun getShortcutAvailable(context: Context): Boolean {
        var resultJson: String? = null
        try {
            val provider = context.contentResolver
                .call(
                    Uri.parse(
                        "content://com.miui.android.fashiongallery.lockscreen_magazine_provider"
                    ),
                    "getTransitionInfo",
                    null,
                    null
                )
            resultJson = provider?.getString("result_json")
        } catch (e: Exception) {
            logE(TAG, "getShortcutAvailable call provider error", e)
        }
        logD(TAG, "getShortcutAvailable resultJson = $resultJson")
        var available = false
        resultJson?.let {
            try {
                val activity = JSONObject(it).optString("leftscreen_activity")
                available = checkMagazineLeftScreenActivityExist(context, activity)
            } catch (e: Exception) {
                logE(TAG, "getShortcutAvailable parse json error", e)
            }
        }
        return available
    }

    /**
     * Writes the pretty-printed Gson JSON of itemData to the left or right key, and reason is only
     * logged. A null itemData is serialized by Gson as the text "null", which
     * getShortcutDataFromSettings later parses back to null. Write failures are logged and not
     * rethrown.
     */
    fun saveShortcutDataToSettings(
        context: Context,
        isLeft: Boolean,
        itemData: ShortcutEntity?,
        reason: String
    ) {
        logD(TAG, "saveShortcutDataToSettings, isLeft=$isLeft, data=$itemData, reason:$reason")
        try {
            val uri = if (isLeft) "keyguard_shortcut_left" else "keyguard_shortcut_right"
            MiuiSettingsUtils.Secure.putString(context.contentResolver, uri,
                GsonBuilder().setPrettyPrinting().create().toJson(itemData))
        } catch (e: Exception) {
            logE(TAG, "Error saving shortcut data to settings", e)
        }
    }

    suspend fun saveShortcutDataToSettingsAsync(
        context: Context,
        isLeft: Boolean,
        itemData: ShortcutEntity?,
        reason: String
    ) {
        return withContext(Dispatchers.IO) {
            saveShortcutDataToSettings(context, isLeft, itemData, reason)
        }
    }

    /**
     * Returns the raw stored text, which is null when the key was never written.
     */
    fun getJsonFromSettings(context: Context, isLeft: Boolean): String? {
        val uri = if (isLeft) "keyguard_shortcut_left" else "keyguard_shortcut_right"
        return MiuiSettingsUtils.Secure.getString(context.contentResolver, uri)
    }

    /**
     * A null or empty package or tag returns null without any package lookup. Otherwise the app's
     * whole shortcut XML is parsed and the first entry whose tag matches is returned, so with
     * duplicate tags the earliest in XML order wins. When no entry matches, the result is null.
     */
    fun fetchShortcutFromApp(
        context: Context,
        packageName: String?,
        tag: String?,
        checkIsAvailable: Boolean = true
    ): ShortcutEntity? {
        if (packageName.isNullOrEmpty() || tag.isNullOrEmpty()) {
            return null
        }
        return fetchShortcutsFromApp(context, packageName, checkIsAvailable).find {
            it.tag == tag
        }
    }


    /**
     * Absent or empty settings text gives null; otherwise the parse follows
     * getShortcutDataFromJson, so malformed JSON also gives null.
     */
    fun getShortcutDataFromSettings(context: Context, isLeft: Boolean): ShortcutEntity? {
        val jsonFromSettings = getJsonFromSettings(context, isLeft)
        return if (jsonFromSettings.isNullOrEmpty()) {
            null
        } else {
            getShortcutDataFromJson(jsonFromSettings)
        }
    }

    /**
     * Pretty printing has no effect on parsing. Any Gson failure is logged and turned into null,
     * so callers only need to handle null.
     */
    fun getShortcutDataFromJson(itemData: String): ShortcutEntity? {
        return try {
            logD(TAG, "getShortcutDataFromSettings, itemData=$itemData")
            GsonBuilder().setPrettyPrinting().create().fromJson(itemData, ShortcutEntity::class.java)
        } catch (e: Exception) {
            logE(TAG, "Error loading shortcut data from settings", e)
            null
        }
    }

    /**
     * The TypeToken keeps the element type at runtime, so the list holds ShortcutEntity objects.
     * Empty input, the literal "null" (for which Gson returns null) and malformed JSON all give an
     * empty list.
     */
    fun jsonToShortcuts(json: String): List<ShortcutEntity> {
        if (json.isEmpty()) {
            return emptyList()
        }
        return try {
            val type = object : TypeToken<List<ShortcutEntity>>() {}.type
            Gson().fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            logE(TAG, "jsonToShortcuts error: ${e.message}, json=$json")
            emptyList()
        }
    }

    /**
     * Parses the "white_list_shortcuts" array of the assets JSON into "package-tag" keys. Unlike
     * the cloud path, a bad element here is logged and skipped while the others are kept. An empty
     * assets string returns an empty list without caching anything, so the next call reads the
     * assets again. The mutable cache itself is returned.
     */
    private fun getDefaultWhiteItems(context: Context): List<String> {
        if (defaultWhiteItems.isNotEmpty()) {
            return defaultWhiteItems
        }
        try {
            val assetsString = loadJsonFromAssets(context)
            if (assetsString.isEmpty()) {
                return emptyList()
            }
            val whiteListShortcuts = JSONObject(assetsString)
                .getJSONArray("white_list_shortcuts")
            val length = whiteListShortcuts.length()

            for (i in 0 until length) {
                try {
                    val shortcut = whiteListShortcuts.getJSONObject(i)
                    val packageName = shortcut.getString("packageName")
                    val tag = shortcut.getString("tag")
                    defaultWhiteItems.add(buildUniqueTag(packageName, tag))
                } catch (e: JSONException) {
                    logE(TAG, "getDefaultWhiteItems json error: $e")
                }
            }
        } catch (e: JSONException) {
            logE(TAG, "getDefaultWhiteItems error: $e")
        }
        return defaultWhiteItems
    }

    /**
     * Does nothing on tablets. Copies the raw text of both keys into one object stored under
     * "json_key_shortcut_Settings". Android's JSONObject.put drops a name whose value is null, so
     * an unset side is left out of the backup, and restore's has() check then skips it.
     */
    @JvmStatic
    fun backupShortcutSettings(context: Context, dataPackage: DataPackage) {
        if (Build.IS_TABLET) return
        // 保存功能入口数据
        val settingJson = JSONObject()
        try {
            settingJson.put(
                "keyguard_shortcut_left",
                MiuiSettingsUtils.Secure.getString(
                    context.contentResolver,
                    "keyguard_shortcut_left"
                )
            )
            settingJson.put(
                "keyguard_shortcut_right",
                MiuiSettingsUtils.Secure.getString(
                    context.contentResolver,
                    "keyguard_shortcut_right"
                )
            )
            dataPackage.addKeyJson("json_key_shortcut_Settings", settingJson)
            logI(TAG, "backupShortcutSettings: settingJson = $settingJson")
        } catch (e: JSONException) {
            logE(TAG, "backupShortcutSettings ", e)
        }
    }

    /**
     * Null parts become the text "null", e.g. (null, "x") gives "null-x" and ("a", "b") gives
     * "a-b".
     */
    fun buildUniqueTag(packageName: String?, tag: String?): String {
        return "$packageName-$tag"
    }

    /**
     * Does nothing on tablets. For each side in the backup, the saved entry is resolved again
     * through buildNewDataJson, and the setting is written only when that resolution succeeds.
     * Otherwise the current value is left unchanged. A backup value that is not a JSONObject makes
     * the cast throw, which the outer catch logs.
     */
    @JvmStatic
    fun restoreShortcutData(context: Context, dataPackage: DataPackage) {
        if (Build.IS_TABLET) return
        // 恢复功能入口数据
        try {
            if (dataPackage["json_key_shortcut_Settings"] != null) {
                val data = dataPackage["json_key_shortcut_Settings"]!!
                    .value as JSONObject
                logD(TAG, "restoreShortcutData: data = $data")
                if (data.has("keyguard_shortcut_left")) {
                    data.optString("keyguard_shortcut_left")
                        .let { buildNewDataJson(context, it) }
                        ?.let {
                            MiuiSettingsUtils.Secure.putString(
                                context.contentResolver,
                                "keyguard_shortcut_left", it
                            )
                        }
                }
                if (data.has("keyguard_shortcut_right")) {
                    data.optString("keyguard_shortcut_right")
                        .let { buildNewDataJson(context, it) }
                        ?.let {
                            MiuiSettingsUtils.Secure.putString(
                                context.contentResolver,
                                "keyguard_shortcut_right", it
                            )
                        }
                }
            }
        } catch (e: java.lang.Exception) {
            logE(TAG, "restoreShortcutData: ", e)
        }
    }


    /**
     * An app that is not installed gives an empty list. No cancellation callback is passed, so the
     * parse always runs to the end of the file.
     */
    private fun fetchShortcutsFromApp(
        context: Context,
        packageName: String,
        checkIsAvailable: Boolean
    ): List<ShortcutEntity> {
        val application = getApplicationInfo(context, packageName)
        return if (application == null) {
            emptyList()
        } else {
            getShortcutDataFromApplication(
                application,
                packageName, context,
                checkIsAvailable = checkIsAvailable
            )
        }
    }

    suspend fun fetchShortcutFromAppAsync(
        context: Context, packageName: String?,
        tag: String?, checkIsAvailable: Boolean = true
    ): ShortcutEntity? {
        return withContext(Dispatchers.IO) {
            fetchShortcutFromApp(context, packageName, tag, checkIsAvailable)
        }
    }

    /**
     * Parses the saved entity, takes its packageName and tag, looks them up in the app installed
     * now with the availability check, and serializes that fresh entity. The written fields
     * therefore come from the current app, not from the backup. Null or an exception at any step
     * gives null, and the caller then writes nothing.
     */
    private fun buildNewDataJson(context: Context, json: String): String? {
        return runCatching {
            val shortcutDataFromJson = getShortcutDataFromJson(json)
            shortcutDataFromJson?.let { shortcut ->
                fetchShortcutFromApp(context, shortcut.packageName, shortcut.tag)
            }?.let { item ->
                GsonBuilder().setPrettyPrinting().create().toJson(item)
            }
        }.getOrNull()
    }

    private fun buildShortcutDataLeftDefault(context: Context): ShortcutEntity {
        logD(TAG, "buildShortcutDataLeftDefault")
        val internationalBuild = Build.IS_INTERNATIONAL_BUILD
        // International builds default the left slot to the fashiongallery entry; other builds use
        // the flashlight entry from the system UI plugin package.
        val packageName = if (internationalBuild) "com.miui.android.fashiongallery" else "miui.systemui.plugin"
        val tag = if (internationalBuild) "GLOBAL_WC_HOMEPAGE" else "FLASHLIGHT_SET"
        return buildShortcutDataDefault(
            context,
            packageName,
            tag
        )
    }

    private fun buildShortcutDataRightDefault(context: Context): ShortcutEntity {
        logD(TAG, "buildShortcutDataRightDefault")
        return buildShortcutDataDefault(
            context,
            "com.android.camera",
            "CAMERA_CAPTURE"
        )
    }

    /**
     * Returns EMPTY_ENTITY when the default app for that side is missing or does not declare the
     * expected tag, so callers never receive null.
     */
    fun buildDefaultShortcutData(context: Context, isLeft: Boolean): ShortcutEntity {
        return if (isLeft) buildShortcutDataLeftDefault(
            context
        ) else buildShortcutDataRightDefault(context)
    }

    private fun buildShortcutDataDefault(
        context: Context,
        packageName: String,
        tag: String
    ): ShortcutEntity {
        logD(TAG, "buildShortcutData, packageName=$packageName, tag=$tag")
        // Checking that the app is installed first avoids parsing when it is absent. A found
        // entity is a freshly parsed instance, so setting isSystemDefault and calling
        // updateAvailable affects only the returned object.
        if (PackageUtils.getApplicationInfo(context, packageName) != null) {
            val itemData = fetchShortcutFromApp(
                context,
                packageName,
                tag
            )
            itemData?.let { data ->
                data.isSystemDefault = true
                data.updateAvailable(context)
            }
            if (itemData != null) {
                return itemData
            }
        }
        return EMPTY_ENTITY
    }
}

/*
 * Describes one lock-screen shortcut: stored identity fields, plus transient display state (name,
 * tracking name, icon, availability) loaded later from the shortcut's own package resources.
 * Identity rests on a lazily built uniqueTag from packageName and tag, and the comparisons build
 * on it: tag only, then the full fingerprint, then the two flags as well.
 * buildShortcutNameAndDrawable fills the display fields, either blocking or on the IO dispatcher.
 * getNewDrawable and getNewShortcutName return fresh values without storing them. startActivity
 * turns the record into an Intent and launches it for the current user.
 */
package com.miui.keyguard.shortcuts.data

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.UserHandle
import androidx.annotation.Keep
import com.miui.keyguard.shortcuts.utils.DataUtils
import com.miui.keyguard.shortcuts.utils.LogUtils
import com.miui.keyguard.shortcuts.utils.PackageUtils
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Keep
data class ShortcutEntity(
    @Transient var index: Int = 0,
    val packageName: String? = null,
    val nameId: String? = null,
    val action: String? = null,
    val data: String? = null,
    val iconId: String? = null,
    val tag: String? = null,
    val targetClass: String? = null,
    val targetPackage: String? = null,
    var isSystemDefault: Boolean = false,
    var isOverlay: Boolean = false,
    @Transient var shortcutName: String? = null,
    @Transient var shortcutTrackName: String? = null,
    @Transient var drawable: Drawable? = null,
    @Transient var isAvailable: Boolean = true
) {
    @Transient
    private var _uniqueTag: String? = null
    /**
     * Computed on first read and then cached; this is sound because packageName and tag are
     * immutable vals.
     */
    val uniqueTag: String get() = _uniqueTag ?: buildUniqueTag().also { _uniqueTag = it }

    private fun buildUniqueTag(): String =
        if (isEmpty()) "empty_unique_tag" else DataUtils.buildUniqueTag(packageName, tag)

    /**
     * Either field missing is enough: packageName "a" with tag "" counts as empty.
     */
    fun isEmpty(): Boolean = packageName.isNullOrEmpty() || tag.isNullOrEmpty()

    /**
     * Matches by reference or by tag, so a copy of UNKNOWN_ENTITY also counts as unknown.
     */
    fun isUnknown(): Boolean =
        this === DataUtils.UNKNOWN_ENTITY || uniqueTag == DataUtils.UNKNOWN_ENTITY.uniqueTag

    fun isEmptyOrUnknown(): Boolean = isEmpty() || isUnknown()

    fun isCurrentApp(packageName: String): Boolean {
        LogUtils.logD(TAG, "isCurrentApp, this.packageName=${this.packageName}, packageName=$packageName")
        return this.packageName == packageName
    }

    fun isUniqueTagSame(entity: ShortcutEntity?): Boolean = entity != null && uniqueTag == entity.uniqueTag

    /**
     * With a null argument this returns true only when this entity is empty, since every empty
     * entity shares the tag "empty_unique_tag".
     */
    fun isSameShortcut(entity: ShortcutEntity?): Boolean =
        if (entity != null) isSameShortcutFingerprint(entity) &&
                isSystemDefault == entity.isSystemDefault &&
                isOverlay == entity.isOverlay
        else uniqueTag == "empty_unique_tag"

    /**
     * 指纹：uniqueTag, nameId, action, data, iconId, targetPackage, targetClass 都匹配说明是同一个快捷方式
     */
    fun isSameShortcutFingerprint(otherEntity: ShortcutEntity): Boolean =
        // 使用 uniqueTag 包含了 packageName + tag
        uniqueTag == otherEntity.uniqueTag &&
                nameId == otherEntity.nameId &&
                action == otherEntity.action &&
                data == otherEntity.data &&
                iconId == otherEntity.iconId &&
                targetPackage == otherEntity.targetPackage &&
                targetClass == otherEntity.targetClass
                        
    /**
     * 是否需要更新可用性，目前只处理时装相册应用场景
     */
    private fun isNeedUpdateAvailable(): Boolean = isFashionGallery()
    
    fun isFashionGallery(): Boolean = packageName == "com.miui.android.fashiongallery"

    /**
     * 更新 shortcut 可用性，通过 DataUtils.getShortcutAvailable(context) 检测，状态变化时返回 true
     */
    fun updateAvailable(context: Context): Boolean {
        // Only the fashion gallery package is checked; every other package returns false and keeps
        // its current isAvailable.
        if (isNeedUpdateAvailable()) {
            val newAvailable = DataUtils.getShortcutAvailable(context)
            // Returns true only on a change, so callers can refresh just when the state flips.
            if (isAvailable != newAvailable) {
                isAvailable = newAvailable
                return true
            }
        }
        return false
    }
    
    /**
     * 异步获取新的状态
     */
    suspend fun isNewAvailable(context: Context): Boolean =
        if (isNeedUpdateAvailable()) {
            // Unlike updateAvailable, the result is returned but not stored in isAvailable; other
            // packages are always reported available.
            DataUtils.isFashionGalleryShortcutAvailable(context)
        } else {
            true
        }

    /**
     * An unavailable shortcut hides its icon even when a drawable was already loaded.
     */
    fun getDrawableWithAvailable(): Drawable? = if (isAvailable) drawable else null

    /**
     * 获取 Shortcut drawable 和 name，注意此方法不能在主线程中调用
     *
     * 调用之前需要置空 shortcutName, shortcutTrackName, drawable，要不读到的是上次的旧数据
     */
    fun buildShortcutNameAndDrawable(context: Context) {
        // Only the tracking name is reset here; shortcutName and drawable keep whatever they held
        // before.
        if (isEmptyOrUnknown()) {
            shortcutTrackName = "无"
            return
        }
        val pkgName = packageName
        if (pkgName != null) {
            val res = PackageUtils.getResourcesForApplication(context, pkgName)
            // If the package's resources cannot be loaded, the name and drawable are left
            // unchanged, which is why callers must clear them first.
            if (res != null) {
                shortcutName = PackageUtils.getStringFromApplication(res, this.packageName, nameId)
                drawable = PackageUtils.getDrawableFromApplication(context, res, this.packageName, iconId)
            }
        }

        shortcutTrackName = if (packageName.isNullOrEmpty()) {
            "无"
        } else {
            // Looked up with Locale.CHINESE regardless of device locale, so the tracking name
            // stays stable across languages; a null lookup falls back to a fixed marker.
            PackageUtils.getShortcutNameForLanguage(context, packageName, Locale.CHINESE, nameId) ?: "无_异常"
        }
        LogUtils.logD(TAG, "buildShortcutNameAndDrawable, pkgName=$packageName, shortcutName=$shortcutName, shortcutTrackName=$shortcutTrackName, drawable=$drawable")
    }

    /**
     * 异步获取 name 和 drawable
     */
    suspend fun buildShortcutNameAndDrawableAsync(context: Context) {
        // The fields are written from an IO thread, so readers on other threads may see them only
        // after this returns.
        withContext(Dispatchers.IO) {
            buildShortcutNameAndDrawable(context)
        }
    }

    /**
     * 异步获取 drawable
     */
    suspend fun getNewDrawable(context: Context): Drawable? {
        // Returns null for empty or unknown entities, or when resources cannot be loaded; the
        // drawable field is not updated.
        if (isEmptyOrUnknown()) return null
        return packageName?.let { pkgName ->
            withContext(Dispatchers.IO) {
                PackageUtils.getResourcesForApplication(context, pkgName)
                    ?.let { res -> PackageUtils.getDrawableFromApplication(context, res, pkgName, iconId) }
            }
        }
    }

    /**
     * 异步获取新的 shortcut name
     */
    suspend fun getNewShortcutName(context: Context): String? =
        if (isEmptyOrUnknown()) null
        else packageName?.let { pkgName ->
            withContext(Dispatchers.IO) {
                // Same as getNewDrawable: shortcutName is not updated, and null means the
                // resources or the string were not found.
                PackageUtils.getResourcesForApplication(context, pkgName)
                    ?.let { res ->
                        val name = PackageUtils.getStringFromApplication(res, pkgName, nameId)
                        LogUtils.logD(TAG, "getNewShortcutName, $pkgName-$nameId, shortcutName=$name")
                        name
                    }
            }
        }

    fun startActivity(context: Context): Boolean =
        targetPackage?.let { tPackage ->
            Intent(action).apply {
                // NEW_TASK allows starting from a non-activity context; CLEAR_TASK drops any
                // existing task of the target; EXCLUDE_FROM_RECENTS keeps it out of recents.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtra(EXTRA_FROM_KEYGUARD_SHORTCUT, true)
                setPackage(tPackage)
                val finalData = this@ShortcutEntity.data
                // data takes priority: when data is set, targetClass is ignored and only the
                // package narrows resolution.
                if (finalData != null) {
                    setData(Uri.parse(finalData))
                } else {
                    val finalTargetClass = targetClass
                    if (finalTargetClass != null) {
                        setClassName(tPackage, finalTargetClass)
                    }
                }
                LogUtils.logD(TAG, "start shortcut Activity, intent=$this")
            }.let {
                try {
                    // Only ActivityNotFoundException is caught and turned into false; other
                    // exceptions propagate. A null targetPackage also yields false without any
                    // launch.
                    context.startActivityAsUser(it, UserHandle.CURRENT)
                    true
                } catch (e: ActivityNotFoundException) {
                    LogUtils.logE(TAG, "start shortcut Activity error", e)
                    false
                }
            }
        } ?: false

    companion object {
        private const val TAG = "ShortcutEntity"
        private const val EXTRA_FROM_KEYGUARD_SHORTCUT = "from_keyguard_shortcut"
    }
}

/*
 * A small toggle button that switches between status 2, shown with the dynamic icon, and status 3,
 * shown with the static icon, and reports each accepted change to clickCallback.onClick. A click
 * is debounced, then goes through onClick, updateDynamicStatus and changeStatus. changeStatus
 * reads wallpaper info from the template view that the callback holds through a weak reference,
 * and it can refuse the change before any state is touched. Separately, refreshLockConfig and
 * checkHomeLivePhotoVideo fill a config's wallpaperInfoForVideo from its wallpaperInfo. They do
 * this when the wallpaper is a live-photo resource whose origin file exists; for presets they keep
 * the entry already there.
 */
package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.HomeConfig
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.template.WallpaperInfoType
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.utils.Wallpaper
import kotlin.jvm.JvmOverloads

class DynamicSwitchButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    /**
     * Horizontal row with fixed preset height and start/end padding; it is the only direct child
     * and holds the icon.
     */
    val content: LinearLayout
    val icon: ImageView

    // 2: dynamic, 3: static
    var status: Int = 2

    /**
     * Set to true after every debounced click, even when changeStatus rejects the change; nothing
     * in this class resets it.
     */
    var isClicked: Boolean = false

    private val TAG = "Keyguard-Editor-DynamicPresetButton"

    /**
     * Time of the last accepted click; rejected clicks do not update it, so the 300 ms window
     * counts from the last accepted click.
     */
    private var lastClickTime: Long = 0L
    var clickCallback: DynamicButtonClickCallBack? = null
    var dynamicSwitchCallback: DynamicSwitchCallback? = null

    init {
        content = LinearLayout(context).apply {
            // Turning off clipping lets the icon draw beyond the row's bounds.
            clipChildren = false
            setPadding(
                resources.getDimensionPixelSize(R.dimen.kg_function_depth_preset_padding_start), 0,
                resources.getDimensionPixelSize(R.dimen.kg_function_depth_preset_padding_end), 0
            )
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                resources.getDimensionPixelSize(R.dimen.kg_function_depth_preset_height)
            )
            gravity = Gravity.CENTER_VERTICAL
        }

        icon = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setImageResource(R.drawable.kg_function_icon_depth_dynamic)
            contentDescription = resources.getString(R.string.kg_depth_preset_button_dynamic)
        }

        content.addView(icon)
        addView(content)

        setOnClickListener {
            // For example, with the last accepted click at 1000 ms, a click at 1250 gives 250,
            // which is not over 300, so it is dropped; a click at 1301 is handled.
            if (System.currentTimeMillis() - lastClickTime > 300) {
                lastClickTime = System.currentTimeMillis()
                onClick()
            } else {
                Log.w(TAG, "the interval between clicks is too short")
            }
        }
    }

    /**
     * Applies the frosted decoration using the custom-button corner radius and background colour
     * from ResourcesProvider; onAddToBar calls it when the button is placed in a bar.
     */
    fun setDecorate() {
        val radius = ResourcesProvider.provideCustomButtonRadius(context)
        val bgColor = ResourcesProvider.provideCustomButtonBackgroundColor(context)
        with(ViewUtil) {
            decorateFrostedPured(radius, false, bgColor)
        }
    }

    /**
     * Toggles from the current status and marks this as a user click, so the callback's
     * allowToClickDynamicSwitchBtn gate applies.
     */
    fun onClick() {
        Log.i(TAG, "onClick: $status")
        updateDynamicStatus(status)
        isClicked = true
    }

    fun onAddToBar() {
        setDecorate()
    }

    /**
     * Maps 2 to 3 and 3 to 2; any other value does nothing.
     */
    fun updateDynamicStatus(dynamicStatus: Int) {
        when (dynamicStatus) {
            2 -> {
                changeStatus(3, isUserClick = true)
            }

            3 -> {
                changeStatus(2, isUserClick = true)
            }
        }
    }

    /**
     * The checks run in order: the live-photo check, then the user-click permission. Either one
     * returns early, leaving status and icon unchanged. Programmatic calls keep isUserClick false
     * and so skip the permission check. Passing notifyCallback false updates the icon without
     * calling callback.onClick.
     */
    fun changeStatus(dynamicStatus: Int, notifyCallback: Boolean = true, isUserClick: Boolean = false) {
        val callback = clickCallback
        // If there is no callback, the reference is cleared or the view is not a BaseTemplateView,
        // wallpaperInfo ends up null and the live-photo check lets the change through.
        val baseTemplateView = callback?.templateViewWeak?.get() as? BaseTemplateView
        val wallpaperInfo = baseTemplateView?.getWallpaperInfo()
        if (!isNotRealLivePhoto(dynamicStatus, wallpaperInfo)) {
            Log.w(TAG, "changeStatus: invalid live photo")
            return
        }
        if (callback != null && !callback.allowToClickDynamicSwitchBtn() && isUserClick) {
            Log.w(TAG, "changeStatus: not allow to click dynamicSwitchBtn")
            return
        }
        // Any value other than 2 or 3 is still stored, but it changes no icon and notifies no one.
        status = dynamicStatus

        when (status) {
            2 -> {
                icon.setImageResource(R.drawable.kg_function_icon_depth_dynamic)
                icon.contentDescription = resources.getString(R.string.kg_depth_preset_button_dynamic)
                if (notifyCallback) {
                    callback?.onClick(2)
                }
            }

            3 -> {
                icon.setImageResource(R.drawable.kg_function_icon_depth_static)
                icon.contentDescription = resources.getString(R.string.kg_depth_preset_button_static)
                if (notifyCallback) {
                    callback?.onClick(3)
                }
            }
        }
    }

    // Switching to dynamic is refused for video type 3
    private fun isNotRealLivePhoto(
        dynamicStatus: Int,
        wallpaperInfo: WallpaperInfo?
    ): Boolean {
        // A null wallpaperInfo gives a null videoType, so switching to 2 is allowed; requests for
        // 3 are never refused here.
        if (dynamicStatus == 2 && wallpaperInfo?.videoType == 3) {
            return false;
        }
        return true;
    }

    /**
     * The check's result is only logged; callers get no return value.
     */
    fun refreshLockConfig(templateConfig: TemplateConfig, isPreset: Boolean) {
        if (!checkLockLivePhotoVideo(templateConfig, isPreset)) {
            Log.e(TAG, "refreshConfig: check live photo error, config=$templateConfig")
        }
    }

    private fun checkLockLivePhotoVideo(
        templateConfig: TemplateConfig?,
        isPreset: Boolean
    ): Boolean {
        if (templateConfig == null) {
            Log.e(TAG, "checkLockLivePhotoVideo: templateConfig is null")
            return false
        }
        // Copies currentWallpaper onto any existing video entry first, so a preset entry kept
        // below still carries the current wallpaper.
        templateConfig.wallpaperInfoForVideo?.currentWallpaper = templateConfig.wallpaperInfo?.currentWallpaper

        // 如果是预设，直接使用存量wallpaperInfoForVideo
        if (isPreset && templateConfig.wallpaperInfoForVideo != null) {
            Log.d(TAG, "checkLockLivePhotoVideo: wallpaperInfoForVideo exist already")
            return true
        }

        val source = templateConfig.wallpaperInfo?.source
        val originResourcePath = templateConfig.wallpaperInfo?.originResourcePath
        val videoType = templateConfig.wallpaperInfo?.videoType

        // Both conditions are needed. Otherwise the method returns false and leaves
        // wallpaperInfoForVideo as it was, apart from the currentWallpaper copied above.
        if (Wallpaper.isLivePhotoResource(videoType) &&
            FileUtil.isFileExist(originResourcePath)
        ) {
            createLockLivePhotoWallpaperInfo(source, originResourcePath, templateConfig)
            return true
        }
        return false
    }

    /**
     * Same steps as the lock-screen check, but for a HomeConfig, and the result is returned to the
     * caller.
     */
    fun checkHomeLivePhotoVideo(homeConfig: HomeConfig?, isPreset: Boolean): Boolean {
        if (homeConfig == null) {
            Log.e(TAG, "checkHomeLivePhotoVideo: homeConfig is null")
            return false
        }
        homeConfig.wallpaperInfoForVideo?.currentWallpaper = homeConfig.wallpaperInfo?.currentWallpaper

        // 如果是预设，直接使用存量wallpaperInfoForVideo
        if (isPreset && homeConfig.wallpaperInfoForVideo != null) {
            Log.d(TAG, "checkHomeLivePhotoVideo: wallpaperInfoForVideo exist already")
            return true
        }

        val source = homeConfig.wallpaperInfo?.source
        val originResourcePath = homeConfig.wallpaperInfo?.originResourcePath
        val videoType = homeConfig.wallpaperInfo?.videoType

        if (Wallpaper.isLivePhotoResource(videoType) &&
            FileUtil.isFileExist(originResourcePath)
        ) {
            createHomeLivePhotoWallpaperInfo(source, originResourcePath, homeConfig)
            return true
        }
        return false
    }

    private fun createLockLivePhotoWallpaperInfo(
        uri: String?, originResourcePath: String?, templateConfig: TemplateConfig?
    ) {
        // The wallpaper source arrives here as uri; a missing value is logged only as a true/false
        // flag.
        if (uri == null || originResourcePath == null || templateConfig == null) {
            Log.e(
                TAG,
                "createLockLivePhotoWallpaperInfo error: source=${uri != null}, " +
                        "originResourcePath=${originResourcePath != null}" +
                        " templateConfig=${templateConfig != null}"
            )
            return
        }
        // Inverts the main wallpaper's type: "image" becomes "video", and any other value,
        // including null, becomes "image".
        val resourceType =
            if (templateConfig.wallpaperInfo?.resourceType == "image") {
                "video"
            } else {
                "image"
            }
        // Only normal live-photo types get a new entry. Other live-photo types clear
        // wallpaperInfoForVideo to null, although the caller still returns true.
        if (Wallpaper.isNormalLivePhotoResource(templateConfig.wallpaperInfo?.videoType)) {
            // videoType falls back to 0 when the main info has none; extraInfo and the full-screen
            // AOD flag are carried over unchanged.
            val wallpaperInfoForVideo = WallpaperInfo(
                source = uri,
                resourceType = resourceType,
                originResourcePath = originResourcePath,
                videoType = templateConfig.wallpaperInfo?.videoType
                    ?: 0,
                extraInfo = templateConfig.wallpaperInfo?.extraInfo,
                isSupportFullScreenAod = templateConfig.wallpaperInfo?.isSupportFullScreenAod
            )
            wallpaperInfoForVideo.currentWallpaper =
                templateConfig.wallpaperInfo?.currentWallpaper
            // Tagged as a lock-screen entry; the home variant sets HOME_WALLPAPER instead.
            wallpaperInfoForVideo.infoType = WallpaperInfoType.LOCK_WALLPAPER
            templateConfig.wallpaperInfoForVideo = wallpaperInfoForVideo
        } else {
            templateConfig.wallpaperInfoForVideo = null
        }
        Log.i(
            TAG,
            "wallpaperInfoForLivePhotoVideo: ${templateConfig.wallpaperInfoForVideo?.toString()}"
        )
    }

    private fun createHomeLivePhotoWallpaperInfo(
        uri: String?,
        originResourcePath: String?,
        homeConfig: HomeConfig?
    ) {
        // Home-screen mirror of the lock-screen builder, without the final log of the result.
        if (uri == null || originResourcePath == null || homeConfig == null) {
            Log.e(
                TAG,
                "createHomeLivePhotoWallpaperInfo error: source=${uri != null}, " +
                        "originResourcePath=${originResourcePath != null}" +
                        " homeConfig=${homeConfig != null}"
            )
            return
        }
        val resourceType =
            if (homeConfig.wallpaperInfo?.resourceType == "image") {
                "video"
            } else {
                "image"
            }
        if (Wallpaper.isNormalLivePhotoResource(homeConfig.wallpaperInfo?.videoType)) {
            val wallpaperInfoForVideo = WallpaperInfo(
                source = uri,
                resourceType = resourceType,
                originResourcePath = originResourcePath,
                videoType = homeConfig.wallpaperInfo?.videoType
                    ?: 0,
                extraInfo = homeConfig.wallpaperInfo?.extraInfo,
                isSupportFullScreenAod = homeConfig.wallpaperInfo?.isSupportFullScreenAod
            )
            wallpaperInfoForVideo.currentWallpaper =
                homeConfig.wallpaperInfo?.currentWallpaper
            wallpaperInfoForVideo.infoType = WallpaperInfoType.HOME_WALLPAPER
            homeConfig.wallpaperInfoForVideo = wallpaperInfoForVideo
        } else {
            homeConfig.wallpaperInfoForVideo = null
        }
    }
}

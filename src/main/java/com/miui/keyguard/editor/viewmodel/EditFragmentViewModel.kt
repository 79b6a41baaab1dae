/*
 * Holds the selection state of an edit fragment as LiveData: hierarchy, matte, doodle, wallpaper
 * filter, home filter, home wallpaper, follow, different-colour and two font filters. Views
 * subscribe through the lifecycle-bound observe functions and change values through the update
 * functions. Most values are an IntWrapper that pairs the number with an onlySet flag, and each
 * getter returns a fixed default until the first value arrives. The reload and init functions read
 * a CommonConfig, derive these numbers and push them through the same update functions, so
 * observers see config loads and user edits the same way. Companion helpers return the
 * fragment-scoped instance and a coroutine scope for a context or fragment.
 */
package com.miui.keyguard.editor.viewmodel

import android.content.Context
import android.graphics.Color
import android.util.Log

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.miui.clock.utils.DeviceConfig
import com.miui.keyguard.editor.EditorApplicationProxy
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.preset.FontFilterData
import com.miui.keyguard.editor.data.template.TemplateChangeRecorder
import com.miui.keyguard.editor.edit.EditFragment
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.ToastUtil
import com.miui.keyguard.editor.utils.canUseBlur

import kotlin.Pair
import kotlin.Triple

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class EditFragmentViewModel : ViewModel() {

    /**
     * Each holder starts empty, so its getter returns a default IntWrapper with onlySet true until
     * the first update. A value written with postValue cannot be read through getValue until the
     * main thread runs the pending post.
     */
    private val mHierarchyStatus: MutableLiveData<IntWrapper> = MutableLiveData<IntWrapper>()
    private val mDifferentColorStatus: MutableLiveData<IntWrapper> = MutableLiveData<IntWrapper>()
    private val mFollowStatus: MutableLiveData<IntWrapper> = MutableLiveData<IntWrapper>()
    private val mHomeFilterId: MutableLiveData<IntWrapper> = MutableLiveData<IntWrapper>()
    private val mHomeWallpaperStatus: MutableLiveData<IntWrapper> = MutableLiveData<IntWrapper>()
    private val mWallpaperFilterId: MutableLiveData<IntWrapper> = MutableLiveData<IntWrapper>()
    private val mMatteStatus: MutableLiveData<IntWrapper> = MutableLiveData<IntWrapper>()
    private val mDoodleStatus: MutableLiveData<IntWrapper> = MutableLiveData<IntWrapper>()
    /**
     * The two font filters share one filterId. Updating either one copies the filterId into the
     * other's held object in place, which changes that object without notifying its observers.
     */
    private val mPrimaryFontFilter: MutableLiveData<FontFilterData> = MutableLiveData<FontFilterData>()
    private val mSecondaryFontFilter: MutableLiveData<FontFilterData> = MutableLiveData<FontFilterData>()
    val templateChangeRecorder: TemplateChangeRecorder = TemplateChangeRecorder()
    /**
     * Read by updateHierarchyStatus: a value of 0, together with a move to status 4 from status 1
     * or 3 (or with ignoreCheck), shows the warning toast.
     */
    var selectTemplate: Int = 0

    fun observeHomeFilterId(lifecycleOwner: LifecycleOwner, observer: Observer<IntWrapper>) {
        mHomeFilterId.observe(lifecycleOwner, observer)
    }

    fun getHomeFilterId(): IntWrapper {
        return mHomeFilterId.getValue() ?: IntWrapper(2, true)
    }

    /**
     * isSync true uses setValue, which must run on the main thread and notifies observers before
     * returning. False uses postValue, which can be called from any thread; if several posts
     * arrive before the main thread runs, only the last one is delivered.
     */
    fun updateHomeFilterId(filterId: Int, onlySet: Boolean = false, isSync: Boolean = true) {
        val callback = IntWrapper(filterId, onlySet)
        if (isSync) {
            mHomeFilterId.setValue(callback)
        } else {
            mHomeFilterId.postValue(callback)
        }
    }

    fun observeHomeWallpaperStatus(lifecycleOwner: LifecycleOwner, observer: Observer<IntWrapper>) {
        mHomeWallpaperStatus.observe(lifecycleOwner, observer)
    }

    fun getHomeWallpaperStatus(): IntWrapper {
        return mHomeWallpaperStatus.getValue() ?: IntWrapper(0, true)
    }

    /**
     * Uses the same set or post choice as updateHomeFilterId. The parameter named filterId carries
     * the wallpaper status, which is 0 or 2 when it comes from initHomeButtonStatus.
     */
    fun updateHomeWallpaperStatus(filterId: Int, onlySet: Boolean = false, isSync: Boolean = true) {
        Log.d(TAG, "updateHomeWallpaperStatus: status=$filterId")
        val callback = IntWrapper(filterId, onlySet)
        if (isSync) {
            mHomeWallpaperStatus.setValue(callback)
        } else {
            mHomeWallpaperStatus.postValue(callback)
        }
    }

    fun observeFollowStatus(lifecycleOwner: LifecycleOwner, observer: Observer<IntWrapper>) {
        mFollowStatus.observe(lifecycleOwner, observer)
    }

    fun getFollowStatus(): IntWrapper {
        return mFollowStatus.getValue() ?: IntWrapper(0, true)
    }

    /**
     * From initHomeButtonStatus the value is the config's followStatus, or 2 when the config has
     * none.
     */
    fun updateFollowStatus(filterId: Int, onlySet: Boolean = false, isSync: Boolean = true) {
        Log.d(TAG, "updateFollowStatus: status=$filterId")
        val callback = IntWrapper(filterId, onlySet)
        if (isSync) {
            mFollowStatus.setValue(callback)
        } else {
            mFollowStatus.postValue(callback)
        }
    }

    fun observeDifferentColorStatus(lifecycleOwner: LifecycleOwner, observer: Observer<IntWrapper>) {
        mDifferentColorStatus.observe(lifecycleOwner, observer)
    }

    fun getDifferentColorStatus(): IntWrapper {
        return mDifferentColorStatus.getValue() ?: IntWrapper(2, true)
    }

    /**
     * Always posts, so it can be called off the main thread. Observers and getDifferentColorStatus
     * see the new value only after the main thread runs the post.
     */
    fun updateDifferentColorStatus(differentColorStatus: Int, onlySet: Boolean = false) {
        Log.d(TAG, "updateDifferentColorStatus: differentColorStatus=$differentColorStatus onlySet=$onlySet")
        mDifferentColorStatus.postValue(IntWrapper(differentColorStatus, onlySet))
    }

    fun observeSecondaryFontFilter(
        lifecycleOwner: LifecycleOwner,
        observer: Observer<FontFilterData?>
    ) {
        Log.d(TAG, "observeSecondaryFontFilter: ")
        mSecondaryFontFilter.observe(lifecycleOwner, observer)
    }

    fun getSecondaryFontFilter(): FontFilterData {
        return mSecondaryFontFilter.getValue() ?: FontFilterData(0, 0, 0)
    }

    private fun updateSecondaryFontFilter(fontFilter: FontFilterData) {
        Log.d(TAG, "updateSecondaryFontFilter: fontFilter=$fontFilter")
        mPrimaryFontFilter.getValue()?.filterId = fontFilter.filterId
        mSecondaryFontFilter.postValue(fontFilter)
    }

    fun observePrimaryFontFilter(
        lifecycleOwner: LifecycleOwner,
        observer: Observer<FontFilterData?>
    ) {
        mPrimaryFontFilter.observe(lifecycleOwner, observer)
    }

    fun getPrimaryFontFilter(): FontFilterData {
        return mPrimaryFontFilter.getValue() ?: FontFilterData(0, 0, 0)
    }

    private fun updatePrimaryFontFilter(fontFilter: FontFilterData) {
        mSecondaryFontFilter.getValue()?.filterId = fontFilter.filterId
        mPrimaryFontFilter.postValue(fontFilter)
    }

    /**
     * targetIndex 0 selects the primary filter and 1 the secondary. Any other index is compared
     * against the secondary value but updates nothing. Equal data is dropped, so a call whose
     * filterId, colorId and color all match posts nothing, even when only onlySet differs.
     */
    fun updateFontFilter(targetIndex: Int, fontFilter: FontFilterData) {
        if (!isFontFilterDataChanged(targetIndex, fontFilter)) {
            Log.d(TAG, "updateFontFilter: no change")
            return
        }
        if (targetIndex == 0) {
            updatePrimaryFontFilter(fontFilter)
        } else if (targetIndex == 1) {
            updateSecondaryFontFilter(fontFilter)
        }
        Log.d(TAG, "updateFontFilter: targetIndex=$targetIndex, fontFilter=$fontFilter")
    }

    /**
     * Compares against the held value, or against the zero default when nothing is held. Because
     * updates are posted, a call made right after an earlier post still compares against the older
     * value. Example: with an empty primary, an incoming filterId of 1 differs from 0, so it is
     * posted.
     */
    private fun isFontFilterDataChanged(targetIndex: Int, fontFilterData: FontFilterData): Boolean {
        val fontFilter = if (targetIndex == 0) getPrimaryFontFilter() else getSecondaryFontFilter()
        return fontFilter.filterId != fontFilterData.filterId
                || fontFilter.colorId != fontFilterData.colorId
                || fontFilter.color != fontFilterData.color
    }

    fun getFontFilterId(): Int {
        // Reads only the primary holder and returns 0 when nothing is held. After any font update
        // the secondary already carries the same filterId.
        return mPrimaryFontFilter.getValue()?.filterId ?: 0
    }

    fun observeDoodleStatus(lifecycleOwner: LifecycleOwner, observer: Observer<IntWrapper>) {
        mDoodleStatus.observe(lifecycleOwner, observer)
    }

    fun getDoodleStatus(): IntWrapper {
        return mDoodleStatus.getValue() ?: IntWrapper(1, true)
    }

    fun updateDoodleStatus(doodleStatus: Int, onlySet: Boolean = false) {
        Log.d(TAG, "updateDoodleStatus: mDoodleStatus=$doodleStatus onlySet=$onlySet")
        mDoodleStatus.postValue(IntWrapper(doodleStatus, onlySet))
    }

    fun observeMatteStatus(lifecycleOwner: LifecycleOwner, observer: Observer<IntWrapper>) {
        mMatteStatus.observe(lifecycleOwner, observer)
    }

    fun getMatteStatus(): IntWrapper {
        return mMatteStatus.getValue() ?: IntWrapper(3, true)
    }

    /**
     * Posts like updateDoodleStatus. reloadTemplateConfigForWallpaperFilter passes 2 when blur is
     * enabled and 3 otherwise.
     */
    fun updateMatteStatus(matteStatus: Int, onlySet: Boolean = false) {
        Log.d(TAG, "updateMatteStatus: matteStatus=$matteStatus onlySet=$onlySet")
        mMatteStatus.postValue(IntWrapper(matteStatus, onlySet))
    }

    fun observeHierarchyStatus(lifecycleOwner: LifecycleOwner, observer: Observer<IntWrapper>) {
        mHierarchyStatus.observe(lifecycleOwner, observer)
    }

    fun getHierarchyStatus(): IntWrapper {
        return mHierarchyStatus.getValue() ?: IntWrapper(0, true)
    }

    fun updateHierarchyStatus(
        hierarchyStatus: Int,
        onlySet: Boolean = false,
        isSync: Boolean = true,
        ignoreCheck: Boolean = false
    ) {
        Log.d(TAG, "update Hierarchy=$hierarchyStatus onlySet=$onlySet isSync=$isSync")
        // Switching to status 4 from status 1 or 3 (or when forced) warns the user if no template is selected
        if (hierarchyStatus == 4) {
            // The check reads the value held before this call, so it must run ahead of the write
            // below. After an earlier call with isSync false, a post that is still pending is not
            // seen here.
            if ((mHierarchyStatus.getValue()?.intValue == 1
                        || mHierarchyStatus.getValue()?.intValue == 3 || ignoreCheck)
                && selectTemplate == 0
            ) {
                ToastUtil.showText(R.string.kg_dialog_too_much_time_blocking, 0)
            }
        }
        if (isSync) {
            mHierarchyStatus.setValue(IntWrapper(hierarchyStatus, onlySet))
        } else {
            mHierarchyStatus.postValue(IntWrapper(hierarchyStatus, onlySet))
        }
    }

    fun observeWallpaperFilterStatus(lifecycleOwner: LifecycleOwner, observer: Observer<IntWrapper>) {
        mWallpaperFilterId.observe(lifecycleOwner, observer)
    }

    fun getWallpaperFilterId(): IntWrapper {
        return mWallpaperFilterId.getValue() ?: IntWrapper(0, true)
    }

    /**
     * This is the posting variant. updateWallpaperFilterIdSync below uses setValue for callers
     * already on the main thread, so getWallpaperFilterId returns its value at once.
     */
    fun updateWallpaperFilterId(wallpaperFilterId: Int, onlySet: Boolean = false) {
        Log.d(TAG, "update wallpaper filter id=$wallpaperFilterId onlySet=$onlySet")
        mWallpaperFilterId.postValue(IntWrapper(wallpaperFilterId, onlySet))
    }

    fun updateWallpaperFilterIdSync(wallpaperFilterId: Int, onlySet: Boolean = false) {
        Log.d(TAG, "sync update wallpaper filter id=$wallpaperFilterId onlySet=$onlySet")
        mWallpaperFilterId.setValue(IntWrapper(wallpaperFilterId, onlySet))
    }

    /**
     * Rebuilds both font filters and the different-colour status from the config. Both filters get
     * the same filterId, which is the clock effect computed by getCurrentColorInfo.
     */
    fun reloadTemplateConfigForFontFilter(config: CommonConfig?, onlySet: Boolean = false, fromInit: Boolean = false) {
        val (colorPair, secondaryColorPair, clockEffect) = getCurrentColorInfo(config, fromInit)
        val (primaryColor, primaryFontColorPanelId) = colorPair
        val (secondaryColor, secondaryFontColorPanelId) = secondaryColorPair
        val filterId = clockEffect
        Log.d(
            TAG,
            "reloadTemplateConfigForFontFilter: fontFilterId=$filterId primaryColorId=$primaryFontColorPanelId primaryColor=$primaryColor secondaryColorId=$secondaryFontColorPanelId secondaryColor=$secondaryColor"
        )
        // updatePrimaryFontFilter has already copied the new filterId into the held secondary
        // object. The secondary check below therefore detects only colour changes, plus a filterId
        // change when no secondary value was held.
        updateFontFilter(0, FontFilterData(filterId, primaryFontColorPanelId, primaryColor, onlySet))
        var isSupport = false
        val clockInfo = config?.lockscreenInfo?.clockInfo
        // magazine_c with clock style 6 or 9 forces onlySet true for the secondary filter only.
        // Example: style 9 with onlySet false gives the primary onlySet false and the secondary
        // true.
        if (clockInfo != null && clockInfo.templateId == "magazine_c") {
            if (clockInfo.style == 6 || clockInfo.style == 9) {
                isSupport = true
            }
        }
        updateFontFilter(
            1,
            FontFilterData(
                filterId,
                secondaryFontColorPanelId,
                secondaryColor,
                if (isSupport) true else onlySet
            )
        )
        // Gives 1 when the config asks for different hour and minute colours, and 2 otherwise,
        // including for a null config.
        updateDifferentColorStatus(
            if (config?.lockscreenInfo?.clockInfo?.isDiffHourMinuteColor == true) 1 else 2,
            onlySet
        )
    }

    // Returns (primary color, primary panel id), (secondary color, secondary panel id) and the clock effect
    private fun getCurrentColorInfo(config: CommonConfig?, fromInit: Boolean): Triple<Pair<Int, Int>, Pair<Int, Int>, Int> {
        // Versions 2 and 3 use the stored clockEffect; a null config never matches that check, so
        // the !! chain runs only when a config exists. The effect drops to 0 when the device lacks
        // background blur or effectDisable rejects it. Example: version 3 with effect 4 on a
        // device without diff and gradient effect support yields 0. Other versions give 1 for an
        // automatic primary colour and 0 otherwise.
        val clockEffect = if (arrayOf(2, 3).contains(config?.version)) {
            val effect = config!!.lockscreenInfo!!.clockInfo!!.clockEffect
            if (!DeviceConfig.supportBackgroundBlur(EditorApplicationProxy.application) || effectDisable(effect)) {
                0
            } else {
                effect
            }
        } else {
            if (config?.lockscreenInfo?.clockInfo?.isAutoPrimaryColor == true) 1 else 0
        }

        // magazine_a and magazine_b take the secondary colour and panel from signatureInfo and
        // return here, skipping the blend-colour and doodle handling below.
        if ("magazine_a" == config?.lockscreenInfo?.clockInfo?.templateId
            || "magazine_b" == config?.lockscreenInfo?.clockInfo?.templateId
        ) {
            val clockInfo = config!!.lockscreenInfo!!.clockInfo!!
            val curPrimaryColor = clockInfo.primaryColor
            // Panel id rule, repeated in each branch: versions 2 and 3 read the stored id, and
            // older configs use 0 for an automatic colour and 13 otherwise.
            val curPrimaryFontColor = if (arrayOf(2, 3).contains(config.version)) {
                clockInfo.primaryFontColorPanelId
            } else if (clockInfo.isAutoPrimaryColor) {
                0
            } else {
                13
            }
            val signatureInfo = config.lockscreenInfo!!.signatureInfo
            // The plain primaryColor is used when the signature has no effect or no blend colour.
            // Otherwise blendColor is used, and -1 when there is no signatureInfo. Example:
            // clockEffect 2 with blendColor 0 gives primaryColor.
            val curSecondaryColor = if (signatureInfo != null
                && (signatureInfo.clockEffect == 0 || signatureInfo.blendColor == 0)
            ) {
                signatureInfo.primaryColor
            } else {
                signatureInfo?.blendColor ?: -1
            }
            val curSecondaryFontColor = if (arrayOf(2, 3).contains(config.version)) {
                signatureInfo?.primaryFontColorPanelId ?: 13
            } else if (signatureInfo?.isAutoPrimaryColor == true) {
                0
            } else {
                13
            }
            return Triple(
                Pair(
                    curPrimaryColor,
                    curPrimaryFontColor,
                ),
                Pair(
                    curSecondaryColor,
                    curSecondaryFontColor,
                ),
                clockEffect
            )
        }

        // Blend colours replace the plain ones only during the initial load, on a blur-capable
        // device, with a nonzero effect. -1 is used when the config has no clock info.
        val curPrimaryColor = if (fromInit && canUseBlur() && clockEffect != 0) {
            config?.lockscreenInfo?.clockInfo?.blendColor
        } else {
            config?.lockscreenInfo?.clockInfo?.primaryColor
        } ?: -1
        val curPrimaryFontColor = if (arrayOf(2, 3).contains(config?.version)) {
            config!!.lockscreenInfo!!.clockInfo!!.primaryFontColorPanelId
        } else if (config?.lockscreenInfo?.clockInfo?.isAutoPrimaryColor == true) {
            0
        } else {
            13
        }

        // Doodle templates take the secondary colour and panel from the doodle settings and return
        // here. Without a doodle the panel is 13.
        if ("doodle" == config?.lockscreenInfo?.clockInfo?.templateId) {
            // Opaque black when there is no doodle
            val curSecondaryColor = config!!.lockscreenInfo!!.doodle?.solidColor ?: Color.BLACK
            val curSecondaryFontColor = if (arrayOf(2, 3).contains(config.version)) {
                config.lockscreenInfo!!.doodle?.primaryFontColorPanelId ?: 13
            } else if (config.lockscreenInfo!!.doodle?.autoSolidColor == true) {
                0
            } else {
                13
            }
            return Triple(
                Pair(
                    curPrimaryColor,
                    curPrimaryFontColor,
                ),
                Pair(
                    curSecondaryColor,
                    curSecondaryFontColor,
                ),
                clockEffect
            )
        }

        // Follows the same fromInit rule as the primary colour, using secondaryBlendColor and
        // secondaryColor.
        val curSecondaryColor = if (fromInit && canUseBlur() && clockEffect != 0) {
            config?.lockscreenInfo?.clockInfo?.secondaryBlendColor
        } else {
            config?.lockscreenInfo?.clockInfo?.secondaryColor
        } ?: -1
        val curSecondaryFontColor = if (arrayOf(2, 3).contains(config?.version)) {
            config!!.lockscreenInfo!!.clockInfo!!.secondaryFontColorPanelId
        } else if (config?.lockscreenInfo?.clockInfo?.isAutoSecondaryColor == true) {
            0
        } else {
            13
        }
        return Triple(
            Pair(
                curPrimaryColor,
                curPrimaryFontColor,
            ),
            Pair(
                curSecondaryColor,
                curSecondaryFontColor,
            ),
            clockEffect
        )
    }

    private fun effectDisable(effect: Int): Boolean {
        // Only effects 2 and 4 can be disabled, and only on devices without diff and gradient
        // effect support. All other values pass through.
        return (effect == 2 || effect == 4) && !DeviceConfig.supportDiffEffectAndGradientEffect()
    }

    fun reloadTemplateConfigForWallpaperFilter(config: CommonConfig?, onlySet: Boolean = false) {
        val matte = config?.lockscreenInfo?.wallpaperInfo?.enableBlur
        val wallpaperFilter = config?.lockscreenInfo?.wallpaperInfo?.magicType
        Log.d(TAG, "reloadTemplateConfigForWallpaperFilter: matte=$matte wallpaperFilter=$wallpaperFilter onlySet=$onlySet")
        // Version 2 and above map enableBlur directly to matte 2 or 3 and use magicType as the
        // filter. Older configs with magicType 0 always get matte 3, and enableBlur picks the
        // blurred filter instead. Example: version 1, magicType 0, blur on gives matte 3 with
        // TYPE_BLURRED_1. A null config gives matte 3 and filter 0.
        val matteStatus = if ((config?.version ?: 0) >= 2) {
            if (config?.lockscreenInfo?.wallpaperInfo?.enableBlur == true) 2 else 3
        } else if (config?.lockscreenInfo?.wallpaperInfo?.magicType == 0) {
            3
        } else {
            if (config?.lockscreenInfo?.wallpaperInfo?.enableBlur == true) 2 else 3
        }
        val wallpaperFilterId = if ((config?.version ?: 0) >= 2) {
            config?.lockscreenInfo?.wallpaperInfo?.magicType ?: 0
        } else if (config?.lockscreenInfo?.wallpaperInfo?.magicType == 0) {
            // Older configs without a filter express blur as filter 30000
            if (config.lockscreenInfo?.wallpaperInfo?.enableBlur == true) MagicType.TYPE_BLURRED_1 else MagicType.TYPE_ORIGIN
        } else {
            config?.lockscreenInfo?.wallpaperInfo?.magicType ?: 0
        }
        // Both values are posted, so reading them back right after this call returns the previous
        // ones.
        updateMatteStatus(matteStatus, onlySet)
        updateWallpaperFilterId(wallpaperFilterId, onlySet)
    }

    fun reloadTemplateConfig(config: CommonConfig?, onlySet: Boolean = false, fromInit: Boolean = false) {
        Log.d(TAG, "reloadTemplateConfig: fromInit=$fromInit, config=$config")
        // A null config changes nothing. Wallpaper state reloads before font state. An
        // IllegalStateException is logged and swallowed, so if the wallpaper step throws, the font
        // step does not run.
        if (config != null) {
            try {
                reloadTemplateConfigForWallpaperFilter(config, onlySet)
                reloadTemplateConfigForFontFilter(config, onlySet, fromInit)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                Log.e(TAG, "reloadTemplateConfig: error", e)
            }
        }
    }

    /**
     * followStatus defaults to 2, which maps to home wallpaper status 0. All three updates take
     * the setValue path, so this must be called on the main thread.
     */
    fun initHomeButtonStatus(config: CommonConfig?, onlySet: Boolean) {
        val followStatus = config?.homeInfo?.followStatus ?: 2
        updateFollowStatus(followStatus, onlySet)
        updateHomeWallpaperStatus(getHomeWallpaperStatus(followStatus), onlySet)
        updateHomeFilterId(getHomeBlurStatus(config?.homeInfo?.wallpaperInfo), onlySet)
    }

    private fun getHomeBlurStatus(wallpaperInfo: WallpaperInfo?): Int {
        // Only image and gallery wallpapers get a blur status: 1 for TYPE_BLURRED_1 and 2 for any
        // other magicType. A null wallpaper or any other resource type gives 0.
        if (wallpaperInfo != null
            && (wallpaperInfo.resourceType == "image" || wallpaperInfo.resourceType == "gallery")
        ) {
            return if (wallpaperInfo.magicType == MagicType.TYPE_BLURRED_1) {
                1
            } else {
                2
            }
        }
        return 0
    }

    private fun getHomeWallpaperStatus(followStatus: Int): Int {
        // Example: followStatus 0 or 3 gives 2, while the default 2 from initHomeButtonStatus
        // gives 0.
        return if (followStatus == 0 || followStatus == 3) {
            2
        } else {
            0
        }
    }

    companion object {
        private val TAG: String = "EditFragmentViewModel"

        /**
         * Returns the instance scoped to the fragment, which every caller passing the same
         * fragment shares. Returns null when the fragment is null, detached or not added, so
         * callers must handle null.
         */
        fun getViewModel(editFragment: EditFragment?): EditFragmentViewModel? {
            return if (editFragment != null && !editFragment.isDetached && editFragment.isAdded) {
                ViewModelProvider(editFragment).get(EditFragmentViewModel::class.java)
            } else {
                null
            }
        }

        fun getCoroutineScope(context: Context): CoroutineScope {
            // A LifecycleOwner context gets its lifecycleScope, which is cancelled when that owner
            // is destroyed. A ScreenshotContext gets a new Main scope that nothing here cancels.
            // Any other context throws IllegalArgumentException.
            return if (context is LifecycleOwner) {
                context.lifecycleScope
            } else if (context is DeviceScreenshotHelper.ScreenshotContext) {
                CoroutineScope(Dispatchers.Main)
            } else {
                throw IllegalArgumentException("error context $context")
            }
        }

        /**
         * Unlike getViewModel, this checks only isDetached and not isAdded. A null or detached
         * fragment is logged and gives null.
         */
        fun getCoroutineScope(editFragment: EditFragment?): CoroutineScope? {
            val lifecycleScope: LifecycleCoroutineScope?
            if (editFragment != null && !editFragment.isDetached) {
                lifecycleScope = editFragment.lifecycleScope
            } else {
                Log.d(TAG, "getCoroutineScope: edit fragment invalid: ${editFragment != null}")
                lifecycleScope = null
            }
            return lifecycleScope
        }
    }
}

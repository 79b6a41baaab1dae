/*
 * Reacts to a subject-segmentation result for an effects template view. It caches the segmented
 * bitmap, sets the subject and layering state on the template config and view model, and turns the
 * glass filter on or off. The view is held only weakly, so a callback that arrives after the view
 * is collected does nothing. doCallBack runs store, hierarchy and glass in that order. Only store
 * is handed to a single-threaded executor that all instances share, so the later steps run on the
 * caller's thread and may finish before the cache write.
 */
package com.miui.keyguard.editor.edit.base

import android.util.Log
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.data.template.TemplateDataUtil
import com.miui.keyguard.editor.utils.segment.SegmentInfo
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class WallpaperChangedCallBack(
    effectsTemplateView: EffectsTemplateView,
    private var fromInit: Boolean,
    private var wallpaperTypeInfo: WallpaperTypeInfo,
    private var doGlass:Boolean = false,
    private var pair: Pair<*, *>? = null
) {

    /**
     * Every step reads this again and stops once it has been cleared.
     */
    private val weakContext: WeakReference<EffectsTemplateView> = WeakReference(effectsTemplateView)

    /**
     * Double-checked lazy creation on the volatile companion field. With one thread and an
     * unbounded queue, tasks run one at a time in submission order, and allowCoreThreadTimeOut
     * lets the thread exit after 60 seconds idle.
     */
    val serialTaskExecutor: ThreadPoolExecutor
        get() {
            if (sSerialExecutor == null) {
                synchronized(Companion.javaClass) {
                    if (sSerialExecutor == null) {
                        sSerialExecutor = ThreadPoolExecutor(
                            1, 1, 60L, TimeUnit.SECONDS,
                            LinkedBlockingQueue()
                        ) { r -> Thread(r, "SerialTask") }
                        sSerialExecutor!!.allowCoreThreadTimeOut(true)
                    }
                }
            }
            return sSerialExecutor!!
        }

    fun doCallBack(segmentInfo: SegmentInfo) {
        val effectsTemplateView = weakContext.get()
        Log.i(TAG, "doCallBack effectsTemplateView=" + effectsTemplateView +
                " ,pair=" + pair + ", doGlass=" + doGlass + ", fromInit=" + fromInit)
        if (effectsTemplateView == null) return
        // step 1 store
        store(segmentInfo)

        // step 2 hierarchy or disable doodle
        hierarchy(segmentInfo)

        // step 3 apply glass filter
        glass(segmentInfo)
    }

    /**
     * Does nothing without pair; the first element of pair serves as the cache file name, and a
     * null first element skips the write.
     */
    private fun store(segmentInfo: SegmentInfo) {
        if (pair == null) return
        serialTaskExecutor.execute {
            // The view is resolved again because the task runs later, on the executor thread.
            val effectsTemplateView = weakContext.get() ?: return@execute
            val fileName = pair!!.first as String? ?: return@execute
            effectsTemplateView.segmentCache?.store(segmentInfo.bitmap, fileName)
        }
    }

    private fun hierarchy(segmentInfo: SegmentInfo) {
        val effectsTemplateView = weakContext.get()
        if (effectsTemplateView == null) return
        val viewModel = EditFragmentViewModel.getViewModel(effectsTemplateView.editFragment)
        val editFragment = effectsTemplateView.editFragment
        val templateConfig = effectsTemplateView.templateConfig
        if (templateConfig != null) {
            // supportSubject is true only when a bitmap exists and has not been recycled. It is
            // written to the video info or the main wallpaper info, depending on the resource
            // type.
            val isVideo = templateConfig.lockscreenInfo.wallpaperInfo?.resourceType == "video"
            if (isVideo) {
                templateConfig.lockscreenInfo.wallpaperInfoForVideo?.supportSubject =
                    segmentInfo.bitmap?.isRecycled == false
            } else templateConfig.lockscreenInfo.wallpaperInfo?.supportSubject =
                segmentInfo.bitmap?.isRecycled == false
            // The video path returns here without changing layering or doodle status and without
            // hiding the loading indicator.
            if (isVideo) {
                templateConfig.lockscreenInfo.wallpaperInfoForVideo?.subjectBitmap = segmentInfo.bitmap
                effectsTemplateView.segmentEditor?.subjectInfo = segmentInfo
                return
            }
        }

        val useCurrentLockWallpaper: Boolean =
            if (editFragment == null) false else editFragment.useCurrentLockWallpaper()
        val wallpaperType =
            effectsTemplateView.templateConfig?.lockscreenInfo?.wallpaperInfo?.resourceType
        val isImageWallpaper = "image" == wallpaperType
        // For an image that is the current lock wallpaper, on the init call, a device without
        // matting support turns layering off whatever the segmentation result.
        if (useCurrentLockWallpaper && isImageWallpaper && fromInit && !TemplateDataUtil.isSupportMatting(
                effectsTemplateView.getContext()
            )
        ) {
            Log.d(TAG, "hierarchy hierarchy false due to settings value")
            viewModel?.updateHierarchyStatus(0)
            effectsTemplateView.onHierarchyDisable()
            effectsTemplateView.hideHierarchyLoading()
            return
        }
        // For images this reads the supportSubject value written just above.
        if (effectsTemplateView.templateConfig?.lockscreenInfo?.wallpaperInfo?.supportSubject == true) {
            Log.d(TAG, "hierarchy hierarchy true")
            effectsTemplateView.segmentEditor?.subjectInfo = segmentInfo
            if (effectsTemplateView.shouldEnableHierarchy()) {
                viewModel?.updateHierarchyStatus(1)
            } else {
                viewModel?.updateHierarchyStatus(2)
            }
            effectsTemplateView.onHierarchyEnable()
            val supportShowDoodleText =
                TemplateDataUtil.isSupportShowDoodleText(effectsTemplateView.getContext())
            // Doodle status 2 is chosen only when the current lock wallpaper is in use, has not
            // been changed and doodle text is unsupported; every other case gives 1.
            if (useCurrentLockWallpaper &&
                !effectsTemplateView.isWallpaperChanged &&
                !supportShowDoodleText
            ) {
                viewModel?.updateDoodleStatus(2)
            } else {
                viewModel?.updateDoodleStatus(1)
            }
        } else {
            Log.d(TAG, "hierarchy hierarchy false")
            viewModel?.updateHierarchyStatus(0)
            effectsTemplateView.onHierarchyDisable()
        }
        // Reached by both image branches, so loading is hidden whether layering is enabled or not.
        effectsTemplateView.hideHierarchyLoading()
    }

    private fun glass(segmentInfo: SegmentInfo) {
        val effectsTemplateView = this.weakContext.get()
        // The glass step does nothing unless doGlass was passed as true.
        if (effectsTemplateView != null && this.doGlass) {
            if (!effectsTemplateView.isWallpaperSupportGlassFilter(wallpaperTypeInfo.type)) {
                effectsTemplateView.disableGlassFilter()
            } else {
                effectsTemplateView.enableGlassFilter()
                when {
                    segmentInfo.bitmap != null -> {
                        val viewModel =
                            EditFragmentViewModel.getViewModel(effectsTemplateView.editFragment)
                        // The config is reloaded for the filter, and layering status is set again
                        // with the same 1 or 2 choice used in hierarchy.
                        viewModel?.reloadTemplateConfigForWallpaperFilter(effectsTemplateView.templateConfig)
                        if (effectsTemplateView.shouldEnableHierarchy()) {
                            viewModel?.updateHierarchyStatus(1)
                        } else {
                            viewModel?.updateHierarchyStatus(2)
                        }
                    }
                    else -> Log.e(TAG, "segment bitmap is null")
                }
            }
            // Set on every doGlass path while the view is alive, including when the filter is
            // disabled or the bitmap is null.
            effectsTemplateView.allowToClickDynamicSwitchBtn = true
        }
    }

    companion object {
        @Volatile
        private var sSerialExecutor: ThreadPoolExecutor? = null

        private const val TAG = "Keyguard-Editor-WallpaperChangedCallBack"
    }

}

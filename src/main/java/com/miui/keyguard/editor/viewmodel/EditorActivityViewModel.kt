/*
 * Activity-scoped state for the editor: a template change recorder, the apply status,
 * transform-animation flags and the config being applied. updateApplyStatus posts the status to
 * observers registered through observeApplyStatus and also writes it into ApplyStatusManager, so
 * code without the activity can read it. updateApplyStatusClone writes only that shared copy. The
 * companion has the same scope and lookup helpers as EditHistoryViewModel.
 */
package com.miui.keyguard.editor.viewmodel

import android.content.Context
import android.util.Log

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.template.TemplateChangeRecorder
import com.miui.keyguard.editor.homepage.bean.GalleryStatusBean
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.view.LockScreenTransformerAnimationListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class EditorActivityViewModel : ViewModel() {
    val templateChangeRecorder = TemplateChangeRecorder()
    private val mApplyStatus = MutableLiveData<Int>()
    private var galleryStatusBean: GalleryStatusBean = GalleryStatusBean()
    private val colorModesCache = mutableMapOf<Any, Any>()

    @Volatile
    var isTransformFinished: Boolean = true

    var onTransformerCallback: LockScreenTransformerAnimationListener? = null

    var applyTemplateConfig: CommonConfig? = null

    companion object {

        fun updateApplyStatusClone(status: Int) {
            ApplyStatusManager.updateStatus(status)
        }

        fun getCoroutineScope(context: Context): CoroutineScope {

            if (context is LifecycleOwner) {
                return context.lifecycleScope
            }
            if (context is DeviceScreenshotHelper.ScreenshotContext) {
                return CoroutineScope(Dispatchers.Main)
            }
            throw IllegalArgumentException("error context $context")
        }

        /**
         * Always yields the activity's instance, unlike the Context overload, which returns null
         * for other contexts.
         */
        fun getViewModel(activity: EditorActivity): EditorActivityViewModel {
            return ViewModelProvider(activity)[EditorActivityViewModel::class.java]
        }

        fun getViewModel(context: Context): EditorActivityViewModel? {
            val activity = if (context is EditorActivity) {
                context
            } else {
                null
            }

            if (activity == null) {
                Log.d("EditorActivityViewModel", "Convert context error:$context")
                return null
            }
            return ViewModelProvider(
                activity
            )[EditorActivityViewModel::class.java]
        }
    }

    /**
     * As with any LiveData, observers receive updates only while the owner is at least started.
     */
    fun observeApplyStatus(lifecycleOwner: LifecycleOwner, observer: Observer<Int>) {
        mApplyStatus.observe(lifecycleOwner, observer)
    }

    fun updateApplyStatus(status: Int) {
        // postValue may be called from any thread but reaches observers later on the main thread,
        // while the shared manager is updated at once. A status the manager rejects still reaches
        // observers.
        mApplyStatus.postValue(status)
        ApplyStatusManager.updateStatus(status)
    }
}

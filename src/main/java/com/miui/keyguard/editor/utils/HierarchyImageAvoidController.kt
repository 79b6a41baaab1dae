/*
 * Decides whether the hierarchy effect of a bound HierarchyImageView may stay on by checking its
 * image against avoid rectangles through CalculateWorker instances. In normal use, layout, draw
 * and depth-video events schedule a debounced check of the single main worker on the main looper.
 * The result updates isHierarchyEnable and is pushed to registered listeners. In
 * screenshot-template use, setUpAvoidRect and onImageViewLayout fill one worker per check type,
 * and startScreenshotCheck runs them all in coroutines and reports a map from type to result.
 * Detaching the view cancels any pending check.
 */
package com.miui.keyguard.editor.utils

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.miui.keyguard.editor.data.bean.defaultNotSupportTypes
import com.miui.keyguard.editor.edit.wallpaper.HierarchyImageView
import com.miui.keyguard.editor.utils.task.Task
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "HierarchyImageAvoidCutController"

/**
 * Debounce window in milliseconds: each new request cancels the pending one, so draws at 0 ms and
 * 50 ms lead to a single check at about 150 ms.
 */
private const val CHECK_REGION_DELAY = 100L

/**
 * Shared by every controller instance; removal still stays per controller because each one posts
 * its own checkRectRunnable.
 */
private val checkRectHandler = Handler(Looper.getMainLooper())

class HierarchyImageAvoidController(
    private val bindHierarchyImageView: HierarchyImageView,
    private val isScreenshotTemplateViewCheck: Boolean
) : View.OnAttachStateChangeListener {

    // Set only from outside; it gates both the effective isHierarchyEnable value and whether draws
    // schedule a check.
    private var isUserOpenHierarchy = false

    private var onScreenshotTemplateCheckListener: OnScreenshotTemplateCheckListener? = null

    private val hierarchyEnableChangeListeners = arrayListOf<OnHierarchyEnableChangeListener>()

    // The getter ANDs the stored value with isUserOpenHierarchy, so after setHierarchyEnable(true)
    // it still reads false until the user opens hierarchy; onHierarchyEnableChange compares
    // against this combined value.
    var isHierarchyEnable = true
        get() = field && isUserOpenHierarchy
        private set

    // The single worker used outside screenshot-template mode; it holds the view only weakly.
    private val calculateWorker = CalculateWorker(WeakReference(bindHierarchyImageView))

    // Runs on the main looper after the debounce delay. isWorking stays true from here until the
    // posted task's callback, so a run that fires while a calculation is pending is dropped, not
    // queued.
    private val checkRectRunnable = Runnable {
        if (!calculateWorker.isWorking) {
            calculateWorker.isWorking = true
            val context = bindHierarchyImageView.context
            // When a dual clock is available, no calculation is made: hierarchy is switched off,
            // and a depth-video parameter is reset so it is not checked again.
            val dualClockAvailable = DualClockManager.isDualClockAvailable(context)
            if (dualClockAvailable){
                calculateWorker.isWorking = false
                onHierarchyEnableChange(false,calculateWorker.isDepthVideo())
                if (calculateWorker.isDepthVideo()) calculateWorker.reset()
                return@Runnable
            }
            // The task delivers the worker's nullable result as it; isWorking is cleared first so
            // the next scheduled run can start.
            Task.create(calculateWorker).post {
                calculateWorker.isWorking = false
                val isUserOpenHierarchy = isUserOpenHierarchy
                val isHierarchyEnable = isHierarchyEnable
                val isDepthVideo = calculateWorker.isDepthVideo()
                Log.i(
                    TAG,
                    "check result $it isUserOpenHierarchy $isUserOpenHierarchy isHierarchyEnable $isHierarchyEnable isDepthVideo=$isDepthVideo"
                )
                // A null result changes nothing. A depth-video result is applied even when the
                // user has not opened hierarchy, and its parameter is reset once used.
                if ((isUserOpenHierarchy || calculateWorker.isDepthVideo()) && it != null) {
                    onHierarchyEnableChange(it, calculateWorker.isDepthVideo())
                    if (calculateWorker.isDepthVideo()) {
                        calculateWorker.reset()
                    }
                }
            }
        }
    }

    // Starts as a copy of defaultNotSupportTypes and only grows; every type in it is reported as
    // false by notifyScreenshotCheckListener.
    private var unSupportHierarchyTypes = defaultNotSupportTypes.toMutableSet()

    // key is check type, value is worker
    private val calculateWorkers = mutableMapOf<String, CalculateWorker>()

    // Last layout bounds, kept so resetAvoidRect can pass them to the main worker again after its
    // rectangle changes.
    private val imageViewRect = Rect()

    // Filled per check type during startScreenshotCheck and cleared at the start of each run.
    private val screenshotCheckResult = mutableMapOf<String, Boolean>()

    init {
        bindHierarchyImageView.addOnAttachStateChangeListener(this)
    }

    override fun onViewAttachedToWindow(view: View) {}

    override fun onViewDetachedFromWindow(view: View) {
        checkRemoveAlreadyPostRunnable()
    }

    // A null bitmap cancels a pending check; a new bitmap does not schedule one here.
    fun onImageBitmapChange(bitmap: Bitmap?) {
        Log.d(TAG, "isScreenshotTemplateViewCheck=$isScreenshotTemplateViewCheck shouldCheck=${calculateWorker.shouldCheck} ${bitmap == null}")
        if (isScreenshotTemplateViewCheck) return
        if (calculateWorker.shouldCheck && bitmap == null) {  // bitmap为null时停止避让检测
            checkRemoveAlreadyPostRunnable()
        }
    }

    // Schedules a check whether or not the user opened hierarchy, unlike onImageViewDraw.
    fun onDepthVideoChange(param: DepthVideoParam){
        if (calculateWorker.shouldCheck) {
            calculateWorker.setDepthVideoCheckParam(param)
            clearOldAndSendNewRunnable()
        }
    }

    fun setUserOpenHierarchy(openHierarchy: Boolean) {
        isUserOpenHierarchy = openHierarchy
    }

    fun setHierarchyEnable(enable: Boolean) {
        isHierarchyEnable = enable
    }

    fun onImageViewDraw() {
        if (!calculateWorker.shouldCheck) return

        if (isUserOpenHierarchy) {
            clearOldAndSendNewRunnable()
        }
    }

    fun addHierarchyEnableChangeListener(hierarchyEnableChangeListener: OnHierarchyEnableChangeListener) {
        if (!hierarchyEnableChangeListeners.contains(hierarchyEnableChangeListener)) {
            hierarchyEnableChangeListeners.add(hierarchyEnableChangeListener)
        }
    }

    // The rectangle is set before the stored layout bounds are passed again, and then the view is
    // invalidated to request a redraw.
    fun resetAvoidRect(rect: Rect) {
        setUpAvoidRect(rect)
        calculateWorker.onImageLocationChange(
            imageViewRect.left, imageViewRect.top, imageViewRect.right, imageViewRect.bottom
        )
        bindHierarchyImageView.invalidate()
    }

    fun setUpAvoidRect(rect: Rect) {
        calculateWorker.setUpAvoidRect(rect)
    }

    // Each call builds a fresh worker for each type in rectMap, replacing any worker of the same
    // type. Workers for types absent from rectMap are kept, and the unsupported set is extended,
    // never reduced.
    fun setUpAvoidRect(rectMap: Map<String, Rect>, unSupportHierarchyTypes: Set<String>) {
        Log.i(TAG, "setUpAvoidRect $rectMap, unSupportHierarchyMap=$unSupportHierarchyTypes")
        this.unSupportHierarchyTypes.addAll(unSupportHierarchyTypes)
        rectMap.forEach { (type, rect) ->
            CalculateWorker(WeakReference(bindHierarchyImageView)).also {
                it.setUpAvoidRect(rect)
                calculateWorkers[type] = it
            }
        }
    }

    // Bounds are always cached. They reach the per-type workers in screenshot-template mode or
    // when forceMultiple is set, and otherwise only the main worker.
    fun onImageViewLayout(left: Int, top: Int, right: Int, bottom: Int, forceMultiple: Boolean = false) {
        imageViewRect.set(left, top, right, bottom)
        if (isScreenshotTemplateViewCheck || forceMultiple) {
            calculateWorkers.forEach { (_, worker) ->
                worker.onImageLocationChange(left, top, right, bottom)
            }
        } else {
            calculateWorker.onImageLocationChange(left, top, right, bottom)
        }
    }

    // Each worker's get() runs on Dispatchers.Default inside the view model's coroutine scope. The
    // listener is notified once the result map holds as many entries as there are workers, or at
    // once when no worker is configured.
    suspend fun startScreenshotCheck(
        listener: OnScreenshotTemplateCheckListener
    ) {
        onScreenshotTemplateCheckListener = listener
        screenshotCheckResult.clear()
        if (calculateWorkers.isEmpty()) {  // 当前无已配置的翻译区
            notifyScreenshotCheckListener()
        } else {
            calculateWorkers.forEach { (type, worker) ->
                val coroutineScope = EditorActivityViewModel.getCoroutineScope(bindHierarchyImageView.context)
                coroutineScope.launch {
                    val result = withContext(Dispatchers.Default) {
                        // A null result from the worker counts as false.
                        worker.get() ?: false
                    }
                    screenshotCheckResult[type] = result
                    Log.i(TAG, "screenshot template avoid check type $type result $result resultSize=${screenshotCheckResult.size} workerSize=${calculateWorkers.size}")
                    if (screenshotCheckResult.size == calculateWorkers.size) {
                        notifyScreenshotCheckListener()
                    }
                }
            }
        }
    }

    // Removes any pending run first, so repeated calls within the delay collapse into one.
    private fun clearOldAndSendNewRunnable() {
        checkRemoveAlreadyPostRunnable()
        checkRectHandler.postDelayed(checkRectRunnable, CHECK_REGION_DELAY)
    }

    private fun checkRemoveAlreadyPostRunnable() {
        if (checkRectHandler.hasCallbacks(checkRectRunnable)) {
            checkRectHandler.removeCallbacks(checkRectRunnable)
        }
    }

    // Listeners hear only a real change of the effective value, except that a depth-video result
    // is always announced. Example: with an effective value of true, a result of true that is not
    // depth video gives no callback, while a depth-video result of true calls back with true.
    private fun onHierarchyEnableChange(enable: Boolean, isDepthVideo: Boolean) {
        if (enable != isHierarchyEnable || isDepthVideo) {
            isHierarchyEnable = enable
            hierarchyEnableChangeListeners.forEach { listener ->
                listener.onHierarchyEnableChange(enable)
            }
        }
    }

    // Returns null in screenshot-template mode, on pads, or when the main worker does not check.
    // Otherwise it picks a key from screen size, orientation and dual-clock state, with phones
    // always counted as portrait; a large landscape screen with dual clock gives the large-screen
    // land dual-clock key.
    private fun currentCheckType(): String? {
        if (isScreenshotTemplateViewCheck) return null
        if (DeviceUtil.isPad() || !calculateWorker.shouldCheck)  return null

        val context = bindHierarchyImageView.context
        val isDualClockEnable = DualClockManager.isDualClockEnable(context)
        val isPortrait = if (DeviceUtil.isPhone()) {
            true
        } else {
            bindHierarchyImageView.resources.configuration.orientation ==
                    Configuration.ORIENTATION_PORTRAIT
        }
        val isLargeScreen = DeviceUtil.isLargeDisplay(context)
        val result = if (isLargeScreen) {   // 大屏设备
            if (isPortrait) {
                if (isDualClockEnable) "hierarchy_check_large_screen_port_dual_clock" else "hierarchy_check_large_screen_port"
            } else {
                if (isDualClockEnable) "hierarchy_check_large_screen_land_dual_clock" else "hierarchy_check_large_screen_land"
            }
        } else {
            if (isDualClockEnable) "hierarchy_check_small_screen_dual_clock" else "hierarchy_check_small_screen"
        }
        return result
    }

    // The current type gets the live isHierarchyEnable value. Unsupported types are written
    // afterward, so they read false even when they match the current type or a worker's result.
    private suspend fun notifyScreenshotCheckListener() {
        val currentCheckType = currentCheckType()
        Log.i(TAG, "currentCheckType $currentCheckType")
        if (!currentCheckType.isNullOrEmpty()) {
            screenshotCheckResult[currentCheckType] = isHierarchyEnable
        }
        unSupportHierarchyTypes.forEach {
            screenshotCheckResult[it] = false
        }
        onScreenshotTemplateCheckListener?.onHierarchyCheckEnd(screenshotCheckResult)
    }

}

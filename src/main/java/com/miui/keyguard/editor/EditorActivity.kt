/*
 * Hosts the lock screen editor. onCreate records the caller, wires the top bar, the listeners and,
 * for a system UI launch, the transformer layer, then adds the template browser. The bar's apply
 * and cancel go to the topmost visible fragment implementing NavigationActionListener, and a flag
 * set while applying swallows all touches. For a system UI caller, data-load, apply and cancel
 * callbacks prime the transformer layer and ask EditorServiceManager to run the keyguard exit,
 * whose animation end finishes the activity; other callers just finish. Listeners registered in
 * onCreate and onResume are released in onDestroy and onPause.
 */
package com.miui.keyguard.editor

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.miui.keyguard.editor.base.ActivityUIAdapter
import com.miui.keyguard.editor.base.ExitAnimationPerformer
import com.miui.keyguard.editor.base.TransitionLayer
import com.miui.keyguard.editor.base.TransitionPerformer
import com.miui.keyguard.editor.edit.base.TemplateApplier
import com.miui.keyguard.editor.guidance.UserGuidance
import com.miui.keyguard.editor.homepage.MainFragment
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.view.EditorLoadingView
import com.miui.keyguard.editor.homepage.view.PageTransitionLayer
import com.miui.keyguard.editor.utils.EditActivityTaskHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.MultiDeviceAdaptHelper
import com.miui.keyguard.editor.utils.WideColorGamutManager
import com.miui.keyguard.editor.video.VideoCheckForDepthInterceptor
import com.miui.keyguard.editor.view.LockScreenTransformerAnimationListener
import com.miui.keyguard.editor.view.LockScreenTransformerController
import com.miui.keyguard.editor.view.LockScreenTransformerLayer
import com.miui.keyguard.editor.view.TransformerInfo
import com.miui.keyguard.editor.view.TransformerPositionInfo
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.function.Consumer
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import miuix.appcompat.app.AppCompatActivity

/**
 * The lock screen editor. It shows the template browser (MainFragment) first; a template opens in
 * EditFragment. The top bar holds cancel and apply, which go to the fragment on top. When the
 * system UI starts it, the transformer layer plays the keyguard enter and exit animations.
 */
open class EditorActivity : AppCompatActivity(), NavigationController, LockScreenTransformerController,
    TransitionLayer, ExitAnimationPerformer, LockScreenTransformerAnimationListener {

    /**
     * Implemented by the screens that the top bar's apply and cancel act on.
     */
    interface NavigationActionListener {
        /**
         * This is the only method the apply button calls. Carrying the apply on from there is up
         * to the fragment.
         */
        fun beforeApply()
        fun onApply(completionListener: Consumer<*>? = null, owner: LifecycleOwner? = null): Boolean
        fun onCancel(completionListener: Consumer<*>?): Boolean
        /**
         * The default body does nothing, so implementers override it only when they need it.
         */
        fun comeFromCrossTower(boolean: Boolean) {}
    }

    /**
     * Told of each touch the user makes in the editor.
     */
    interface UserOperationListener {
        fun onUserOperation()
    }

    companion object {
        private const val TAG = "Keyguard-Editor-EditorActivity"
        /**
         * This is compared with launchFromPackage to decide whether the transformer layer and the
         * keyguard exit path are used.
         */
        private const val SYSTEM_UI_PACKAGE = "com.android.systemui"

        /**
         * One id for each opening of the editor, sent with every track event.
         */
        @get:JvmName("obtainTackId")
        @JvmStatic
        var tackId: String = ""

        @JvmStatic
        fun getTackId(): String = tackId

        @Volatile
        @JvmStatic
        var backgroundBlurEnable: Boolean = false
    }

    /**
     * The launch extra wins over the platform's launchedFromPackage. Set in saveCallingSource, it
     * decides callingFromSystemUI and isMiuiCall.
     */
    var launchFromPackage: String? = null
    var fragmentContainer: FrameLayout? = null
        private set
    var lockScreenTransformerLayer: LockScreenTransformerLayer? = null
        private set
    var mainFragment: MainFragment? = null
        private set
    /**
     * Set once the loaded templates may be shown (at once, or from the lock screen once the enter
     * animation is done): the browser then fills its pager, once.
     */
    var shouldFillDataToCrossViewPager = false
        set(value) {
            // Only a false-to-true change fills the pager. Setting true twice fills once, while
            // true, false, true fills twice, and only when the browser is added.
            val fill = value && !field
            field = value
            if (fill) {
                mainFragment?.takeIf { it.isAdded }?.fillViewPagerData()
            }
        }
    /**
     * This is true only while onConfigurationChanged passes the new configuration on, so listeners
     * can tell a config change from other calls.
     */
    var onConfigChanging = false
    /**
     * It starts undefined, so the first onOrientationChange always records the orientation and
     * notifies the service.
     */
    var orientation = Configuration.ORIENTATION_UNDEFINED
    var isShowApplyLoading = false
        private set

    /**
     * The setter is renamed for the JVM so it does not clash with the explicit
     * setEnterApplying(Boolean) method below.
     */
    @set:JvmName("updateEnterApplying")
    var enterApplying = false
    var fullAodExtraArgs: Bundle? = null
        private set

    /**
     * It is set on apply completion and makes a back press finish directly for callers other than
     * the system UI.
     */
    private var applyStatus = false
    private var isDismissKeyguardWhenPause = true
    /**
     * While true, dispatchTouchEvent swallows every touch and both bar buttons ignore clicks.
     */
    private var interceptAllEvents = false
    private var buttonBar: View? = null
    private var cancelButton: TextView? = null
    private var applyButton: TextView? = null
    private var applyLoadingView: EditorLoadingView? = null
    private var pageTransitionLayer: PageTransitionLayer? = null
    private var performer: TransitionPerformer? = null
    private var activityUIAdapter: ActivityUIAdapter? = null
    private var multiDeviceAdaptHelper: MultiDeviceAdaptHelper? = null
    private var orientationEventListener: EditorOrientationEventListener? = null
    private var wideColorGamutChangeListener: WideColorGamutChangeListener? = null
    private var displayFoldListener: DisplayFoldListener? = null
    private var onActivityConfigChangedListener: OnActivityConfigChangedListener? = null
    /**
     * The running exit animation, cancelled before a new one starts so only one plays.
     */
    private var exitAnimJob: Job? = null
    /**
     * It is set first in onCreate and passed to the transformer layer as the reference time for
     * the enter animation.
     */
    private var startUpTime = 0L

    override val transitionContainer: PageTransitionLayer
        get() = pageTransitionLayer!!

    override val transitionPerformer: TransitionPerformer
        get() = performer ?: TransitionPerformer.getImpl(this).also { performer = it }

    override fun onCreate(savedInstanceState: Bundle?) {
        startUpTime = SystemClock.elapsedRealtime()
        tackId = UUID.randomUUID().toString()
        // Night mode is set up before super.onCreate and before the layout is inflated.
        activityUIAdapter = ActivityUIAdapter(this).also { it.initNightMode(this) }
        super.onCreate(savedInstanceState)
        // This must run before the callingFromSystemUI() checks further down, which read
        // launchFromPackage.
        saveCallingSource(intent)
        fullAodExtraArgs = intent?.getBundleExtra("fullAodExtraArgs")
        backgroundBlurEnable =
            Settings.Secure.getInt(contentResolver, "background_blur_enable", 0) == 1
        // The helper gets only a weak reference, so the observer does not keep a finished activity
        // reachable.
        lifecycle.addObserver(EditActivityTaskHelper(WeakReference(this)))
        setContentView(R.layout.kg_activity_editor)
        fragmentContainer = findViewById(R.id.kg_fragment_container)
        pageTransitionLayer = findViewById(R.id.kg_page_transition_layer)
        buttonBar = findViewById(R.id.kg_editor_button_bar)
        cancelButton = findViewById(R.id.kg_btn_editor_cancel)
        applyButton = findViewById(R.id.kg_btn_editor_apply)
        cancelButton?.setOnClickListener { onCancelClick() }
        applyButton?.setOnClickListener { onApplyClick() }
        multiDeviceAdaptHelper = MultiDeviceAdaptHelper(this).also {
            // The !! requires the layout to contain the bar and both buttons. Without them
            // onCreate throws.
            it.attachButtonBar(buttonBar!!, cancelButton!!, applyButton!!)
            it.onActivityCreate()
        }
        orientationEventListener = EditorOrientationEventListener(WeakReference(this))
        wideColorGamutChangeListener = WideColorGamutChangeListener(this).also {
            WideColorGamutManager.registerObservers(this)
            WideColorGamutManager.addColorModeChangeListener(it)
        }
        if (DeviceUtil.isFlip()) {
            displayFoldListener = DisplayFoldListener(WeakReference(this)).also {
                // Registration only happens on flip devices. runCatching swallows any failure, so
                // the editor still opens without fold updates.
                runCatching { WindowManagerGlobal.getWindowManagerService()?.registerDisplayFoldListener(it) }
            }
        }
        activityUIAdapter?.registerDisplayListener(this)
        if (callingFromSystemUI()) {
            initTransformerLayer()
            EditorServiceManager.getInstance().registerWatchDog(this)
        }
        // On recreation the fragment manager restores its own fragments, so the browser is added
        // only on a fresh start to avoid a second copy.
        if (savedInstanceState == null) {
            navigateToFirstFragment()
        }
    }

    private fun initTransformerLayer() {
        // If the layout has no transformer layer, the field stays null and every later transformer
        // call takes its finish or no-op branch.
        val layer = findViewById<LockScreenTransformerLayer>(R.id.kg_lockscreen_transformer_layer) ?: return
        lockScreenTransformerLayer = layer
        layer.visibility = View.VISIBLE
        layer.inflateAndInit(true)
        // The buttons are passed as weak references, so the layer does not own them.
        layer.attachExternalViews(WeakReference(cancelButton!!), WeakReference(applyButton!!))
        layer.setLockScreenTransformerAnimationListener(WeakReference(this))
        multiDeviceAdaptHelper?.attachTransformerLayer(layer)
        layer.addEventListener(UserGuidance)
        UserGuidance.saveCalledFromSystemUI(this)
        EditorActivityViewModel.getViewModel(this).onTransformerCallback = this
    }

    /**
     * The night theme or the light one.
     */
    open fun getTheme(isNight: Boolean): Int =
        if (isNight) R.style.KgEditorActivityThemeNight else R.style.KgEditorActivityThemeLight

    /**
     * Records who opened the editor. The system UI and the lock screen hand the editor to the
     * editor service; others open it as a plain screen.
     */
    open fun saveCallingSource(intent: Intent?) {
        // An explicit "launched_from_package" extra takes precedence. The platform-reported
        // launching package is used only when the extra is missing.
        launchFromPackage = intent?.getStringExtra("launched_from_package") ?: launchedFromPackage
        Log.i(TAG, "saveCallingSource -> launchFromPackage: $launchFromPackage")
        if (callingFromSystemUI()) {
            EditorServiceManager.getInstance().setActivity(this)
        } else if (isMiuiCall()) {
            SettingsEditorServiceManager.setActivity(this)
        }
    }

    /**
     * A video handed in (from the wallpaper target dialog) is checked for a depth video once,
     * unless the dialog has checked it already.
     */
    fun videoCheck() {
        val intent = intent ?: return
        // The check is skipped unless the resource type is "video" and the video has not been
        // checked already.
        if (intent.getStringExtra("resourceType") != "video" ||
            intent.getBooleanExtra("video_resource_checked", false)
        ) {
            return
        }
        VideoCheckForDepthInterceptor(this).accessCheck(
            intent.data,
            object : VideoCheckForDepthInterceptor.Companion.CheckVideoCallback {
                override fun onCheckVideoSuccess() {
                    // The flag is written into the activity's intent, so a later videoCheck() call
                    // returns early.
                    intent.putExtra("video_resource_checked", true)
                }
            }
        )
    }

    fun callingFromSystemUI(): Boolean = launchFromPackage == SYSTEM_UI_PACKAGE

    fun callingFromLockCross(): Boolean = intent?.getStringExtra("caller") == "lock_cross"

    /**
     * True for a caller of this system's own packages or of this app.
     */
    fun isMiuiCall(): Boolean {
        val pkg = launchFromPackage ?: return false
        // It matches this app's own package, the settings app, or any package under the two vendor
        // prefixes, so "com.miui.home" gives true.
        return pkg == packageName || pkg.startsWith("com.miui.") || pkg.startsWith("com.xiaomi.") ||
            pkg == "com.android.settings"
    }

    /**
     * Shows the template browser.
     */
    open fun navigateToFirstFragment() {
        val fragment = MainFragment()
        mainFragment = fragment
        // The launching intent's extras become the browser's arguments, or null if the intent has
        // none.
        fragment.arguments = intent?.extras
        supportFragmentManager.beginTransaction()
            .add(R.id.kg_fragment_container, fragment, "Keyguard-Editor-MainFragment")
            .commit()
    }

    /**
     * Finishes editors that an earlier opening left behind.
     */
    fun finishEditorTask() {
        EditorServiceManager.getInstance().finishOtherActivity()
    }

    fun finishActivity() {
        Log.i(TAG, "finishActivity")
        if (!isFinishing) {
            finish()
        }
    }

    /**
     * The browser is dropped once an apply started from an editor above it.
     */
    fun detachMainFragment() {
        val fragment = mainFragment ?: return
        if (fragment.isAdded) {
            // commitAllowingStateLoss lets the detach run even after the state has been saved, and
            // an unadded browser is left alone.
            supportFragmentManager.beginTransaction().detach(fragment).commitAllowingStateLoss()
        }
    }

    fun resetApplyingFlagForMainFragment(reason: String) {
        Log.i(TAG, "resetApplyingFlagForMainFragment: $reason")
        mainFragment?.resetStateWhenPinned()
        enterApplying = false
        // Touches are let through again once the applying flag is reset.
        setInterceptAllEventsOnApplying(false)
    }

    /**
     * This is true only when apply succeeded and the caller is not the system UI. A system UI
     * caller always goes through the transformer exit.
     */
    fun isDirectFinishWhenBackPress(): Boolean = !callingFromSystemUI() && applyStatus

    fun setApplyStatus(applied: Boolean) {
        applyStatus = applied
    }

    fun updateApplyStatus(status: Int) {
        EditorActivityViewModel.getViewModel(this).updateApplyStatus(status)
    }

    fun observeApplyStatus(owner: LifecycleOwner, observer: androidx.lifecycle.Observer<Int>) {
        EditorActivityViewModel.getViewModel(this).observeApplyStatus(owner, observer)
    }

    fun setEnterApplying(applying: Boolean) {
        enterApplying = applying
    }

    fun onApplyEndFromCommonEditorActivity() {
        Log.i(TAG, "onApplyEndFromCommonEditorActivity")
        showOrHideApplyLoading(false)
        finishActivity()
    }

    fun onApplyEndWhenPinned() {
        Log.i(TAG, "onApplyEndWhenPinned")
        showOrHideApplyLoading(false)
        setEnterApplying(false)
        setApplyStatus(false)
        mainFragment?.resetStateWhenPinned()
    }

    fun setOnActivityConfigChangedListener(listener: OnActivityConfigChangedListener?) {
        onActivityConfigChangedListener = listener
    }

    fun showOrHideApplyLoading(show: Boolean) {
        isShowApplyLoading = show
        if (show) {
            // The overlay is created on the first show, added over the whole decor view, and
            // reused afterwards.
            val loading = applyLoadingView ?: EditorLoadingView(this, R.color.kg_black_30).also {
                applyLoadingView = it
                (window.decorView as? FrameLayout)?.addView(
                    it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT)
                )
            }
            loading.visibility = View.VISIBLE
            loading.showLoading()
        } else {
            // Hiding only sets GONE, so the view stays attached for the next show.
            applyLoadingView?.visibility = View.GONE
        }
    }

    fun changeIsDismissKeyguardWhenPause(dismiss: Boolean) {
        isDismissKeyguardWhenPause = dismiss
    }

    fun setInterceptAllEventsOnApplying(intercept: Boolean) {
        interceptAllEvents = intercept
    }

    override fun setApplyButtonEnabled(enabled: Boolean) {
        applyButton?.isEnabled = enabled
    }

    fun setButtonClickable(clickable: Boolean) {
        cancelButton?.isClickable = clickable
        applyButton?.isClickable = clickable
    }

    fun setPickWallpaperSetButtonDisbable(disable: Boolean) {
        // The meaning is inverted: true disables the apply button.
        applyButton?.isEnabled = !disable
    }

    fun setButtonBarVisbility(visible: Boolean) {
        buttonBar?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun updateButtonLayoutZ(z: Float) {
        buttonBar?.z = z
    }

    fun setTitleBarBlurEnabled(enabled: Boolean) {
        buttonBar?.setBackgroundResource(
            if (enabled) R.color.kg_editor_title_bar_blur_background else android.R.color.transparent
        )
    }

    fun resetLockTransLayerCurPositionInfo(info: TransformerPositionInfo) {
        lockScreenTransformerLayer?.entranceCurrentPositionInfo = info
    }

    /**
     * The fragment on top that the bar's buttons act on.
     */
    private fun topNavigationListener(): NavigationActionListener? {
        val fragments: List<Fragment> = supportFragmentManager.fragments
        // lastOrNull picks the most recently added fragment that is shown and implements the
        // listener, so an editor over the browser receives the buttons.
        return fragments.lastOrNull { it is NavigationActionListener && it.isAdded && !it.isHidden }
            as? NavigationActionListener
    }

    private fun onApplyClick() {
        // A tap while applying or while the loading overlay is up does nothing, so one tap cannot
        // start a second apply.
        if (interceptAllEvents || isShowApplyLoading) {
            Log.w(TAG, "apply ignored while applying")
            return
        }
        topNavigationListener()?.beforeApply()
    }

    private fun onCancelClick() {
        if (interceptAllEvents) {
            return
        }
        val listener = topNavigationListener()
        // With no listening fragment on top, cancel simply closes the editor.
        if (listener == null) {
            finishActivity()
            return
        }
        listener.onCancel(null)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (interceptAllEvents) {
            // Returning true consumes the event before any view sees it, which blocks the bar
            // buttons too.
            return true
        }
        // Only the first touch of each gesture notifies, so one gesture counts as one user
        // operation.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            supportFragmentManager.fragments.forEach {
                (it as? UserOperationListener)?.onUserOperation()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    // LockScreenTransformerController

    override fun onCancel(transformerInfo: TransformerInfo?) {
        Log.i(TAG, "onCancel")
        exitEditor(transformerInfo, false)
    }

    override fun onApplyMyTemplate(item: TemplateItemBean, transformerInfo: TransformerInfo?, applyNow: Boolean) {
        Log.i(TAG, "onApplyMyTemplate: applyNow=$applyNow")
        exitEditor(transformerInfo, true)
    }

    override fun onDisMissApplyLoading() {
        showOrHideApplyLoading(false)
    }

    override fun onApplyCompleted(isClickApply: Boolean, transformerInfo: TransformerInfo?) {
        Log.i(TAG, "onApplyCompleted: $isClickApply")
        showOrHideApplyLoading(false)
        setApplyStatus(isClickApply)
        exitEditor(transformerInfo, isClickApply)
    }

    override fun onDataLoadCompleted(transformerInfo: TransformerInfo?, itemHasChanged: Boolean) {
        Log.i(TAG, "onDataLoadCompleted: $itemHasChanged")
        val layer = lockScreenTransformerLayer
        // Outside the system UI path there is no enter animation to wait for, so the pager is
        // filled at once.
        if (layer == null || !callingFromSystemUI()) {
            shouldFillDataToCrossViewPager = true
            return
        }
        layer.setTransformerInfo(transformerInfo, false, true)
        layer.setupTransformerInitialState()
        // The runnable runs only after the frame holding the initial transformer state has been
        // committed.
        layer.viewTreeObserver.registerFrameCommitCallback(EditorDataLoadedRunnable(this))
    }

    /**
     * From the system UI the keyguard is asked to play the exit; otherwise the editor just closes.
     */
    private fun exitEditor(transformerInfo: TransformerInfo?, applySuccess: Boolean) {
        val layer = lockScreenTransformerLayer
        // Without a layer or a system UI caller, the editor just finishes with no keyguard
        // animation.
        if (layer == null || !callingFromSystemUI()) {
            finishActivity()
            return
        }
        layer.setTransformerInfo(transformerInfo, applySuccess, false)
        layer.setupExitTransformerInitialState(applySuccess)
        val manager = EditorServiceManager.getInstance()
        manager.setExitAnimationPerformer(this)
        // If the exit request cannot be sent, the editor finishes itself so it is not left open
        // waiting for an exit that never comes.
        if (!manager.sendRequestExitEditorCommand(
                bundleOf("applySuccess" to applySuccess, "isRealClockTime" to true)
            )
        ) {
            finishActivity()
        }
    }

    // ExitAnimationPerformer

    override fun startExitTransformerAnimation(
        direction: Boolean,
        applyCallback: TemplateApplier.ApplyCallback?,
        targetViewProvider: ExitAnimationPerformer?
    ) {
        val layer = lockScreenTransformerLayer
        if (layer == null) {
            finishActivity()
            return
        }
        exitAnimJob?.cancel()
        // The job runs in lifecycleScope, so it is cancelled when the activity is destroyed. The
        // listener's exit-end callback finishes the activity.
        exitAnimJob = lifecycleScope.launch {
            layer.startExitTransformerAnimation()
        }.also { it.invokeOnCompletion { cause -> ExitAnimJobLogger(cause) } }
    }

    /**
     * Called by the editor service once the keyguard lets the enter animation start.
     */
    fun startTransformerAnimation(isUnlocked: Boolean, duration: Long, offset: Long) {
        val layer = lockScreenTransformerLayer ?: return
        Log.i(TAG, "startTransformerAnimation: unlocked=$isUnlocked duration=$duration offset=$offset")
        // When unlocked, the enter animation uses the given offset. Otherwise the bouncer variant
        // runs, which takes only the start time.
        if (isUnlocked) {
            layer.startTransformerAnimation(startUpTime, offset)
        } else {
            layer.startTransformerAnimationWithShowBouncer(startUpTime)
        }
    }

    fun startTransformerAnimationUnlock() {
        lockScreenTransformerLayer?.startTransformerAnimationUnlock()
    }

    fun exitWithoutUnLockCommand() {
        val layer = lockScreenTransformerLayer
        if (layer == null) {
            finishActivity()
            return
        }
        layer.startExitTransformerAnimationWithShowBouncer()
    }

    // LockScreenTransformerAnimationListener

    override fun onEnterLockScreenTransformerAnimationEnd() {
        Log.i(TAG, "onEnterLockScreenTransformerAnimationEnd")
        // Setting this flag starts the pager fill deferred by onDataLoadCompleted.
        shouldFillDataToCrossViewPager = true
    }

    override fun onExitLockScreenTransformerAnimationEnd() {
        Log.i(TAG, "onExitLockScreenTransformerAnimationEnd")
        finishActivity()
    }

    // TransitionLayer

    override fun onBeforeTransitionGone(toForwardTransition: Boolean) {
        lifecycleScope.launch {
            // The bar reappears only after the delay. Running in lifecycleScope drops this step if
            // the activity is destroyed first.
            delayBeforeTransitionGone()
            setButtonBarVisbility(true)
        }
    }

    override fun onTransitionComplete(isBackTransition: Boolean) {
        // The transition views are removed, not only hidden, so the next transition starts empty.
        pageTransitionLayer?.removeAllViews()
        pageTransitionLayer?.visibility = View.GONE
    }

    fun onOrientationChange() {
        val newOrientation = resources.configuration.orientation
        // The service is told only on a real change, so repeated calls with the same orientation
        // are ignored.
        if (newOrientation != orientation) {
            orientation = newOrientation
            EditorServiceManager.getInstance().onScreenConfigurationChange(true)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The flag spans the whole change so the helpers and the listener see it as true.
        onConfigChanging = true
        super.onConfigurationChanged(newConfig)
        activityUIAdapter?.onConfigurationChanged(this, newConfig)
        multiDeviceAdaptHelper?.onConfigurationChanged(newConfig)
        onActivityConfigChangedListener?.onConfigChanged(newConfig)
        onConfigChanging = false
    }

    override fun onResume() {
        super.onResume()
        orientationEventListener?.registerListener()
        activityUIAdapter?.updateNightMode(this)
        // The buttons become clickable again only after the resume delay.
        lifecycleScope.launch {
            delayOnResume()
            setButtonClickable(true)
        }
    }

    override fun onPause() {
        super.onPause()
        // This pairs with the registration in onResume.
        orientationEventListener?.unregisterListener()
    }

    override fun onDestroy() {
        activityUIAdapter?.unregisterDisplayListener(this)
        multiDeviceAdaptHelper?.onActivityDestroy()
        lockScreenTransformerLayer?.onActivityDestroy()
        orientationEventListener?.unregisterListener()
        WideColorGamutManager.unregisterObservers(this)
        WideColorGamutManager.removeColorModeChangeListener(wideColorGamutChangeListener)
        displayFoldListener?.let {
            // This mirrors the registration in onCreate. The listener is null on devices that are
            // not flip devices, and failures are swallowed.
            runCatching { WindowManagerGlobal.getWindowManagerService()?.unregisterDisplayFoldListener(it) }
        }
        super.onDestroy()
    }
}

/*
 * Hosts a horizontal pager of template cards with one action slot under it, which shows an apply
 * button, a "using" label or a new-match label. Data flows from SettingsTemplateDataModelProvider
 * into templateListResult through the collectors started in onFinishInflate, and refreshMyTemplate
 * asks the model to reload. Applying goes through TemplateApplyController, whose callbacks either
 * refresh the list at the selected position or show a failure dialog and restore the idle UI.
 * Flags such as templateStatus, isApplyingTemplateInternal and isFromMatchInternalDelete are
 * shared across these paths. Pager touch is turned off through springTouchForSettingsManager while
 * an apply or delete is under way, and restoreTemplate turns it back on 200 ms later.
 */
package com.miui.keyguard.editor.settings

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.edit.base.CombineEditListener
import com.miui.keyguard.editor.history.common.clickNoRepeat
import com.miui.keyguard.editor.homepage.MainFragment
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.util.ApplyCallback
import com.miui.keyguard.editor.homepage.util.SelectItemProvider
import com.miui.keyguard.editor.homepage.util.TemplateApplyController
import com.miui.keyguard.editor.homepage.view.CrossViewPagerCallback
import com.miui.keyguard.editor.homepage.view.viewpager.DampViewPager2
import com.miui.keyguard.editor.homepage.view.viewpager.HorizontalSpringTouchForSettingsManager
import com.miui.keyguard.editor.homepage.view.viewpager.SpringLayout
import com.miui.keyguard.editor.settings.data.HomeColumnDataSource
import com.miui.keyguard.editor.settings.util.SettingsTrackHelper
import com.miui.keyguard.editor.settings.util.fakeHide
import com.miui.keyguard.editor.settings.util.hide
import com.miui.keyguard.editor.settings.util.hideByAlphaAnim
import com.miui.keyguard.editor.settings.util.navigatorToCommonEditorActivity
import com.miui.keyguard.editor.settings.util.navigatorToFloorActivity
import com.miui.keyguard.editor.settings.util.navigatorToThemePicker
import com.miui.keyguard.editor.settings.util.show
import com.miui.keyguard.editor.settings.util.showByAlphaAnim
import com.miui.keyguard.editor.settings.util.switchApplyBtnWithAnim
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.utils.WideColorGamutManager
import com.miui.keyguard.editor.utils.canUseBlur
import com.miui.keyguard.editor.view.viewpager2.CompositePageTransformer
import com.miui.keyguard.editor.view.viewpager2.ViewPager2
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import miuix.animation.Folme
import miuix.androidbasewidget.widget.ProgressBar
import miuix.appcompat.app.AlertDialog

/**
 * The view implements the selection provider, pager callback, apply listener and combine-edit
 * listener interfaces itself, so the adapter and the apply controller call straight back into this
 * instance.
 */
class SettingsTemplateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), SelectItemProvider, CrossViewPagerCallback,
    TemplateApplyListener, CombineEditListener {

    companion object {
        private const val TAG = "SettingsTemplateView"
    }

    /**
     * Created in onFinishInflate, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var templateAdapter: SettingsTemplateAdapter

    /**
     * Stays null until onFinishInflate; every use goes through ?., so calls made earlier do
     * nothing.
     */
    internal var dataModel: SettingsTemplateDataModelProvider? = null

    /**
     * These lazy lookups resolve on first read and cache the result, so they depend on the layout
     * having been inflated in init before any of them is touched.
     */
    internal val settingView: ConstraintLayout by lazy { findViewById(R.id.settings_view) }
    internal val springLayout: SpringLayout by lazy { findViewById(R.id.spring_layout) }

    internal val viewPager2: DampViewPager2 by lazy { findViewById(R.id.view_pager) }

    /**
     * A new layer is built on each accepted apply tap and added to settingView; restoreTemplate
     * removes it after its hide animation, and a qualifying configuration change removes it at
     * once.
     */
    private var templateApplyingLayer: SettingsTemplateApplyingLayer? = null
    /**
     * Built in deletePage only after the data delete has not failed, then animated by
     * startDeleteTemplateAnim.
     */
    internal var templateDeleteLayer: SettingsTemplateDeleteLayer? = null

    private val loadingView: View by lazy {
        findViewById(R.id.template_container_loading)
    }
    private val keyGuardLoadingView: View by lazy { findViewById(R.id.template_keyguard_loading) }
    private val deskTopLoadingView: View by lazy { findViewById(R.id.template_desktop_loading) }
    private val applyBtn: View by lazy { findViewById(R.id.apply_button) }
    private val progressBar: ProgressBar by lazy { findViewById(R.id.progress_bar) }
    private val applyBtnText: TextView by lazy { findViewById(R.id.apply_button_text) }
    private val usingTextView: TextView by lazy { findViewById(R.id.using_text) }
    private val newMatchTextView: TextView by lazy { findViewById(R.id.new_match_text) }

    private var deleteTemplateDialog: AlertDialog? = null
    private var applyFailedDialog: AlertDialog? = null

    /**
     * Besides the listed values, loadDataCallback checks for 2. This field is set to 1 on an apply
     * tap, 3 in onMyLockTemplateCreated and 4 at the end of restoreTemplate.
     */
    internal var templateStatus = 0 // 0 - 刚刚进入; 1 -  正在正常应用(结果不确定，可能成功、可能失败); 3 -首次更新这个View; 4 - 已完成刷新为最新状态

    /**
     * Indexed by pager position; selectedPosition and usingPosition both index into it, and
     * getSelectedItem and refreshButtonWhenApply bounds-check before reading.
     */
    internal var templateListResult: List<TemplateItemBean> = emptyList()

    /**
     * Stays -1 until the pager reports its first onPageSelected.
     */
    internal var selectedPosition: Int = -1
    /**
     * Fallback index for refreshButtonWhenApply when selectedPosition is 0 or less; deletePage
     * also derives the refresh position from it.
     */
    internal var usingPosition = 1

    /**
     * Compared against 49 in init to decide whether newMatchTextView gets enabled styling and a
     * click handler.
     */
    private val version = DeviceUtil.getEditorVersion(context)

    private var mTemplateApplyController: TemplateApplyController? = null
    /**
     * Counts onTemplateReady calls; on the fourth call the UI is restored and the count goes back
     * to 0. Because the counter is atomic, increments from different threads are not lost.
     */
    private val templateReadyCount: AtomicInteger = AtomicInteger(0)
    private var isUseBlur = false
    private var screenshotConfig: CommonConfig? = null

    internal val springTouchForSettingsManager: HorizontalSpringTouchForSettingsManager
    /**
     * True while the pager's scroll state is anything but 0. While it is set, apply taps and
     * customize requests are ignored; it is cleared on every configuration change.
     */
    private var mScrolled = false

    /**
     * Set by deletePage to block a second delete, and it makes restoreTemplate take its instant,
     * early-return path.
     */
    internal var isFromMatchInternalDelete = false
    /**
     * Set on an apply tap and cleared whenever the view stops being visible.
     */
    internal var isFromMatchInternalApply = false
    /**
     * Set by the my-template apply callback so that a later onApplyCanceled does not restore the
     * UI; each apply tap clears it again.
     */
    internal var isApplyCurrentTemplate = false
    private var lockTemplateView: BaseTemplateView? = null
    private var homeTemplateView: BaseTemplateView? = null

    /**
     * These three cache the display state, so onConfigurationChanged can tell whether a full
     * reload is needed.
     */
    private var isInFreeform = false
    private var isLargeScreen = false
    private var orientation = 0

    /**
     * Bound to the main looper, so posted work runs on the UI thread after the current layout or
     * callback.
     */
    internal val handler = Handler(Looper.getMainLooper())

    /**
     * True from an apply tap until restoreTemplate; it chooses between showing springLayout
     * instantly and fading it in.
     */
    internal var isApplyingTemplateInternal = false

    /**
     * Acts only when templateStatus is 2: it resets the button and restores the UI; any other
     * status leaves everything as it is.
     */
    internal val loadDataCallback: () -> Unit = {
        if (templateStatus == 2) {
            refreshButtonWhenApply()
            restoreTemplate()
            Log.i(TAG, "restoreTemplate if currentTemplate has not drawn")
        }
    }

    /**
     * A one-shot flag: onCurrentTemplateScreenshot clears it before capturing, so a repeat call
     * captures nothing until the flag is set true again.
     */
    internal var shouldCaptureCurrentTemplate = false

    @Volatile
    internal var wallpaperChangedCount = 0

    @Volatile
    internal var configChangedCount = 0


    /**
     * Updates wide-color support on each attach, so a window change picks up the current display
     * mode.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        WideColorGamutManager.updateSupportWideColor(context)
    }

    /**
     * Undoes the observer registration made for wide-color tracking when the view leaves the
     * window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        WideColorGamutManager.unregisterObservers(context)
        WideColorGamutManager.removeColorModeChangeListener(null)
    }

    /**
     * The order matters: display state is read first for the log and later comparisons, inflate()
     * must come before the lazy views are touched, and the spring manager needs springLayout.
     * springLayout starts fake-hidden, and restoreTemplate shows it once data is ready.
     */
    init {
        var config: Configuration = context.resources.configuration
        orientation = if (DeviceUtil.isDisplayLandScape(context))
            Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT
        isInFreeform = DeviceUtil.isInFreeform(context)
        isLargeScreen = DeviceUtil.isLargeDisplay(context)
        Log.i(
            TAG,
            "SettingsTemplateView: init:density=${config.densityDpi}, screenWidthDp=${config.screenWidthDp}," +
                    "screenHeightDp=${config.screenHeightDp},orientation = $orientation"
        )
        inflate(context, R.layout.kg_settings_view_template, this)
        updateResourceWhenConfigurationChanged()
        springTouchForSettingsManager =
            HorizontalSpringTouchForSettingsManager(context, springLayout)
        springLayout.setSpringTouchManager(springTouchForSettingsManager)
        springLayout.fakeHide()

        // Clipping is off so neighboring cards can draw beyond page bounds, and an offscreen limit
        // of 2 keeps two pages on each side built.
        viewPager2.apply {
            setClipChildren(false)
            setOrientation(ViewPager2.ORIENTATION_HORIZONTAL)
            setOffscreenPageLimit(2)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Any state other than 0 counts as scrolling for mScrolled.
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    mScrolled = state != 0
                }

                // The action slot only animates when the position actually changes, but selecting
                // position 0 sends the expose-tracking event every time.
                override fun onPageSelected(position: Int) {
                    if (selectedPosition != position) {
                        selectedPosition = position
                        switchApplyBtn(position)
                    }
                    selectedPosition = position
                    if (selectedPosition == 0) {
                        SettingsTrackHelper.trackNegativeCardExpose(context)
                    }
                }
            })
        }
        setPagerTransform()

        // Adds touch-press feedback animation to the apply button.
        Folme.useAt(applyBtn).touch().handleTouchOf(applyBtn)

        // At version 49 or higher the new-match label uses enabled colors and opens the floor
        // activity, but taps do nothing while the "using" label is visible. Below 49 it gets
        // disabled colors and no click handler.
        if (version >= 49) {
            newMatchTextView.apply {
                setTextColor(context.getColor(R.color.kg_settings_template_apply_text_normal_color))
                setBackgroundResource(R.drawable.kg_settings_background_template_apply_button)
                clickNoRepeat {
                    if (usingTextView.visibility == View.VISIBLE) {
                        return@clickNoRepeat
                    }
                    navigatorToFloorActivity(context, version)
                }
            }
        } else {
            newMatchTextView.apply {
                setTextColor(context.getColor(R.color.kg_settings_template_apply_text_disable_color))
                setBackgroundResource(R.drawable.kg_settings_background_template_using_button)
            }
        }

        // The guards reject taps while the pager is scrolling, while the spring layout needs to
        // spring back, or while touch is off because another apply or delete is running. Touch is
        // then turned off so a second tap cannot start a parallel apply.
        applyBtn.setOnClickListener {
            if (mScrolled) {
                Log.w(TAG, "onApply failed: mScrolled == true.")
                return@setOnClickListener
            }
            if (springTouchForSettingsManager.shouldSpringBack()) {
                return@setOnClickListener
            }
            if (!springTouchForSettingsManager.getEnableTouch()) {
                return@setOnClickListener
            }
            springTouchForSettingsManager.setEnableTouch(false)

            // A full-size overlay over the settings view; the empty click listener swallows taps
            // so the cards beneath cannot be touched during the apply.
            templateApplyingLayer = SettingsTemplateApplyingLayer(context)
            templateApplyingLayer?.apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                setClipChildren(false)
                initLayout(selectedPosition, viewPager2, isUseBlur)
                setOnClickListener { }
            }
            settingView.addView(templateApplyingLayer)

            // The flags are set before applyTemplate so that controller callbacks, which may run
            // during or after the call, see the applying state.
            templateStatus = 1
            isApplyingTemplateInternal = true
            isFromMatchInternalApply = true
            isApplyCurrentTemplate = false
            applyBtn.isEnabled = false
            progressBar.show()
            applyBtnText.apply {
                text = context.getString(R.string.kg_settings_apply_loading)
                setTextColor(context.getColor(R.color.kg_settings_template_apply_text_disable_color))
            }

            // The reported style is the selected history's template id as a string, or null when
            // the item has no history.
            SettingsTrackHelper.trackUsedTemplate(
                context,
                buttonName = "应用",
                style = templateListResult[selectedPosition].history?.templateId?.toString()
            )

            // The failure path runs only when the result is 3 and the controller has no pending
            // apply task. A result of 0, a pending task, any other code or a null controller
            // leaves the loading state as set above.
            val errorCode = mTemplateApplyController?.applyTemplate()
            if (errorCode != 0
                && mTemplateApplyController?.hasPendingApplyTemplateTask() == false
            ) {
                if (errorCode == 3) {
                    updateStatusWhenApplyFailed()
                } else {
                    return@setOnClickListener
                }
            }
        }
    }

    /**
     * Combines the margin, horizontal scale and delete-animation transformers into the single
     * transformer the pager accepts.
     */
    internal fun setPagerTransform() {
        val transformer = CompositePageTransformer()
        transformer.addTransformer(SettingsPagerMarginTransformer(context))
        transformer.addTransformer(SettingsHorizontalScaleTransformer())
        transformer.addTransformer(SettingsPagerDeleteAnimTransformer())
        viewPager2.setPageTransformer(transformer)
    }

    /**
     * The context is cast to FragmentActivity, so this view must be created with an activity
     * context or the cast throws. On a successful apply it dismisses any failure dialog and
     * refreshes at selectedPosition without the spinner; on failure it takes the failure path; in
     * both cases it then marks the controller as no longer applying.
     */
    private fun initModelAndController() {
        dataModel = SettingsTemplateDataModelProvider(context)
        mTemplateApplyController = TemplateApplyController(
            context as FragmentActivity,
            this
        ).apply {
            setApplyCallback(object : ApplyCallback {
                override fun onApplyComplete(
                    isSuccessful: Boolean,
                    bitmap: Bitmap?
                ) {
                    Log.i(TAG, "refreshData:onApplyComplete: isSuccessful=$isSuccessful")
                    if (isSuccessful) {
                        applyFailedDialog?.dismiss()
                        refreshMyTemplate(selectedPosition)
                    } else {
                        updateStatusWhenApplyFailed()
                    }
                    mTemplateApplyController?.setApplying(false, true)
                }

                override fun onApplyCanceled() {
                    Log.w(TAG, "onApplyCanceled: setting")
                    if (isApplyCurrentTemplate) return
                    refreshButtonWhenApply()
                    restoreTemplate()
                }

            })
            // A null result is ignored. Otherwise isApplyCurrentTemplate is set before the
            // refresh, so an onApplyCanceled arriving later returns early.
            setApplyMyTemplateCallback { applyResult ->
                val result = applyResult ?: return@setApplyMyTemplateCallback
                Log.i(TAG, "refreshData:onApplyMyTemplateComplete: isSuccessful=${result.second}")

                isApplyCurrentTemplate = true
                refreshMyTemplate(selectedPosition)
            }
        }
    }

    /**
     * A null adapter means a configuration change detached the pager mid-apply, so a full reload
     * with the spinner is needed. Otherwise resetting the button and restoring the current pages
     * is enough.
     */
    private fun updateStatusWhenApplyFailed() {
        showApplyFailedDialog()
        if (viewPager2.adapter == null) {
            refreshMyTemplate()
        } else {
            refreshButtonWhenApply()
            restoreTemplate()
        }
    }

    /**
     * This runs only when the view itself is inflated from XML, so constructing it in code leaves
     * the model, controller and adapter unset. The model has to exist before the adapter receives
     * it.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initModelAndController()

        templateAdapter = SettingsTemplateAdapter(dataModel)
        templateAdapter.setCallback(this)

        templateAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Posted so the transform is requested after the pager has handled the data change,
            // which re-applies the page transformer to the new pages.
            override fun onChanged() {
                handler.post {
                    Log.i(TAG, "viewPager2.requestTransform")
                    viewPager2.requestTransform()
                }
            }
        })
        viewPager2.adapter = templateAdapter

        // The two collectors run as separate child coroutines of the activity's scope, so they
        // collect at the same time and are cancelled with that scope.
        EditorActivityViewModel.getCoroutineScope(context).launch {
            launch { RefreshTemplatesCollector(this@SettingsTemplateView)(this) }
            launch { MergeChangeFlowCollector(this@SettingsTemplateView)(this) }
        }
    }

    /**
     * Posted to the main thread; the empty click listener blocks taps on the delete layer while it
     * animates the card at selectedPosition, and DeleteTemplateAnimEnd receives the end of the
     * animation.
     */
    internal fun startDeleteTemplateAnim() {
        handler.post {
            templateDeleteLayer?.setOnClickListener { }
            templateDeleteLayer?.startDeleteTransformAnim(selectedPosition,
                DeleteTemplateAnimEnd(this@SettingsTemplateView)
            )
        }
    }

    /**
     * A full reload happens only when orientation, freeform state or large-display state actually
     * changed. The adapter is detached so pages are rebuilt for the new size, and
     * refreshMyTemplate is skipped while an apply is in progress (status 1), because the apply
     * callbacks reload themselves. For example, a failure reaches updateStatusWhenApplyFailed,
     * which sees the null adapter.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.i(
            TAG,
            "onConfigurationChanged: density=${newConfig.densityDpi}, screenWidthDp=${newConfig.screenWidthDp}," +
                    "screenHeightDp=${newConfig.screenHeightDp},orientation = $orientation"
        )
        val orientationNew: Int = if (DeviceUtil.isDisplayLandScape(context))
            Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT
        val isInFreeformNew = DeviceUtil.isInFreeform(context)
        val isLargeScreenNew = DeviceUtil.isLargeDisplay(context)

        if (orientationNew != orientation || isInFreeformNew != isInFreeform || isLargeScreenNew != isLargeScreen) {
            orientation = orientationNew
            isInFreeform = isInFreeformNew
            isLargeScreen = isLargeScreenNew

            loadingView.show()

            // Dismissing the dialog fires none of its button handlers, so touch is turned back on
            // here.
            if (deleteTemplateDialog != null) {
                deleteTemplateDialog?.dismiss()
                springTouchForSettingsManager.setEnableTouch(true)
            }

            Log.i(
                TAG,
                "orientation changed and need refresh,isApplyingTemplateInternal=$isApplyingTemplateInternal, templateStatus=$templateStatus"
            )

            viewPager2.adapter = null
            mTemplateApplyController?.processScreenConfigurationChanged()
            dataModel?.processScreenConfigurationChanged()
            if (templateStatus != 1) {
                refreshMyTemplate()
            }
            if (templateApplyingLayer != null) {
                settingView.removeView(templateApplyingLayer)
            }
            if (templateDeleteLayer != null) {
                settingView.removeView(templateDeleteLayer)
            }
        }
        // Sizes are recomputed on every configuration change, even when no reload is needed.
        updateResourceWhenConfigurationChanged()
        mScrolled = false
    }

    /**
     * Android also calls this when an ancestor's visibility changes, so the home column cache is
     * cleared on any such change. When visible, blur support is checked in a coroutine, and the
     * result is used by overlay layers created later. When hidden, dialogs are closed and touch is
     * turned back on if a delete dialog existed.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        HomeColumnDataSource.clearHomeColumns()
        if (visibility == View.VISIBLE) {
            dataModel?.refreshMiuiWallpaperInfo(context)
            handler.post {
                viewPager2.requestTransform()
            }
            val scope = EditorActivityViewModel.getCoroutineScope(context)
            scope.launch {
                isUseBlur = canUseBlur(context)
            }
        } else {
            isFromMatchInternalApply = false
            applyFailedDialog?.dismiss()
            if (deleteTemplateDialog != null) {
                deleteTemplateDialog?.dismiss()
                springTouchForSettingsManager.setEnableTouch(true)
            }
        }
    }

    /**
     * The using label, apply button and new-match label get the same height and top margin, so
     * swapping between them keeps the slot from moving. All sizes come from
     * SettingsResourceProvider for the current context.
     */
    private fun updateResourceWhenConfigurationChanged() {
        usingTextView?.let {
            it.layoutParams.height =
                SettingsResourceProvider.provideUsingTextViewHeight(it.context).toInt()
            ViewUtil.setMarginTop(
                it, SettingsResourceProvider.provideUsingTextViewTopMargin(it.context).toInt()
            )
        }

        applyBtn?.let {
            it.layoutParams.height =
                SettingsResourceProvider.provideUsingTextViewHeight(it.context).toInt()
            ViewUtil.setMarginTop(
                it, SettingsResourceProvider.provideUsingTextViewTopMargin(it.context).toInt()
            )
        }

        newMatchTextView?.let {
            it.layoutParams.height =
                SettingsResourceProvider.provideUsingTextViewHeight(it.context).toInt()
            ViewUtil.setMarginTop(
                it, SettingsResourceProvider.provideUsingTextViewTopMargin(it.context).toInt()
            )
        }

        settingView.layoutParams.height =
            SettingsResourceProvider.provideWholeSettingsViewHeight(context).toInt()
        keyGuardLoadingView.layoutParams.apply {
            width = SettingsResourceProvider.provideTemplateContainerWidth(context)
            height = SettingsResourceProvider.provideTemplateContainerHeight(context)
        }
        deskTopLoadingView.layoutParams.apply {
            width = SettingsResourceProvider.provideTemplateContainerWidth(context)
            height = SettingsResourceProvider.provideTemplateContainerHeight(context)
        }

        viewPager2.let {
            it.layoutParams.width = SettingsResourceProvider.provideSettingsViewWidth(it.context)
            it.layoutParams.height =
                SettingsResourceProvider.provideSettingsViewWithRedDotHeight(it.context).toInt()
        }
    }

    /**
     * Stores the views and config needed for the later screenshot and registers this view as
     * combine listener, which is how onTemplateReady calls arrive.
     */
    override fun onMyLockTemplateCreated(lockTemplateView: BaseTemplateView?, screenshotConfig: CommonConfig?) {
        Log.i(TAG, "onMyLockTemplateCreated")

        templateStatus = 3
        this.lockTemplateView = lockTemplateView
        this.screenshotConfig = screenshotConfig
        lockTemplateView?.setCombineAnimListener(this)
    }

    override fun onMyHomeTemplateCreated(homeTemplateView: BaseTemplateView?) {
        Log.i(TAG, "onMyHomeTemplateCreated")

        this.homeTemplateView = homeTemplateView
        homeTemplateView?.setCombineAnimListener(this)
    }

    /**
     * Calls 1 to 3 only increase the count; the fourth restores the UI and resets the count. The
     * screenshot is scheduled after MainFragment's delay only when both the lock view and
     * screenshotConfig are set, and the home view is handed to the helper as a weak reference.
     * Both views then stop reporting to this listener.
     */
    override fun onTemplateReady(id: Int) {
        val currentReadyCount = templateReadyCount.incrementAndGet()
        Log.i(TAG, "onTemplateReady id =$id, readyCount=$currentReadyCount")
        if (currentReadyCount == 4) {
            refreshButtonWhenApply()
            restoreTemplate()

            templateReadyCount.set(0)

            if (lockTemplateView != null && screenshotConfig != null) {
                homeTemplateView?.let {
                    DeviceScreenshotHelper.setCurrentHomeTemplateWeak(WeakReference(it))
                }
                (context as? LifecycleOwner)?.lifecycleScope?.launch {
                    delay(MainFragment.TAKE_SCREENSHUT_DELY_TIME)
                    onCurrentTemplateScreenshot(lockTemplateView!!, homeTemplateView, screenshotConfig!!)
                }
            }
            lockTemplateView?.setCombineAnimListener(null)
            homeTemplateView?.setCombineAnimListener(null)
        }
    }

    /**
     * The delete path hides and shows instantly and returns early, so it does not remove the
     * applying layer, clear isApplyingTemplateInternal, re-enable touch or set status 4. The
     * normal path fades out the loading view, removes the applying overlay once its hide animation
     * finishes, and re-enables touch 200 ms later.
     */
    internal fun restoreTemplate() {
        Log.i(TAG, "restoreTemplate")
        if (isFromMatchInternalDelete) {
            loadingView.hide()
            springLayout.show()
            return
        } else {
            loadingView.hideByAlphaAnim()
            if (isApplyingTemplateInternal) {
                springLayout.show()
            } else {
                springLayout.showByAlphaAnim()
            }
        }
        templateApplyingLayer?.hideLoadingByAnim {
            try {
                settingView.removeView(templateApplyingLayer)
            } catch (e: Exception) {
                Log.e(TAG, "onPageDeleted failed: $e")
            }
        }
        isApplyingTemplateInternal = false
        handler.postDelayed({
            springTouchForSettingsManager.setEnableTouch(true)
        }, 200)
        templateStatus = 4
    }

    /**
     * Passing -1 means a full reload: the spinner is shown and the pager hidden. Any other value
     * refreshes without the spinner and passes the position to the data model.
     */
    internal fun refreshMyTemplate(position: Int = -1) {
        if (position == -1) {
            loadingView.show()
            springLayout.fakeHide()
        }
        dataModel?.refreshData(position)
    }

    /**
     * Any earlier failure dialog is dismissed first, so at most one is shown.
     */
    private fun showApplyFailedDialog() {
        applyFailedDialog?.dismiss()
        applyFailedDialog = AlertDialog.Builder(context)
            .setMessage(R.string.kg_settings_template_apply_dialog_failed)
            .setPositiveButton(R.string.kg_settings_template_apply_dialog_btn_known) { dialogInterface, _ ->
                dialogInterface?.dismiss()
            }.setCancelable(true)
            .create()

        applyFailedDialog?.show()
    }

    /**
     * Resets the button to its idle look, then picks which view shows in the action slot. For
     * example, with selectedPosition 0 and usingPosition 1, position 1 is used, and if that item
     * is type 1 the "using" label is shown. An out-of-range position returns before the switch,
     * and an item type not listed leaves the slot's visibility unchanged.
     */
    internal fun refreshButtonWhenApply() {
        Log.i(TAG, "refreshButtonWhenApply")

        applyBtn.isEnabled = true
        progressBar.hide()
        applyBtnText.apply {
            text = context.getString(R.string.kg_settings_apply)
            setTextColor(
                context.getColor(R.color.kg_settings_template_apply_text_normal_color)
            )
        }

        var currentPosition = selectedPosition
        if (currentPosition <= 0) {
            Log.w(
                TAG,
                "refreshButtonWhenApply: selectedPosition=$currentPosition is invalid, using usingPosition=$usingPosition instead"
            )
            currentPosition = usingPosition
        }

        if (currentPosition >= templateListResult.size || currentPosition < 0) {
            Log.w(
                TAG,
                "refreshButtonWhenApply: currentPosition=$currentPosition is out of bounds, size=${templateListResult.size}"
            )
            return
        }
        Log.i(
            TAG,
            "refreshButtonWhenApply: itemtype=${templateListResult[currentPosition].itemType}, currentPosition=$currentPosition"
        )

        when (templateListResult[currentPosition].itemType) {
            1 -> {
                if (usingPosition == currentPosition) {
                    usingTextView.show()
                    applyBtn.hide()
                    newMatchTextView.hide()
                } else {
                    usingTextView.hide()
                    applyBtn.show()
                    newMatchTextView.hide()
                }
            }
            2 -> {
                usingTextView.hide()
                applyBtn.show()
                newMatchTextView.hide()
            }
            -1 -> {
                applyBtn.hide()
                usingTextView.hide()
                newMatchTextView.show()
            }
            4 -> {
                applyBtn.hide()
                newMatchTextView.hide()
                usingTextView.show()
            }
        }
    }

    override fun onTemplateCustomized(
        position: Int, orientation: Int, itemBean: TemplateItemBean?, newStatusBarStyle: Int
    ) {
        if (mScrolled) {
            Log.w(TAG, "onTemplateCustomized ignored: mScrolled = true")
            return
        }
        when (itemBean?.itemType) {
            1 -> {
                val lockResourceType = itemBean.current?.lockscreenInfo?.wallpaperInfo?.resourceType ?: ""
                val desktopResourceType = itemBean.current?.homeInfo?.wallpaperInfo?.resourceType ?: ""
                if (Wallpaper.unSupportToEdit(lockResourceType, desktopResourceType)) return
                navigatorToCommonEditorActivity(context, newStatusBarStyle, "@MINE", -1)
            }

            2 ->
                navigatorToCommonEditorActivity(
                    context,
                    newStatusBarStyle,
                    itemBean.history?.configUri ?: "",
                    itemBean.history?.id ?: 0
                )
        }
    }

    /**
     * Returns false without a dialog when there is no item or touch is already off. Otherwise
     * touch stays off until the dialog closes: cancelling restores it, while confirming keeps it
     * off and runs deletePage, which turns it back on only if the delete fails.
     */
    override fun onPageDeleted(
        targetPosition: Int, orientation: Int, itemBean: TemplateItemBean?
    ): Boolean {
        itemBean ?: return false
        if (!springTouchForSettingsManager.getEnableTouch()) {
            return false
        }

        springTouchForSettingsManager.setEnableTouch(false)

        deleteTemplateDialog?.dismiss()
        deleteTemplateDialog = AlertDialog.Builder(
            context, R.style.AlertDialog_Theme_DayNight_Danger
        )
            .setTitle(R.string.kg_settings_delete_this_collocation)
            .setMessage(R.string.kg_settings_delete_this_collocation_desc)
            .setNegativeButton(R.string.kg_settings_cancel) { dialogInterface, _ ->
                dialogInterface?.dismiss()
                springTouchForSettingsManager.setEnableTouch(true)
            }.setPositiveButton(R.string.kg_settings_delete) { _, _ ->
                deletePage(targetPosition, itemBean)
            }.setCancelable(true).setOnCancelListener {
                springTouchForSettingsManager.setEnableTouch(true)
            }.create()

        deleteTemplateDialog?.show()

        return true
    }

    /**
     * The flag blocks a second delete while one is running. Only an explicit false result counts
     * as failure, so a null result, as when dataModel is null, goes on to the delete animation.
     */
    private fun deletePage(targetPosition: Int, itemBean: TemplateItemBean) {
        if (isFromMatchInternalDelete) {
            return
        }
        isFromMatchInternalDelete = true

        Log.i(TAG, "deleteHistory, itemBean=$itemBean")
        EditorActivityViewModel.getCoroutineScope(context).launch {
            val updateResult = dataModel?.deleteHistory(itemBean)
            if (updateResult == false) {
                Log.e(TAG, "onPageDeleted failed: data delete failed.")
                isFromMatchInternalDelete = false
                springTouchForSettingsManager.setEnableTouch(true)
                return@launch
            }

            templateDeleteLayer = SettingsTemplateDeleteLayer(context)
            templateDeleteLayer?.apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                setClipChildren(false)
                initLayout(targetPosition, viewPager2, isUseBlur)
            }
            settingView.addView(templateDeleteLayer)
            // If the selected card sits before the in-use one, removing it shifts the in-use index
            // down by one. For example, using 3 with selected 1 gives 2, while using 3 with
            // selected 3 or more stays 3.
            val currentPosition =
                if (selectedPosition < usingPosition) usingPosition - 1 else usingPosition
            refreshMyTemplate(currentPosition)
        }
    }

    /**
     * Only position 0 reacts: it opens the theme picker, and any other position does nothing.
     */
    override fun onAddTemplate() {
        Log.i(TAG, "onAddTemplate selectedPosition=$selectedPosition")
        when (selectedPosition) {
            //点击新建模板
            0 -> {
                navigatorToThemePicker(context)
            }
        }
    }

    /**
     * Captures only when the flag is set, and clears it first. The controller is marked as saving
     * for the duration; both callbacks clear that mark, but only success reports completion to the
     * controller.
     */
    override fun onCurrentTemplateScreenshot(
        lockTemplateView: BaseTemplateView,
        view: BaseTemplateView?,
        templateConfig: CommonConfig
    ) {
        Log.i(TAG, "onCurrentTemplateScreenshot -> setting shouldCaptureCurrentTemplate  = $shouldCaptureCurrentTemplate")
        if (shouldCaptureCurrentTemplate) {
            shouldCaptureCurrentTemplate = false
            mTemplateApplyController?.setCurrentTemplateScreenshotsSaving(true)
            DeviceScreenshotHelper.screenshot(
                context,
                settingView,
                lockTemplateView,
                view,
                templateConfig,
                captureCompletedCallback = {
                    Log.w(TAG, "screenshot success:onCurrentTemplateScreenshotsSaveComplete")
                    mTemplateApplyController?.setCurrentTemplateScreenshotsSaving(false)
                    mTemplateApplyController?.onCurrentTemplateScreenshotsSaveComplete()
                }, captureFailedCallback = {
                    Log.e(TAG, "screenshot failed:onCurrentTemplateScreenshotsSaveComplete")
                    mTemplateApplyController?.setCurrentTemplateScreenshotsSaving(false)
                })
        }
    }

    /**
     * The animated counterpart of the slot selection in refreshButtonWhenApply; it uses the given
     * position as is, with no fallback to usingPosition. An unlisted item type leaves the views as
     * they are.
     */
    private fun switchApplyBtn(currentPosition: Int) {
        when (templateListResult[currentPosition].itemType) {
            1 -> {
                if (usingPosition == currentPosition) {
                    usingTextView.switchApplyBtnWithAnim(true)
                    applyBtn.switchApplyBtnWithAnim(false)
                    newMatchTextView.switchApplyBtnWithAnim(false)
                } else {
                    usingTextView.switchApplyBtnWithAnim(false)
                    applyBtn.switchApplyBtnWithAnim(true)
                    newMatchTextView.switchApplyBtnWithAnim(false)
                }
            }

            2 -> {
                usingTextView.switchApplyBtnWithAnim(false)
                applyBtn.switchApplyBtnWithAnim(true)
                newMatchTextView.switchApplyBtnWithAnim(false)
            }

            -1 -> {
                usingTextView.switchApplyBtnWithAnim(false)
                applyBtn.switchApplyBtnWithAnim(false)
                newMatchTextView.switchApplyBtnWithAnim(true)
            }

            4 -> {
                usingTextView.switchApplyBtnWithAnim(true)
                applyBtn.switchApplyBtnWithAnim(false)
                newMatchTextView.switchApplyBtnWithAnim(false)
            }
        }
    }

    /**
     * Returns null for any out-of-range index, such as the initial -1 before the first page is
     * selected.
     */
    override fun getSelectedItem(): TemplateItemBean? {
        return if (selectedPosition in 0 until templateListResult.size) {
            templateListResult[selectedPosition]
        } else {
            null
        }
    }

    /**
     * Reads the pager's first child as its RecyclerView; the result is null if that child is not a
     * RecyclerView or no holder is bound at selectedPosition.
     */
    override fun getSelectedViewHolder(): RecyclerView.ViewHolder? {
        val recyclerView = viewPager2.getChildAt(0) as? RecyclerView
        return recyclerView?.findViewHolderForAdapterPosition(selectedPosition)
    }

    /**
     * Always returns null.
     */
    override fun requireScreenshotPreview(): Pair<*, *>? {
        return null
    }
}

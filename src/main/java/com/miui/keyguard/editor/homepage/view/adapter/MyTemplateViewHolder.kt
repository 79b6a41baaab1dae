/*
 * Shows one saved lock-screen configuration as a scaled pair of previews, a lock-screen template
 * view and a home-screen template view, inside the item's container. Each bind deep-copies the
 * item's current config and reuses the existing views when the template id matches the last one,
 * so only the data is reloaded. The home view rests partly below the lock view and slides by
 * homeExtraHeight when the home layer is toggled through selection or switchHome. Both views
 * report readiness through onTemplateReady, and on the fourth report a lock-view screenshot is
 * posted to the callback. Observing the activity lifecycle lets the holder remove the clock load
 * listener on destroy.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.TemplateViewFactory
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.template.LockWallpaperSource
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.data.util.DataUtil
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.edit.base.CombineEditListener
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.homepage.MainFragment
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.homepage.view.CrossViewPagerCallback
import com.miui.keyguard.editor.homepage.view.generator.BaseItemViewFactoryImpl
import com.miui.keyguard.editor.homepage.view.generator.FactoryParams
import com.miui.keyguard.editor.track.TrackHelper
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.ToastUtil
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.utils.task.Task
import com.miui.keyguard.editor.view.LockScreenTransformerAnimationListener
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty
import miuix.animation.utils.EaseManager

/**
 * Acts as the lifecycle observer so it can clean up when the activity is destroyed, and as the
 * combine-edit listener that receives template-ready reports from both preview views.
 */
class MyTemplateViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
    itemViewFactoryImpl: BaseItemViewFactoryImpl,
    params: FactoryParams
) : BaseItemViewHolder(inflater, parent, itemViewFactoryImpl, params), DefaultLifecycleObserver, CombineEditListener {

    private val TAG = "Keyguard-Editor-MyTemplateViewHolder"

    /**
     * Created only in createOrLoadTemplateView when the template id changes; null until a bind
     * with a non-null template id.
     */
    private var lockTemplateView: BaseTemplateView? = null
    private var homeTemplateView: BaseTemplateView? = null
    /**
     * Set in onViewHolderCreated from the real screen size; every bind reads it to create and
     * place the views, so it must be set first.
     */
    private lateinit var layoutPramsForTemplate: FrameLayout.LayoutParams

    private var myTemplateBindData: CommonConfig? = null

    /**
     * Factors that shrink a full-screen template to the container; both are recomputed in
     * onViewHolderCreated.
     */
    private var lockTemplateScale = 1f
    private var homeTemplateScale = 1f

    private var homeExtraHeight: Int = ResourcesProvider.provideHomeExtraHeight(itemView.context)
    /**
     * Resting translation of the home view, computed when that view is created; showing the home
     * layer adds homeExtraHeight to it.
     */
    private var baseHomeTranslationY = 0f
    /**
     * Counts onTemplateReady calls and is never reset, so the threshold of four is reached once
     * per holder.
     */
    private val templateReadyCount = AtomicInteger(0)
    /**
     * Set inside the posted screenshot block; while true, takeScreenshotForCurrentTemplate posts
     * nothing.
     */
    private var isTakeScreenshot = false
    /**
     * Copy taken before position info is cleared; when it is null the screenshot falls back to
     * myTemplateBindData.
     */
    private var configForScreenshot: CommonConfig? = null
    /**
     * Template id of the views currently held; a bind with the same id skips view creation and
     * only reloads data.
     */
    private var lastTemplateId : String? = null
    override fun onViewHolderCreated(itemView: View) {
        super.onViewHolderCreated(itemView)
        val displayMetrics = resources.displayMetrics
        // A positive realSizeOutValue coordinate is preferred; zero or negative falls back to the
        // display metrics.
        val realWidth = if (realSizeOutValue.x > 0) realSizeOutValue.x else displayMetrics.widthPixels
        val realHeight = if (realSizeOutValue.y > 0) realSizeOutValue.y else displayMetrics.heightPixels
        Log.i(
            TAG,
            "realWidth = $realWidth, realHeight = $realHeight, heightPixels = ${displayMetrics.heightPixels}"
        )
        // Fits the screen width into the container minus padding on both sides: container 500,
        // padding 10, realWidth 1080 gives 480 / 1080 ≈ 0.444.
        lockTemplateScale =
            (templateContainerWidth - templateContainerPadding * 2) / realWidth.toFloat()
        // The home preview is drawn smaller than the lock preview by homeScale.
        homeTemplateScale = lockTemplateScale * homeScale

        // Template views are given the full real screen size, and the scale factors are passed to
        // the factory separately.
        layoutPramsForTemplate = FrameLayout.LayoutParams(realWidth, realHeight)

        // Only a FragmentActivity context exposes a lifecycle to observe; with any other context
        // onDestroy is never called.
        if (itemView.context is FragmentActivity) {
            (itemView.context as FragmentActivity).lifecycle.addObserver(this)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Only the lock view has its clock load listener removed.
        lockTemplateView?.removeClockLoadListener()
    }

    override fun onViewHolderBound(mData: TemplateItemBean?, mPosition: Int) {
        super.onViewHolderBound(mData, mPosition)

        // A fresh deep copy is taken on every bind, so clearing position info below never touches
        // mData.current and a later bind with different data uses its own copy.
        myTemplateBindData = mData?.current?.deepCopy()

        // Local copy of the property so the null check smart-casts.
        val bindData = myTemplateBindData
        if (bindData == null) {
            Log.w(TAG, "onViewHolderBound failed: current == null, position = $mPosition")
            return
        }

        val templateId = bindData.lockscreenInfo.clockInfo.templateId
        if (templateId == null) {
            Log.w(TAG, "onViewHolderBound failed: templateId == null")
            return
        }

        // The uncopied wallpaper info from the item is passed alongside the copy, and this runs
        // before the views load, so they receive the copy after the reset.
        val originalWallpaperInfo = mData?.current?.lockscreenInfo?.wallpaperInfo
        val lockWallpaperInfo = myTemplateBindData?.lockscreenInfo?.wallpaperInfo
        DataUtil.resetWallpaperInfoMagicType(originalWallpaperInfo, lockWallpaperInfo, itemView.context)

        createOrLoadTemplateView(templateId, bindData)

        // The toast also shows when wallpaperInfo is null, because a null source is not equal to
        // WALLPAPER_MANAGER.
        if (myTemplateBindData?.lockscreenInfo?.isThirdPartyWallpaper == true) {
            val wallpaperType =
                myTemplateBindData!!.lockscreenInfo.wallpaperInfo?.currentLockWallpaperSource
            if (wallpaperType != LockWallpaperSource.WALLPAPER_MANAGER) {
                ToastUtil.showText(
                    itemView.context,
                    R.string.kg_tip_cant_get_third_party_wallpaper
                )
            }
        }

        setLoopFlagIcon(
            shouldShowLoopFlagIcon(
                myTemplateBindData?.lockscreenInfo?.wallpaperInfo?.extraInfo?.loopType
            )
        )
    }

    private fun shouldShowLoopFlagIcon(loopType: Int?): Boolean {
        val isLoop = FashionGalleryHelper.isLoopTemplate(loopType)
        Log.d(TAG, "isLoop == $isLoop")
        return isLoop
    }

    /**
     * While the transformer animation is unfinished the switch is deferred to its enter-end
     * callback, replacing any callback set earlier; otherwise it switches at once.
     */
    override fun onViewHolderSelectChanged(selected: Boolean) {
        val viewModel = EditorActivityViewModel.getViewModel(itemView.context)
        if (viewModel != null && !viewModel.isTransformFinished) {
            viewModel.onTransformerCallback = (object : LockScreenTransformerAnimationListener {
                override fun onEnterLockScreenTransformerAnimationEnd() {
                    switchHomeLayer(selected)
                }

                override fun onExitLockScreenTransformerAnimationEnd() {

                }

            })
        } else {
            switchHomeLayer(selected);
        }
        super.onViewHolderSelectChanged(selected);
    }

    override fun switchHome(showHomeLayer: Boolean, withAnim: Boolean) {
        super.switchHome(showHomeLayer, withAnim)
        switchHomeLayer(showHomeLayer, withAnim)
    }

    private fun switchHomeLayer(showHomeLayer: Boolean, withAnim: Boolean = true) {
        // Returns early when there is no home view yet or the state is unchanged, so repeated
        // calls do not restart the animation.
        if (homeTemplateView == null || showHomeLayer == isShowHome) {
            return
        }
        isShowHome = showHomeLayer
        // Example: base 160 and homeExtraHeight 100 give 260 when shown and 160 when hidden.
        val endTranslationY: Float = if (isShowHome) {
            baseHomeTranslationY + homeExtraHeight
        } else {
            baseHomeTranslationY
        }
        // Stops any running animation on the home view so the new target starts from its current
        // position.
        Folme.clean(homeTemplateView)
        if (withAnim) {
            val state = AnimState("anim_to").add(ViewProperty.TRANSLATION_Y, endTranslationY)
            // Pins the final translation whether the animation completes or is cancelled by a
            // later switch.
            val transitionListener: TransitionListener = object : TransitionListener() {
                private fun finishAnim() {
                    homeTemplateView?.translationY = endTranslationY
                }

                override fun onCancel(toTag: Any) {
                    finishAnim()
                }

                override fun onComplete(toTag: Any) {
                    finishAnim()
                }
            }
            Folme.use(homeTemplateView!!).state().to(
                state,
                AnimConfig().setEase(EaseManager.getStyle(-2, 0.65, 0.5))
                    .addListeners(transitionListener)
            )
        } else {
            homeTemplateView?.translationY = endTranslationY
        }
    }

    private fun createOrLoadTemplateView(
        templateId: String,
        bindData: CommonConfig
    ) {
        // Evaluated on every bind, including binds that reuse the existing views.
        setCustomButtonVisible(shouldShowCustomButton())

        Log.i(
            TAG,
            "createOrLoadTemplateView: wallpaper type = " + bindData.lockscreenInfo.wallpaperInfo?.resourceType
        )

        // Views are rebuilt only when the template id differs from the last bind; otherwise the
        // existing views are reloaded with the new data.
        if (templateId != lastTemplateId) {
            lockTemplateView = TemplateViewFactory.createScaledPreviewTemplateView(
                itemView.context,
                templateId,
                layoutPramsForTemplate,
                lockTemplateScale,
                lockTemplateScale
            )
            lockTemplateView?.apply {
                setTemplateSource(-1L)
                addTemplateView(this, layoutPramsForTemplate)
                setCombineAnimListener(this@MyTemplateViewHolder)
            }

            homeTemplateView =
                TemplateViewFactory.createScaledPreviewHomeTemplateView(
                    itemView.context,
                    layoutPramsForTemplate,
                    homeTemplateScale,
                    homeTemplateScale
                ).apply {
                    alpha = resources.getFloat(R.dimen.kg_corss_home_alpha)
                    // Aligns the scaled home view so its bottom sits homeExtraHeight above the
                    // padded container bottom: container 1000, padding 10, height 2400 at scale
                    // 0.3 and extra 100 give 980 − 720 − 100 = 160.
                    baseHomeTranslationY =
                        (templateContainerHeight.toFloat() - templateContainerPadding * 2) - (layoutPramsForTemplate.height * homeTemplateScale) - homeExtraHeight
                    translationY = baseHomeTranslationY;
                    // Centers the home view horizontally: (480 − 1080 × 0.3) / 2 = 78.
                    translationX = ((templateContainerWidth.toFloat() - templateContainerPadding * 2) - (layoutPramsForTemplate.width * homeTemplateScale)) / 2
                    setTemplateSource(-1L)
                    addHomeTemplateView(this, layoutPramsForTemplate)
                    setCombineAnimListener(this@MyTemplateViewHolder)
                }
            lastTemplateId = templateId
        }
        // Keep an unchanged copy for the screenshot, then drop the position info for the preview
        if (!bindData.lockscreenInfo.isThirdPartyTheme || MagicType.isDepthVideo(bindData.lockscreenInfo.wallpaperInfo?.magicType)) {
            configForScreenshot = bindData.deepCopy()
            bindData.lockscreenInfo.wallpaperInfo?.positionInfo = null
            bindData.homeInfo.wallpaperInfo?.positionInfo = null
        }
        // The home view is loaded before the lock view, and both receive the same bindData.
        homeTemplateView?.loadTemplate(bindData)

        lockTemplateView?.apply {
            setExtraParameters(bindData.lockscreenInfo.clockExtras)
            loadTemplate(bindData)
            // Once the clock view finishes initializing, the callback is told that the lock
            // template exists.
            addMiuiClockViewInitListener {
                (callback as CrossViewPagerCallback?)?.onMyLockTemplateCreated(this)
            }

            // Tracking is handed to Task.run with the same bindData the views received.
            Task.run { TrackHelper.trackCurrentTemplate(context, bindData) }
        }
    }

    /**
     * Takes the screenshot once four templates have reported ready.
     */
    override fun onTemplateReady(type: Int) {
        Log.d(TAG, "screenshot ready count=${templateReadyCount.get()} id=$type")
        // Exact equality means only the fourth report triggers this; later reports do nothing.
        if (templateReadyCount.incrementAndGet() == 4) {
            lockTemplateView?.apply {
                // After the delay, the home view is registered weakly and the lock view is
                // captured; the !! throws if neither config is available.
                postDelayed({
                    DeviceScreenshotHelper.setCurrentHomeTemplateWeak(WeakReference(homeTemplateView))
                    takeScreenshotForCurrentTemplate(
                        this,
                        configForScreenshot ?: myTemplateBindData!!
                    )
                }, MainFragment.TAKE_SCREENSHUT_DELY_TIME)
            }
            // Detaches both views so further ready reports no longer reach this holder.
            lockTemplateView?.setCombineAnimListener(null)
            homeTemplateView?.setCombineAnimListener(null)
        }
    }

    override fun shouldShowCustomButton(): Boolean {
        val lockResourceType =
            (itemData as? TemplateItemBean)?.current?.lockscreenInfo?.wallpaperInfo?.resourceType
        val homeResourceType =
            (itemData as? TemplateItemBean)?.current?.homeInfo?.wallpaperInfo?.resourceType
        // When either resource type is unknown the button is shown; otherwise it is hidden for
        // combinations Wallpaper.unSupportToEdit rejects.
        return if (lockResourceType == null || homeResourceType == null) true else !Wallpaper.unSupportToEdit(
            lockResourceType,
            homeResourceType
        )
    }

    private fun takeScreenshotForCurrentTemplate(
        templateView: BaseTemplateView,
        bindData: CommonConfig
    ) {
        val context = templateView.context
        // Does nothing once the hosting activity is finishing.
        if (context is Activity && context.isFinishing) {
            return
        }
        // The flag is set only inside the posted block, after the callback has received the
        // screenshot request.
        if (!isTakeScreenshot) {
            lockTemplateView?.post {
                (callback as CrossViewPagerCallback?)?.onCurrentTemplateScreenshot(
                    templateView,
                    null,
                    bindData
                )
                isTakeScreenshot = true
            }
        }
    }

    override fun onLongClick(view: View): Boolean {
        val current: TemplateItemBean? = itemData as TemplateItemBean?
        val selected: Boolean? = current?.isSelected
        Log.i(
            TAG,
            "onLongClick isOutsideTouchEvent:" + isOutsideTouchEvent + " selected:" + selected + " canLongClick:" + canLongClick
        )
        // A null selection state passes this check; only an explicit false blocks the long click.
        if (!canLongClick || isOutsideTouchEvent || selected == false) {
            return false
        }
        // The toast text depends on whether a third-party theme is active; the id is computed
        // through Task.create and shown by post.
        Task.create {
            if (TemplateApi.getInstance(view.context).isThirdPartyTheme()) {
                R.string.kg_main_toast_current_template_delete_third_party_theme
            } else {
                R.string.kg_main_toast_current_template_delete
            }
        }.post({ id -> ToastUtil.showText(view.context, id) })
        // Returns true so the long click is consumed once the toast is requested.
        return true
    }

    // Null until a bind has created the template views.
    override val lockPreview: View?
        get() = lockTemplateView

    /**
     * Null until a bind has created the home template view.
     */
    override val homePreview: View?
        get() = homeTemplateView


}

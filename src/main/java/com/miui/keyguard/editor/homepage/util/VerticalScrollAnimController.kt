/*
 * Animates the horizontal neighbour pages of a two-level pager while its outer list scrolls
 * vertically between floors. Each floor holds a horizontal pager whose selected page is the centre
 * and whose pages at index ±1 are its neighbours. The scroll callback registered in init handles
 * drag start, fling, selection change and idle. When a floor is left, its centre is reset and its
 * neighbours are folded under the centre; when a floor is snapped to, the neighbours are animated
 * out to resting offsets. lastSelectedPosition, lastSelectedPositionYForReset,
 * isFlingAnimationFinished and the per-floor unscheduled-animation counts link the callbacks and
 * the animation listeners.
 */
package com.miui.keyguard.editor.homepage.util

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.homepage.view.CrossViewPager
import com.miui.keyguard.editor.homepage.view.adapter.BaseItemViewHolder
import com.miui.keyguard.editor.homepage.view.adapter.PreviewHolder
import com.miui.keyguard.editor.homepage.view.viewpager.ScrollCallback
import com.miui.keyguard.editor.homepage.view.viewpager.ScrollHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.view.viewpager2.ViewPager2
import java.util.WeakHashMap
import kotlin.jvm.internal.Ref
import miuix.animation.Folme
import miuix.animation.FolmeStyle
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty
import miuix.animation.utils.EaseManager

/**
 * Positions passed around as "position" or "Y" are floor indexes in the vertical list; positionX
 * values are page indexes inside one floor's horizontal pager.
 */
class VerticalScrollAnimController(crossViewPager: CrossViewPager) :
    BaseVerticalScrollAnimController(crossViewPager) {
    /**
     * Resting translationX for the neighbour shown on the centre's left. It is a var because
     * processScreenConfigurationChanged reloads it for the new configuration.
     */
    private var neighboringLeftInitialTranslateX =
        ResourcesProvider.provideLeftPageInitialTranslateX(crossViewPager.context)
    /**
     * Resting translationX for the neighbour shown on the centre's right, reloaded together with
     * the left offset.
     */
    private var neighboringRightInitialTranslateX =
        ResourcesProvider.provideRightPageInitialTranslateX(crossViewPager.context)
    /**
     * Read once at construction. It is used only when restoring on idle, to decide which index
     * (positionX - 1 or + 1) sits on the left on screen.
     */
    private val isRtl = DeviceUtil.isRtl(crossViewPager.context)
    /**
     * Keyed weakly by pager, so an entry does not keep a pager alive. Each pager keeps only the
     * latest page-change callback, so a new registration can unregister the one it replaces.
     */
    private val pageChangeCallbacks =
        WeakHashMap<ViewPager2, ViewPager2.OnPageChangeCallback>()

    init {
        // Every vertical scroll event for the outer list reaches this callback, and it is the only
        // entry point that starts or undoes the fold and unfold work.
        scrollHelper.setPageScrollCallback(object : ScrollCallback {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                when (state) {
                    // dragging
                    1 -> {
                        ScrollHelper.setInScroll(true)
                        try {
                            // A return here, or anywhere in this try, still passes through the
                            // finally block below.
                            if (layoutManager == null) {
                                Log.w(TAG, "onPageScrollStateChanged failed: layoutManager = null")
                                return
                            }
                            // The drag began on a floor other than the one recorded as selected.
                            // The old floor's centre is reset, and the start-drag floor is
                            // unfolded and recorded as selected, so both floors agree with where
                            // the finger is.
                            if (lastSelectedPosition != scrollHelper.startDragClosestChildPosition) {
                                Log.i(
                                    TAG,
                                    "start drag position is not selected position start transAnim"
                                )
                                getFloorCurrentHolder(lastSelectedPosition)?.apply {
                                    if (this is BaseItemViewHolder) {
                                        resetCenterPageState(
                                            lastSelectedPosition,
                                            this
                                        )
                                    }
                                }
                                startTransformerAnimationsForSnapTargetPosition(scrollHelper.startDragClosestChildPosition)
                                lastSelectedPosition = scrollHelper.startDragClosestChildPosition
                                return
                            }
                            // The drag began on the selected floor, so only the floor below it
                            // (selected + 1) is prepared. Its centre is reset and both neighbours
                            // are moved onto the centre's position at z 0, beneath the centre at z
                            // 1.
                            val snapNextFloorPosition = crossViewPager.getSelectedFloorPosition() + 1
                            val snapNextFloorHolder =
                                crossViewPager.getFloorViewHolder(snapNextFloorPosition) ?: run {
                                    Log.w(
                                        TAG,
                                        "onPageScrollStateChanged failed: snapNextFloorHolder not found at $snapNextFloorPosition"
                                    )
                                    return
                                }
                            val floorLayoutManager = snapNextFloorHolder.getLayoutManager()
                            val positionX = snapNextFloorHolder.selectedPosition
                            val holder = snapNextFloorHolder.getViewHolder(positionX)
                            if (holder is BaseItemViewHolder) {
                                val centerPageView = holder.itemView
                                Log.i(
                                    TAG,
                                    "startDragging -> reset position: $snapNextFloorPosition"
                                )
                                resetCenterPageState(snapNextFloorPosition, holder)
                                snapNextFloorHolder.getViewHolder(positionX - 1).apply {
                                    if (this is BaseItemViewHolder) {
                                        // calculateCenterDistance is centre minus neighbour
                                        // centre. For example, a neighbour whose centre is 1080px
                                        // left of the centre gets translationX 1080, which lands
                                        // it exactly on the centre.
                                        itemView.translationX =
                                            calculateCenterDistance(
                                                itemView,
                                                centerPageView,
                                                floorLayoutManager
                                            )
                                                .toFloat()
                                        itemView.z = 0.0f
                                    }
                                }
                                snapNextFloorHolder.getViewHolder(positionX + 1).apply {
                                    if (this is BaseItemViewHolder) {
                                        itemView.translationX =
                                            calculateCenterDistance(
                                                itemView,
                                                centerPageView,
                                                floorLayoutManager
                                            )
                                                .toFloat()
                                        itemView.z = 0.0f
                                        // This return leaves onPageScrollStateChanged entirely,
                                        // but the finally block still reports the drag.
                                        return
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            Log.e(
                                TAG,
                                "onPageScrollStateChanged",
                                e
                            )
                        } finally {
                            // Runs on every path through the dragging branch, including the early
                            // returns and caught exceptions, so the base class is always told that
                            // dragging began.
                            onVerticalScrollStateChanged(1)
                        }
                    }

                    // settling
                    2 -> {
                    }

                    // idle
                    0 -> {
                        // isFlingAnimationFinished is cleared when a neighbour animation starts.
                        // While it stays false, idle neither reports state 2 nor restores the
                        // current floor.
                        if (isFlingAnimationFinished) {
                            onVerticalScrollStateChanged(2)
                        }
                        // Folds the neighbours of the floor that onPageSelectChanged deselected.
                        // The field is then set to -1 so a later idle does not fold that floor
                        // again. This step runs whether or not the fling animation has finished.
                        checkOrRestoreLastSelectedTemplateState(lastSelectedPositionYForReset)
                        lastSelectedPositionYForReset = -1
                        if (isFlingAnimationFinished) {
                            val currentSelectedPosition = crossViewPager.getSelectedFloorPosition()
                            Log.i(
                                TAG,
                                "onIdle -> check restore state for position: $currentSelectedPosition"
                            )
                            // Settles the floor that is now selected: final background and button
                            // state, with neighbours placed at the resting offsets.
                            checkOrRestoreCurrentSelectedTemplate(currentSelectedPosition)
                        } else {
                            Log.i(TAG, "onIdle -> isFlingAnimationFinished: false")
                        }
                    }
                }
            }

            override fun onFling(velocityX: Int, velocityY: Int) {
                super.onFling(velocityX, velocityY)
                try {
                    if (layoutManager == null) {
                        Log.w(TAG, "onFling failed: layoutManager = null")
                    } else if (scrollHelper.isOverlayScrollVertically()) {
                        val snapTargetPosition = scrollHelper.predictSnapTargetPosition(layoutManager)
                        Log.i(
                            TAG,
                            "onFling -> snapTargetPosition = $snapTargetPosition"
                        )
                        // A fling that snaps back to the floor already selected needs no unfold,
                        // because that floor's neighbours were never folded by a selection change.
                        if (snapTargetPosition == lastSelectedPosition) {
                            Log.w(
                                TAG,
                                "onFling failed: snapTargetPosition = lastSelectedPosition."
                            )
                            return
                        }
                        startTransformerAnimationsForSnapTargetPosition(snapTargetPosition)
                    } else {
                        Log.i(
                            TAG,
                            "onFling failed: isOverlayScrollVertically = false"
                        )
                    }
                } catch (e: Exception) {
                    Log.e(
                        TAG,
                        "onFling",
                        e
                    )
                }
            }

            override fun onPageSelectChanged(
                position: Int
            ) {
                super.onPageSelectChanged(position)
                Log.i(
                    TAG,
                    "onPageSelectChanged: $position"
                )
                // Repeated notifications for the same floor are dropped before any state changes.
                if (lastSelectedPosition == position) {
                    Log.w(
                        TAG,
                        "onPageSelectChanged failed: position: $position not changed."
                    )
                    return
                }
                val lastPageSelectedPosition = lastSelectedPosition
                // The new floor is recorded before the null checks below, so lastSelectedPosition
                // follows the selection even when the old floor can no longer be found.
                lastSelectedPosition = position
                try {
                    if (layoutManager == null) {
                        Log.w(
                            TAG,
                            "onPageSelectChanged failed: layoutManager = null"
                        )
                        return
                    }
                    val lastSelectedFloorHolder = crossViewPager.getFloorViewHolder(lastPageSelectedPosition) ?: run {
                        Log.w(
                            TAG,
                            "onPageSelectChanged failed: lastSelectFloor not found at $lastPageSelectedPosition"
                        )
                        return
                    }
                    val lastFloorSelectedPosition = lastSelectedFloorHolder.selectedPosition
                    val lastFloorSelectedHolder = lastSelectedFloorHolder.getViewHolder(lastFloorSelectedPosition)
                    if (lastFloorSelectedHolder !is BaseItemViewHolder) {
                        Log.w(
                            TAG,
                            "onPageSelectChanged failed: lastSelectCurrentHolder not found at $lastFloorSelectedPosition"
                        )
                    } else {
                        // Remembered so the next idle folds this floor's neighbours under its
                        // centre.
                        lastSelectedPositionYForReset = lastPageSelectedPosition
                        resetCenterPageState(lastPageSelectedPosition, lastFloorSelectedHolder)
                        // The deselected centre page also loses its selected state, in addition to
                        // the reset.
                        lastFloorSelectedHolder.isSelected = false
                    }
                } catch (e: Exception) {
                    Log.e(
                        TAG,
                        "onPageSelectChanged",
                        e
                    )
                }
            }

            // Folds the selected page's neighbours on the given floor under its centre. It uses
            // the same centre-distance offset and z ordering as the drag-start path. Unlike that
            // path, it does not check the centre holder's type.
            private fun checkOrRestoreLastSelectedTemplateState(position: Int) {
                try {
                    val floorViewHolder = crossViewPager.getFloorViewHolder(position) ?: run {
                        Log.w(
                            TAG,
                            "foldNeighboringTemplates failed: floorHolder not found at $position"
                        )
                        return
                    }
                    val floorLayoutManager = floorViewHolder.getLayoutManager()
                    val positionX = floorViewHolder.selectedPosition
                    val holder = floorViewHolder.getViewHolder(positionX)
                    val centerPageView = holder?.itemView
                    if (centerPageView != null) {
                        // Keeps the centre above the neighbours that now overlap it.
                        centerPageView.z = 1.0f
                        floorViewHolder.getViewHolder(positionX - 1)?.apply {
                            if (this is BaseItemViewHolder) {
                                itemView.translationX =
                                    calculateCenterDistance(
                                        itemView,
                                        centerPageView,
                                        floorLayoutManager
                                    )
                                        .toFloat()
                                itemView.z = 0.0f
                            }
                        }
                        floorViewHolder.getViewHolder(positionX + 1)?.apply {
                            if (this is BaseItemViewHolder) {
                                itemView.translationX =
                                    calculateCenterDistance(
                                        itemView,
                                        centerPageView,
                                        floorLayoutManager
                                    )
                                        .toFloat()
                                itemView.z = 0.0f
                            }
                        }
                    } else {
                        Log.w(
                            TAG,
                            "foldNeighboringTemplates failed: centerPageView = null. positionX = $positionX"
                        )
                    }
                } catch (e: Exception) {
                    Log.e(
                        TAG,
                        "foldNeighboringTemplates",
                        e
                    )
                }
            }

            // Final idle pass for the selected floor. It places both neighbours directly at their
            // resting offsets without animation, which covers cases where the unfold animation was
            // skipped, cancelled or never started.
            private fun checkOrRestoreCurrentSelectedTemplate(position: Int) {
                try {
                    if (layoutManager == null) {
                        Log.w(
                            TAG,
                            "checkOrRestoreCurrentSelectedTemplate failed: layoutManager = null"
                        )
                        return
                    }
                    val currentSelectedFloorHolder = crossViewPager.getFloorViewHolder(position) ?: run {
                        Log.w(
                            TAG,
                            "checkOrRestoreCurrentSelectedTemplate failed: currentSelectedFloorHolder not found at $position"
                        )
                        return
                    }
                    val positionX = currentSelectedFloorHolder.selectedPosition
                    val holder = currentSelectedFloorHolder.getViewHolder(positionX)
                    if (holder !is BaseItemViewHolder) {
                        Log.w(
                            TAG,
                            "checkOrRestoreCurrentSelectedTemplate failed: selectedCurrentHolder at ($positionX, $position) is $holder"
                        )
                        return
                    }
                    Log.i(
                        TAG,
                        "start restore anim state in $position when idled."
                    )
                    // Stops any running animation on the custom button and shows it fully, then
                    // redraws the customised background.
                    completeSelectHolderAnimState(holder)
                    // In RTL the higher index is drawn on the left, so the indexes swap. For
                    // example, with positionX = 3 the left neighbour is index 4 in RTL and index 2
                    // otherwise.
                    val leftIndex = if (isRtl) {
                        positionX + 1
                    } else {
                        positionX - 1
                    }
                    val leftNeighborViewHolder = currentSelectedFloorHolder.getViewHolder(leftIndex)
                    if (leftNeighborViewHolder is BaseItemViewHolder) {
                        leftNeighborViewHolder.itemView.translationX =
                            neighboringLeftInitialTranslateX
                    }
                    val rightIndex = if (isRtl) {
                        positionX - 1
                    } else {
                        positionX + 1
                    }
                    val rightNeighborViewHolder =
                        currentSelectedFloorHolder.getViewHolder(rightIndex)
                    if (rightNeighborViewHolder is BaseItemViewHolder) {
                        rightNeighborViewHolder.itemView.translationX =
                            neighboringRightInitialTranslateX
                    }
                } catch (e: Exception) {
                    Log.e(
                        TAG,
                        "checkOrRestoreCurrentSelectedTemplate",
                        e
                    )
                }
            }
        })
    }

    /**
     * Called after a screen configuration change. It reloads both resting offsets, resets the
     * scroll helper, drops any pending fold and marks the fling animation finished so the next
     * idle restores normally.
     */
    override fun processScreenConfigurationChanged() {
        val context = crossViewPager.context
        neighboringLeftInitialTranslateX =
            ResourcesProvider.provideLeftPageInitialTranslateX(context)
        neighboringRightInitialTranslateX =
            ResourcesProvider.provideRightPageInitialTranslateX(context)
        scrollHelper.reset()
        lastSelectedPositionYForReset = -1
        isFlingAnimationFinished = true
    }

    /**
     * snapTargetPosition is a floor (vertical) position. This unfolds that floor's neighbours from
     * under its centre page out to their resting offsets.
     */
    private fun startTransformerAnimationsForSnapTargetPosition(snapTargetPosition: Int) {
        // Any exception in the whole sequence is logged and the remaining steps are skipped.
        try {
            val snapTargetFloorHolder = crossViewPager.getFloorViewHolder(snapTargetPosition) ?: run {
                Log.w(
                    TAG,
                    "startTransformerAnimationsForSnapTargetPosition failed: snapTargetFloorHolder not found at $snapTargetPosition"
                )
                return
            }
            val floorLayoutManager = snapTargetFloorHolder.getLayoutManager()
            val position = snapTargetFloorHolder.selectedPosition
            val viewPager2 = snapTargetFloorHolder.viewPager
            val snapTargetCurrentHolder = snapTargetFloorHolder.getViewHolder(position)
            // A missing or differently typed centre holder aborts the unfold before any callback
            // or flag changes.
            if (snapTargetCurrentHolder !is BaseItemViewHolder) {
                Log.w(
                    TAG,
                    "startTransformerAnimationsForSnapTargetPosition failed: snapTargetCurrentHolder at ($snapTargetPosition, $position) is $snapTargetCurrentHolder"
                )
                return
            }
            // Held in refs so the page callback below sees animations that are assigned after it
            // is registered. Each pager keeps only its latest callback.
            val rightFolme = Ref.ObjectRef<FolmeStyle?>()
            // Animations are assigned after the callback object is created, so they are reached
            // through these refs.
            val leftFolme = Ref.ObjectRef<FolmeStyle?>()
            val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    // 1: dragging
                    if (state == 1 && (rightFolme.element != null || leftFolme.element != null)) {
                        Log.d(
                            TAG,
                            "state:SCROLL_STATE_DRAGGING,cancel AnimationForSnapNeighboringPosition"
                        )
                        rightFolme.element?.cancel()
                        leftFolme.element?.cancel()
                        rightFolme.element = null
                        leftFolme.element = null
                    }
                }
            }
            // A floor with animations still counted as unscheduled gets no new unfold. This check
            // comes before the callback registration and the isFlingAnimationFinished change, so a
            // refused start leaves both untouched.
            val count = floorHolderUnScheduledAnimCount[snapTargetPosition] ?: 0
            if (count > 0) {
                Log.w(
                    TAG,
                    "floor $snapTargetPosition have $count unScheduled Anim can not execute transformer anim !"
                )
                return
            }
            // put returns the callback previously stored for this pager, which is unregistered so
            // only one such callback stays registered per pager. A floor without a pager just gets
            // no cancel-on-drag handling.
            viewPager2?.let { pager ->
                pageChangeCallbacks.put(pager, pageChangeCallback)?.let {
                    pager.unregisterOnPageChangeCallback(it)
                }
                pager.registerOnPageChangeCallback(pageChangeCallback)
            }
            // The idle handler now skips its finishing steps until this flag is set back to true.
            isFlingAnimationFinished = false
            Log.i(
                TAG,
                "start animation for position: $snapTargetPosition"
            )
            val snapTargetCenterPageView = snapTargetCurrentHolder.itemView
            (snapTargetCurrentHolder as PreviewHolder).switchHome(true)
            // The centre's custom button gets its own animation for this floor alongside the
            // neighbour unfold.
            startCustomButtonAnimationForSnapCurrentPosition(
                snapTargetPosition,
                snapTargetCurrentHolder
            )
            // getViewHolder may yield null or another holder type at the floor's edges; the type
            // check then skips that side.
            snapTargetFloorHolder.getViewHolder(position - 1).apply {
                if (this is BaseItemViewHolder) {
                    leftFolme.element =
                        startAnimationForSnapNeighboringPosition(
                            snapTargetPosition,
                            this,
                            calculateCenterDistance(
                                itemView,
                                snapTargetCenterPageView,
                                floorLayoutManager
                            ),
                            snapTargetCenterPageView
                        )
                }
            }
            snapTargetFloorHolder.getViewHolder(position + 1).apply {
                if (this is BaseItemViewHolder) {
                    rightFolme.element =
                        startAnimationForSnapNeighboringPosition(
                            snapTargetPosition,
                            this,
                            calculateCenterDistance(
                                itemView,
                                snapTargetCenterPageView,
                                floorLayoutManager
                            ),
                            snapTargetCenterPageView
                        )
                }
            }
        } catch (e: Exception) {
            Log.e(
                TAG,
                "startTransformerAnimationsForSnapTargetPosition failed",
                e
            )
        }
    }

    /**
     * Stops running animations on the centre page and lifts it to z 1. It returns the page to its
     * non-home state, resets its custom button and sets the floor's unscheduled-animation count to
     * 0, so startTransformerAnimationsForSnapTargetPosition is no longer blocked for that floor.
     */
    private fun resetCenterPageState(
        position: Int,
        holder: BaseItemViewHolder
    ) {
        Log.i(
            TAG,
            "resetCenterPageState position = $position"
        )
        holder.itemView.let {
            Folme.clean(it)
            it.z = 1.0f
            updatePageZIndexChanged(1.0f)
            holder.switchHome(false)
            resetCustomButton(holder)
            floorHolderUnScheduledAnimCount.put(position, 0)
        }
    }

    /**
     * Used only on idle, to leave the selected page in its finished look.
     */
    private fun completeSelectHolderAnimState(holder: BaseItemViewHolder) {
        holder.decorateCustomizeBackground()
        holder.customButton?.let {
            Folme.clean(it)
            it.alpha = 1.0f
        }
    }

    /**
     * centerDistance is centre minus neighbour centre. A positive value means the neighbour lies to
     * the centre's left on screen, so the left offset is chosen whatever its index is in RTL. Zero
     * falls to the right offset. Example: centerDistance = 1080 starts the neighbour 1080px right
     * of its slot, over the centre, and ends at the left offset. Returns null without animating
     * when targetContentView is null.
     */
    private fun startAnimationForSnapNeighboringPosition(
        position: Int,
        holder: BaseItemViewHolder,
        centerDistance: Int,
        centerView: View
    ): FolmeStyle? {
        val itemView = holder.itemView
        // Without a target content view the neighbour is left where it is, and the count is not
        // changed.
        if (holder.targetContentView == null) {
            Log.w(
                TAG,
                "startAnimationForSnapNeighboringPosition failed: targetContent = null"
            )
            return null
        }
        // The side is taken from the sign of the distance, not from the index. The on-screen-left
        // neighbour therefore gets the left offset in both layout directions.
        val restingTranslationX = if (centerDistance > 0) {
            neighboringLeftInitialTranslateX
        } else {
            neighboringRightInitialTranslateX
        }.toFloat()
        // Clears earlier animation state on the view before jumping it to the start position.
        Folme.clean(itemView)
        val fromState = AnimState("translate_from").add(
            ViewProperty.TRANSLATION_X,
            centerDistance.toFloat()
        )
        val toState =
            AnimState("translate_to").add(
                ViewProperty.TRANSLATION_X,
                restingTranslationX
            )
        // Only TRANSLATION_X gets this ease style; the arguments are passed to
        // EaseManager.getStyle unchanged.
        val animConfig = AnimConfig().setSpecial(
            ViewProperty.TRANSLATION_X,
            EaseManager.getStyle(-2, 0.95f, 0.4f)
        )
        animConfig.addListeners(object : TransitionListener() {
            // On start, the centre is raised above the neighbour that is sliding out from under
            // it, and the change is reported through the callback.
            override fun onBegin(toTag: Any?) {
                centerView.z = 1.0f
                itemView.z = 0.0f
                updatePageZIndexChanged(1.0f)
            }

            override fun onComplete(toTag: Any?) {
                restoreOriginal()
            }

            override fun onCancel(toTag: Any?) {
                restoreOriginal()
            }

            // Shared by completion and cancellation. It clears the scroll flag and snaps the
            // neighbour to its resting offset. It drops both z values back to 0 and changes the
            // floor's count with false, matching the change made when the animation was started.
            private fun restoreOriginal() {
                ScrollHelper.setInScroll(false)
                itemView.translationX = restingTranslationX
                centerView.z = 0.0f
                itemView.z = 0.0f
                updatePageZIndexChanged(0.0f)
                changeHorizontalHolderUnScheduledAnimCount(
                    position,
                    false
                )
            }
        })
        // setTo places the view at the centre distance at once, then to animates it to the resting
        // offset.
        val folmeStyle = Folme.useAt(itemView).state().setTo(fromState).to(toState, animConfig)
        // The floor's count is changed as the animation is started. The check in
        // startTransformerAnimationsForSnapTargetPosition blocks new unfolds while this count is
        // above zero.
        changeHorizontalHolderUnScheduledAnimCount(position)
        return folmeStyle
    }

    /**
     * Public so other code can report z changes as well; it does nothing when mCallback is null.
     */
    fun updatePageZIndexChanged(zIndex: Float) {
        mCallback?.onPageZIndexChanged(zIndex)
    }

    /**
     * Returns the horizontal gap from the neighbour's centre to the centre page's centre, using
     * margin-inclusive bounds. For example, a centre at left 0 with width 1080 has centre 540, and
     * a right neighbour at left 1080 has centre 1620, giving -1080.
     */
    private fun calculateCenterDistance(
        neighborView: View,
        centerView: View,
        layoutManager: RecyclerView.LayoutManager?
    ): Int {
        return getChildCenter(centerView, layoutManager) - getChildCenter(
            neighborView,
            layoutManager
        )
    }

    /**
     * Start plus half the margin-inclusive width, with integer division. For example, start 80 and
     * measurement 1040 give centre 600.
     */
    private fun getChildCenter(
        view: View,
        layoutManager: RecyclerView.LayoutManager?
    ): Int {
        return getDecoratedStart(view, layoutManager) + (getDecoratedMeasurement(
            view,
            layoutManager
        ) / 2)
    }

    /**
     * Uses the layout manager's decorated left when one is given, otherwise the view's left, then
     * subtracts the left margin. If the layout params are not RecyclerView.LayoutParams, the cast
     * fails and 0 is returned, so distances computed from it shift accordingly.
     */
    private fun getDecoratedStart(view: View, layoutManager: RecyclerView.LayoutManager?): Int {
        return try {
            val layoutParams = view.layoutParams as RecyclerView.LayoutParams
            val decoratedStart =
                layoutManager?.getDecoratedLeft(view) ?: view.left
            decoratedStart - layoutParams.leftMargin
        } catch (e: Exception) {
            Log.e(TAG, "getDecoratedStart", e)
            0
        }
    }

    /**
     * Decorated width plus both margins. For example, 1000 + 20 + 20 = 1040. The local named
     * leftMargin already holds margin plus width. A failed cast returns 0.
     */
    private fun getDecoratedMeasurement(
        view: View,
        layoutManager: RecyclerView.LayoutManager?
    ): Int {
        return try {
            val layoutParams = view.layoutParams as RecyclerView.LayoutParams
            val measuredWidth =
                layoutManager?.getDecoratedMeasuredWidth(view) ?: view.measuredWidth
            val leftMargin = layoutParams.leftMargin + measuredWidth
            leftMargin + layoutParams.rightMargin
        } catch (e: Exception) {
            Log.e(TAG, "getDecoratedMeasurement", e)
            0
        }
    }

    /**
     * Returns the selected page holder of the given floor, or null when the floor holder is not
     * found.
     */
    private fun getFloorCurrentHolder(position: Int): RecyclerView.ViewHolder? {
        val lastSelectedFloor = crossViewPager.getFloorViewHolder(position)
        val lastSelectPosition = lastSelectedFloor?.selectedPosition ?: 0
        return lastSelectedFloor?.getViewHolder(lastSelectPosition)
    }

    companion object {
        /**
         * Log tag shared by every message from this controller and its callbacks.
         */
        private const val TAG = "Keyguard-Editor-CrossListAnimController"
    }
}

/*
 * Hosts a vertical pager of floors, where each floor holds its own horizontal row of template
 * items, and tracks one selected item as an (x, y) pair: y is the floor and x is the item within
 * that floor. Vertical page events from the pager's own callback enter through the same
 * CrossViewPagerCallback methods the adapter is given. They pass through position validation,
 * duplicate filtering and selection UI updates before reaching externalCallback. Delete mode is
 * tracked through touch dispatch, so that a tap outside the delete button closes the delete layer.
 * The constructor must run before performFinishInflated or onFinishInflate, which must run before
 * data is set.
 */
package com.miui.keyguard.editor.homepage.view

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.homepage.bean.FloorItemBean
import com.miui.keyguard.editor.homepage.bean.RemoveInfo
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.util.BaseVerticalScrollAnimController
import com.miui.keyguard.editor.homepage.util.LiteVerticalScrollAnimController
import com.miui.keyguard.editor.homepage.util.OnVerticalScrollAnimationCallback
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.homepage.util.SelectItemProvider
import com.miui.keyguard.editor.homepage.util.VerticalScrollAnimController
import com.miui.keyguard.editor.homepage.view.adapter.BaseItemViewHolder
import com.miui.keyguard.editor.homepage.view.adapter.BaseViewHolder
import com.miui.keyguard.editor.homepage.view.adapter.FloorAdapter
import com.miui.keyguard.editor.homepage.view.adapter.FloorViewHolder
import com.miui.keyguard.editor.homepage.view.generator.CrossViewPagerFactoryImpl
import com.miui.keyguard.editor.homepage.view.generator.DynamicViewFactory
import com.miui.keyguard.editor.homepage.view.transformer.PagerAlphaTransformer
import com.miui.keyguard.editor.homepage.view.transformer.PagerMarginTransformer
import com.miui.keyguard.editor.homepage.view.viewpager.DampPagerSnapHelperImpl
import com.miui.keyguard.editor.homepage.view.viewpager.DampViewPager2
import com.miui.keyguard.editor.homepage.view.viewpager.SpringLayout
import com.miui.keyguard.editor.homepage.view.viewpager.SpringScrollListener
import com.miui.keyguard.editor.homepage.view.viewpager.TemplateDeleteLayer
import com.miui.keyguard.editor.homepage.view.viewpager.VerticalSpringTouchManager
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.IxviZoUtils
import com.miui.keyguard.editor.utils.task.Task
import com.miui.keyguard.editor.view.viewpager2.CompositePageTransformer
import com.miui.keyguard.editor.view.viewpager2.ViewPager2

/**
 * Acts as the FloorAdapter's callback and as the selection source for other components. Anything
 * it does not consume itself is relayed to externalCallback.
 */
class CrossViewPager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs), CrossViewPagerCallback, SelectItemProvider {

    companion object {
    }

    internal val TAG = "Keyguard-Editor-CrossViewPager"

    /**
     * Created in init and replaced by resetAdapter. Any new instance needs setCallback(this)
     * again, or its events never reach this class.
     */
    internal lateinit var adapter: FloorAdapter
    internal var externalCallback: CrossViewPagerCallback? = null

    // The layout must be inflated before the views below are looked up
    init {
        addView(DynamicViewFactory.create(CrossViewPagerFactoryImpl(context)))

        // Registering this class first lets it filter and react to adapter events before they are
        // forwarded outward.
        adapter = FloorAdapter()
        adapter.setCallback(this)
    }

    /**
     * Property initializers and init blocks run in declaration order. Moving these lookups above
     * the init block would make findViewById return null and fail on these non-null types.
     */
    private val springLayout: SpringLayout = findViewById(R.id.kg_spring_layout)
    private val viewPager: DampViewPager2 = findViewById(R.id.kg_viewpager_vertical)

    /**
     * ViewPager2 keeps its internal RecyclerView as child 0. Every floor view holder lookup goes
     * through this list, so only floors that are currently bound can be found.
     */
    private val recyclerViewInViewPager: RecyclerView by lazy {
        viewPager.getChildAt(0) as RecyclerView
    }
    /**
     * Stays null until onFinishInflate runs. Until then, animation callbacks and
     * setVerticalScrollAnimationCallback are skipped.
     */
    private var verticalAnimController: BaseVerticalScrollAnimController? = null

    /**
     * Recorded from each vertical scroll state change, so the next onPageSelected can report
     * whether the pager was idle, dragging or settling.
     */
    private var verticalScrollState: Int = ViewPager2.SCROLL_STATE_IDLE

    private val springTouchManager: VerticalSpringTouchManager =
        VerticalSpringTouchManager(context, springLayout)

    // 上次选择的位置
    private var verticalPosition: Int = -1//竖滑

    /**
     * Only horizontal selections write to this map. A later idle vertical selection to a floor
     * reads it back, so that floor's last chosen x is restored.
     */
    private val horizontalPositions = mutableMapOf<Int, Int>() //key is y vlaue is x //横滑

    //锁定的DeletedX 和 DeletedY
    private var deletedX = -1
    /**
     * All three fields (deletedX, deletedY and deletedButton) must be set for dispatchTouchEvent
     * to track taps; -1 or null means no item is in delete mode.
     */
    private var deletedY = -1
    private var deletedButton: View? = null
    /**
     * Set to false when delete mode starts. The first ACTION_UP afterwards only flips it to true,
     * so the release that opened the delete layer does not close it again.
     */
    private var isTouchCompletedForDelete = false
    private var initialTouchX = -1f
    private var initialTouchY = -1f

    /**
     * The last (x, y) actually applied. It is compared against new selections to drop repeats, and
     * reset to -1, -1 by clearLastSelectPosition.
     */
    private var lastSelectX = -1
    private var lastSelectY = -1
    /**
     * The very first applied selection calls setSelectedUI, while later ones call
     * onViewHolderSelectChanged. The flag is set to true again on configuration change.
     */
    var firstSelect = true

    /**
     * Public entry for running the inflate-time setup on a view whose layout is added in code.
     */
    fun performFinishInflated() {
        onFinishInflate()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // A limit of 1 keeps the floors next to the current one bound, so lookups for y - 1 and y
        // + 1 can find their holders.
        viewPager.offscreenPageLimit = 1
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                verticalScrollState = state
                // Reports the current floor as y, with that floor's selected item as x (-1 if the
                // floor is not bound).
                onPageScrollStateChanged(
                    ViewPager2.ORIENTATION_VERTICAL,
                    requiredSelectedForFloor(viewPager.currentItem),
                    viewPager.currentItem, state
                )
            }

            override fun onPageSelected(position: Int) {
                // Uses the state stored by the scroll-state callback. Selection that arrives while
                // settling is therefore reported as non-idle.
                onPageSelected(
                    ViewPager2.ORIENTATION_VERTICAL,
                    requiredSelectedForFloor(position), position, verticalScrollState
                )
            }

            private fun requiredSelectedForFloor(position: Int): Int {
                return getFloorViewHolder(position)?.selectedPosition ?: RecyclerView.NO_POSITION
            }
        })
        initPagerTransformers()
        viewPager.setPagerSnapHelper(DampPagerSnapHelperImpl(viewPager))
        verticalAnimController = if (DeviceUtil.isLiteDevice()) {
            LiteVerticalScrollAnimController(this)
        } else {
            VerticalScrollAnimController(this)
        }
        springLayout.setSpringTouchManager(springTouchManager)
    }

    /**
     * Builds one composite transformer: a margin transformer whose top value sums three resources,
     * plus an alpha transformer. For example, margin 10, offset 20 and padding 5 give 35. Calling
     * this again installs a new composite on the pager.
     */
    private fun initPagerTransformers() {
        val topMargin = ResourcesProvider.provideInternalPagerTopMargin(context)
        val bottomMargin = ResourcesProvider.provideInternalPagerBottomMargin(context)
        val offscreenOffset = ResourcesProvider.provideBottomPagerOffscreenOffset(context)
        val containerPadding = ResourcesProvider.provideTemplateContainerPadding(context)
        val topViewTransformer = CompositePageTransformer()
        //竖滑 外部
        PagerMarginTransformer(
            context,
            topMargin + offscreenOffset + containerPadding,
            bottomMargin
        ).apply {
            attachViewPager2(viewPager)
        }.also {
            topViewTransformer.addTransformer(it)
        }
        // 竖滑 alpha
        PagerAlphaTransformer(ViewPager2.ORIENTATION_VERTICAL).apply {
            // Besides transforming pages, the alpha transformer also listens to page changes on
            // the same pager.
            viewPager.registerOnPageChangeCallback(this)
        }.also {
            topViewTransformer.addTransformer(it)
        }
        viewPager.setPageTransformer(topViewTransformer)
    }

    fun setVerticalScrollAnimationCallback(
        callback: OnVerticalScrollAnimationCallback
    ) {
        verticalAnimController?.let {
            it.setCallback(callback)
        }
    }

    fun setSpringScrollListener(springScrollListener: SpringScrollListener) {
        springTouchManager.setSpringScrollListener(springScrollListener)
    }

    fun setViewPagerCallback(callback: CrossViewPagerCallback) {
        externalCallback = callback
    }

    /**
     * Clears the last selection so that the same (x, y) after new data is not rejected as a
     * repeat. The existing adapter is reused and set on the pager again.
     */
    fun setData(newData: List<FloorItemBean>) {
        clearLastSelectPosition()
        adapter.setData(newData)
        viewPager.setAdapter(adapter)
    }

    /**
     * Unlike setData, this swaps in a fresh FloorAdapter instance, which needs the callback wired
     * before it is attached.
     */
    fun resetAdapter(newData: List<FloorItemBean>) {
        clearLastSelectPosition()
        adapter = FloorAdapter().apply {
            setCallback(this@CrossViewPager)
            setData(newData)
        }
        viewPager.setAdapter(adapter)
    }

    /**
     * With useAdapterCount, every floor stays bound (5 floors give a limit of 5). If no adapter is
     * set yet, the given limit is used instead.
     */
    fun offscreenPageLimit(
        offscreenPageLimit: Int = 1,
        useAdapterCount: Boolean = false
    ) {
        val limit = if (useAdapterCount) {
            viewPager.getAdapter()?.itemCount ?: offscreenPageLimit
        } else {
            offscreenPageLimit
        }
        viewPager.offscreenPageLimit = limit
    }

    fun resetScrollEventTarget() {
        viewPager.resetScrollEventTarget()
    }

    /**
     * Out-of-range floors are ignored. A valid floor is jumped to without a scroll animation.
     */
    fun selectTargetFloor(floor: Int) {
        if (floor in 0 until adapter.data.size) {
            viewPager.setCurrentItem(floor, false)
        }
    }

    /**
     * Returns null when floor y is not bound or the lookup throws.
     */
    fun getItem(x: Int, y: Int): TemplateItemBean? {
        try {
            val floorViewHolder = getFloorViewHolder(y) ?: run {
                Log.w(TAG, "getItem: no floor found for position: $y")
                return null
            }
            return floorViewHolder.getItem(x)
        } catch (e: Exception) {
            Log.e(TAG, "getItem($x, $y) failed: $e")
        }
        return null
    }

    override fun getSelectedItem(): TemplateItemBean? {
        try {
            val floor = viewPager.currentItem
            val floorViewHolder = getFloorViewHolder(floor) ?: run {
                Log.w(TAG, "getSelectedItem: no floor found for position: $floor")
                return null
            }
            return floorViewHolder.selectedItem
        } catch (e: Exception) {
            Log.e(TAG, "getSelectedItem failed: $e")
        }
        return null
    }

    fun getSelectedFloorPosition(): Int {
        return viewPager.currentItem
    }

    /**
     * Returns x as the current floor's selected item and y as the current floor, or null if that
     * floor is not bound.
     */
    fun getSelectedPosition(): Point? {
        try {
            val floor = viewPager.currentItem
            return getFloorViewHolder(floor)?.let { holder ->
                Point(holder.selectedPosition, floor)
            } ?: run {
                Log.w(TAG, "getSelectedPosition: no floor found for position: $floor")
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "getSelectedPosition failed: $e")
        }
        return null
    }

    /**
     * getFloorViewHolder catches its own errors, but an exception from the floor's getViewHolder
     * is not caught here.
     */
    fun getViewHolder(x: Int, y: Int): RecyclerView.ViewHolder? {
        val floorViewHolder = getFloorViewHolder(y) ?: run {
            Log.w(TAG, "getViewHolder: no floor found for position: $y")
            return null
        }
        return floorViewHolder.getViewHolder(x)
    }

    fun getSelectedViewHolderForFloor(floor: Int): RecyclerView.ViewHolder? {
        val floorViewHolder = getFloorViewHolder(floor) ?: run {
            Log.w(TAG, "getSelectedViewHolderForFloor: no floor found for position: $floor")
            return null
        }
        return floorViewHolder.getViewHolder(floorViewHolder.selectedPosition)
    }

    override fun getSelectedViewHolder(): RecyclerView.ViewHolder? {
        return getSelectedViewHolderForFloor(getSelectedFloorPosition())
    }

    fun getSelectedItemForFloor(floor: Int): TemplateItemBean? {
        val floorViewHolder = getFloorViewHolder(floor) ?: run {
            Log.w(TAG, "getSelectedItemForFloor: no floor found for position: $floor")
            return null
        }
        return floorViewHolder.selectedItem
    }

    /**
     * Returns null when the current floor is unbound, when its selected holder is not a
     * BaseItemViewHolder, or when that holder has no screenshot preview view.
     */
    override fun requireScreenshotPreview(): Pair<View, TemplateItemBean?>? {
        val floor = viewPager.currentItem
        val floorViewHolder = getFloorViewHolder(floor).let {
            it ?: run {
                Log.w(TAG, "getCurrentScreenshot failed: floor view holder not found for position: $floor")
                return null
            }
        }
        val selectedX = floorViewHolder.selectedPosition
        val viewHolder = floorViewHolder.getViewHolder(selectedX)
        if (viewHolder !is BaseItemViewHolder) {
            Log.w(TAG, "requireScreenshotPreviewView failed: template view holder not found for x: $selectedX, y: $floor")
            return null
        }
        Log.i(TAG, "apply template at position: x = ${viewHolder.x}, y = ${viewHolder.y}")
        val view = viewHolder.screenshotPreviewView ?: return null
        return Pair(view, viewHolder.itemData as TemplateItemBean?)
    }

    /**
     * Only holders the internal RecyclerView currently has bound are found. A position with none,
     * such as y - 1 on floor 0, gives null.
     */
    fun getFloorViewHolder(position: Int): FloorViewHolder<*>? {
        try {
            val viewHolder =
                recyclerViewInViewPager.findViewHolderForAdapterPosition(position) ?: return null
            return if (viewHolder is FloorViewHolder<*>) viewHolder else null
        } catch (e: Exception) {
            Log.e(TAG, "getItem failed: $e")
        }
        return null
    }

    fun getFloorSelectViewHolder(floor: Int): RecyclerView.ViewHolder? {
        val floorViewHolder = getFloorViewHolder(floor) ?: run {
            Log.i(TAG, "getFloorSelectViewHolder : floorViewHolder==null")
            return null
        }
        val itemSelect = floorViewHolder.selectedPosition
        return floorViewHolder.getViewHolder(itemSelect)
    }

    fun getViewPager2(): DampViewPager2 {
        return viewPager
    }

    fun getLayoutManager(): RecyclerView.LayoutManager? {
        return recyclerViewInViewPager.layoutManager
    }

    /**
     * Touches are only tracked while delete mode is fully set. Every event still goes to super, so
     * children keep receiving it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (deletedX == -1 || deletedY == -1 || deletedButton == null) {
            return super.dispatchTouchEvent(ev)
        }

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                initialTouchX = ev.rawX
                initialTouchY = ev.rawY
            }

            MotionEvent.ACTION_UP -> {
                onClickUp()
            }

            // A cancelled gesture drops its start point, so no tap is tested. It also counts as
            // completed, so the next gesture can close the layer.
            MotionEvent.ACTION_CANCEL -> {
                initialTouchX = -1f
                initialTouchY = -1f
                isTouchCompletedForDelete = true
            }

            else -> {
                // ignore
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Uses the DOWN position of the gesture, not the UP position. A tap outside the delete
     * button's rectangle hides the layer on (deletedX, deletedY). A tap inside is left to the
     * button itself.
     */
    private fun onClickUp() {
        if (!isTouchCompletedForDelete) {
            isTouchCompletedForDelete = true
            return
        }

        val clickX = initialTouchX
        val clickY = initialTouchY
        if (clickX == -1f || clickY == -1f) {
            return
        }

        if (deletedX == -1 || deletedY == -1 || deletedButton == null) {
            return
        }

        val deleteArea = getDeleteButtonRect()
        if (deleteArea == null) {
            Log.e(TAG, "onClickUp failed: deleteArea = null")
            return
        }

        if (!deleteArea.contains(clickX.toInt(), clickY.toInt())) {
            Log.i(TAG, "click outside! cancel delete layer in $deletedX, $deletedY~")
            val viewHolder = getViewHolder(deletedX, deletedY)
            if (viewHolder == null) {
                Log.w(TAG, "click outside! cancel delete layer in $deletedX, $deletedY failed: holder not found.")
                return
            }
            if (viewHolder is BaseItemViewHolder) {
                viewHolder.showDeleteLayer(false)
            }
            return
        }
        Log.w(TAG, "onClickUp skipped: click inside the delete button. clickX = $clickX, clickY = $clickY")
    }

    /**
     * Builds the rectangle from the button's window location plus its size. For example, location
     * (40, 300) with size 60x60 gives Rect(40, 300, 100, 360).
     */
    private fun getDeleteButtonRect(): Rect? {
        val deleteButton: View = deletedButton ?: return null
        val positions = IntArray(2)
        deleteButton.getLocationInWindow(positions)

        val left: Int = positions[0]
        val top: Int = positions[1]
        val width: Int = deleteButton.width
        val height: Int = deleteButton.height

        Log.i(TAG, "delete button bounds: left = $left, top = $top, width = $width,height = $height")
        return Rect(left, top, left + width, top + height)
    }

    /**
     * Receives both orientations: vertical from the pager callback registered above, and whatever
     * the adapter reports through this callback.
     */
    override fun onPageScrollStateChanged(orientation: Int, x: Int, y: Int, state: Int) {
        Log.i(TAG, "onPageScrollStateChanged -> orientation = $orientation, x = $x, y = $y, state = $state")

        // Each orientation uses its own scenario id with IxviZoUtils: settling starts it and idle
        // ends it.
        if (state == ViewPager2.SCROLL_STATE_SETTLING) {
            when (orientation) {
                ViewPager2.ORIENTATION_VERTICAL -> {
                    IxviZoUtils.setScenarioStateStart(443)
                }

                ViewPager2.ORIENTATION_HORIZONTAL -> {
                    IxviZoUtils.setScenarioStateStart(442)
                }
            }
        }

        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            when (orientation) {
                ViewPager2.ORIENTATION_VERTICAL -> {
                    IxviZoUtils.setScenarioStateEnd(443)
                }

                ViewPager2.ORIENTATION_HORIZONTAL -> {
                    IxviZoUtils.setScenarioStateEnd(442)
                }
            }
        }

        // Starting a drag hides any delete layer on the item at (x, y).
        if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
            checkOrHideDeleteMenuForPosition(x, y)
        }
        verticalAnimController?.onPageScrollStateChanged(
            orientation, x, y, state
        )
        externalCallback?.onPageScrollStateChanged(orientation, x, y, state)
    }

    private fun checkOrHideDeleteMenuForPosition(x: Int, y: Int) {
        try {
            val itemViewHolder = getViewHolder(x, y)
            if (itemViewHolder !is BaseItemViewHolder) {
                Log.w(TAG, "checkOrHideDeleteMenuForPosition(x: $x, y: $y) failed: not found view holder.")
                return
            }
            itemViewHolder.showDeleteLayer(false)
        } catch (e: Exception) {
            Log.e(TAG, "checkOrHideDeleteMenuForPosition(x: $x, y: $y) failed: $e")
        }
    }

    /**
     * Deferred with post, so selection handling runs after the current callback has returned.
     */
    override fun onPageSelected(orientation: Int, x: Int, y: Int, scrollState: Int) {
        post(Runnable {
            onPageSelectInternal(orientation, x, y, scrollState)
        })
    }

    /**
     * Steps run in order: remember the raw position, validate or adjust it, drop repeats of the
     * last applied selection, then apply it.
     */
    private fun onPageSelectInternal(orientation: Int, x: Int, y: Int, scrollState: Int) {
        recordPositions(orientation, x, y)
        Log.i(TAG, "onPageSelectInternal -> orientation = $orientation, x = $x, y = $y, " +
                "scrollState = $scrollState, lastSelectX = $lastSelectX, lastSelectY = $lastSelectY")

        val validPosition = checkValidPosition(orientation, x, y, scrollState).let {
            if (it == null) return
            it
        }

        val vx: Int = validPosition.x
        val vy: Int = validPosition.y
        if ((lastSelectX == vx) && (lastSelectY == vy)) {
            Log.w(TAG, "onPageSelectInternal: (x, y) has been selected. x = $vx, y = $vy")
            return
        }

        onValidPageSelectInternal(orientation, vx, vy, scrollState)
    }

    private fun onValidPageSelectInternal(
        orientation: Int,
        x: Int, y: Int, scrollState: Int
    ) {
        Log.i(
            TAG,
            "onValidPageSelectInternal -> orientation = $orientation, x = $x," +
                    " y = $y, scrollState = $scrollState, " +
                    "lastSelectX = $lastSelectX, lastSelectY = $lastSelectY"
        )


        // At idle, both the vertical and horizontal selection handlers run. While moving, only the
        // handler for the orientation that changed runs.
        if (scrollState == ViewPager2.SCROLL_STATE_IDLE) {
            verticalPageSelectChanged(x, y, scrollState)
            horizontalPageSelectChanged(x, y)
        } else {

            if (orientation == ViewPager2.ORIENTATION_VERTICAL) {
                verticalPageSelectChanged(x, y, scrollState)
            } else {
                horizontalPageSelectChanged(x, y)
            }
        }


        // Updated only after the handlers, because horizontalPageSelectChanged reads the previous
        // pair to deselect the old item.
        lastSelectX = x
        lastSelectY = y
        externalCallback?.onPageSelected(orientation, x, y, scrollState)
    }

    private fun recordPositions(orientation: Int, x: Int, y: Int) {
        when (orientation) {
            ViewPager2.ORIENTATION_VERTICAL -> {
                verticalPosition = y
            }

            ViewPager2.ORIENTATION_HORIZONTAL -> {
                horizontalPositions[y] = x
            }
        }
    }

    /**
     * Non-idle positions pass through unchanged. For example, if verticalPosition is 2, an idle
     * horizontal (1, 4) is rejected while (1, 2) is kept. An idle vertical (0, 2) with map {2: 3}
     * becomes (3, 2), and one with no entry for its floor is rejected. An idle horizontal with
     * verticalPosition -1 also gives null.
     */
    private fun checkValidPosition(
        orientation: Int,
        x: Int, y: Int,
        scrollState: Int
    ): Point? {
        if (scrollState != ViewPager2.SCROLL_STATE_IDLE) {
            return Point(x, y)
        }

        when (orientation) {
            ViewPager2.ORIENTATION_HORIZONTAL -> {
                val lastY = verticalPosition
                if (lastY == -1) {
                    Log.w(TAG, "checkValidPosition: verticalPosition = -1. x: $x, y: $y")
                } else {
                    if (y != lastY) {
                        Log.w(TAG, "checkValidPosition: y is not selected. x = $x, y = $y, sy = $lastY")
                        return null
                    }
                    return Point(x, y)
                }
            }

            ViewPager2.ORIENTATION_VERTICAL -> {
                val lastX = horizontalPositions[y]
                if (lastX != null) {
                    return Point(lastX, y)
                }
            }

            else -> {
                Log.w(TAG, "checkValidPosition: unknown orientation: $orientation")
            }
        }

        return null
    }

    /**
     * The animation controller is always told first. The selected item and the next two floors are
     * updated only at idle, while floor flags and titles are updated on every call.
     */
    private fun verticalPageSelectChanged(x: Int, y: Int, scrollState: Int) {
        verticalAnimController?.onPageSelected(
            ViewPager2.ORIENTATION_VERTICAL, x, y, scrollState
        )

        if (scrollState == ViewPager2.SCROLL_STATE_IDLE) {
            /**
             * 内部viewHolder回调
             */
            getViewHolder(x, y)?.let { viewHolder ->
                if (viewHolder is BaseItemViewHolder) {
                    if (firstSelect) {
                        viewHolder.setSelectedUI(true)
                        firstSelect = false
                    } else {
                        viewHolder.onViewHolderSelectChanged(true)
                    }

                }
            }
            // If floor y + 1 is unbound, x becomes NO_POSITION, and the lookup of the unbound
            // floor returns null, so nothing is changed.
            run {
                //未选中左下角的view移除裁剪
                val position = y + 1
                getViewHolder(
                    getFloorViewHolder(position)?.selectedPosition ?: RecyclerView.NO_POSITION,
                    position
                ).let { viewHolder ->
                    if (viewHolder is BaseItemViewHolder) {
                        viewHolder.onViewHolderSelectChanged(false)
                    }
                }
            }

            run {
                //未选中左下角的view移除裁剪
                val position = y + 2
                getViewHolder(
                    getFloorViewHolder(position)?.selectedPosition ?: RecyclerView.NO_POSITION,
                    position
                ).let { viewHolder ->
                    if (viewHolder is BaseItemViewHolder) {
                        viewHolder.onViewHolderSelectChanged(false)
                    }
                }
            }

        }


        // lastSelect still holds the previous pair here, so this is false only for the first
        // selection after a reset. It is passed to the show and hide calls for the titles.
        val positionY = lastSelectX != -1 || lastSelectY != -1


        getFloorViewHolder(y)?.let { floorViewHolder ->
            floorViewHolder.setFloorSelected(true)
            floorViewHolder.titleController.showTitleModule(positionY)
        }

        // Only the floors directly above and below are cleared. Floors further away keep whatever
        // flag they had.
        val offFloors = listOf(y - 1, y + 1)
        for (offFloor in offFloors) {
            getFloorViewHolder(offFloor)?.let { floorViewHolder ->
                floorViewHolder.setFloorSelected(false)
                floorViewHolder.titleController.hideTitleModule(positionY)
            }
        }
    }

    /**
     * Deselects the previously applied item. If that holder is not a bound BaseItemViewHolder,
     * floor y is told to mark index lastSelectX unselected instead.
     */
    private fun horizontalPageSelectChanged(x: Int, y: Int) {
        val lastViewHolder = getViewHolder(lastSelectX, lastSelectY)
        if (lastViewHolder is BaseItemViewHolder) {
            lastViewHolder.onViewHolderSelectChanged(false)
        } else {
            getFloorViewHolder(y)?.setFloorSelectItem(lastSelectX, false)
        }

        getViewHolder(x, y)?.let { viewHolder ->
            if (viewHolder is BaseItemViewHolder) {
                if (firstSelect) {
                    viewHolder.setSelectedUI(true)
                    firstSelect = false
                } else {
                    viewHolder.onViewHolderSelectChanged(true)
                }
            }
        }
    }

    override fun onPageTransformed(
        position: Int, pageHolder: BaseViewHolder<*, *>,
        page: View, offset: Float, offsetPixels: Float, scrollState: Int,
    ) {
        externalCallback?.onPageTransformed(
            position, pageHolder, page, offset, offsetPixels, scrollState
        )
    }

    /**
     * Entering delete mode arms the touch tracking with a fresh gesture guard. Leaving it clears
     * all three markers, so dispatchTouchEvent stops tracking.
     */
    override fun onPageEnterDeleteMode(
        deletedX: Int,
        deletedY: Int,
        deleteView: View,
        isEnterDeleteMode: Boolean
    ) {
        super.onPageEnterDeleteMode(deletedX, deletedY, deleteView, isEnterDeleteMode)
        Log.i(
            TAG,
            "onPageEnterDeleteMode -> x: $deletedX, y: $deletedY, isEnterDeleteMode: $isEnterDeleteMode"
        )
        if (isEnterDeleteMode) {
            this.deletedX = deletedX
            this.deletedY = deletedY
            deletedButton = deleteView
            isTouchCompletedForDelete = false
        } else {
            this.deletedX = -1
            this.deletedY = -1
            deletedButton = null
            isTouchCompletedForDelete = true
        }
    }

    /**
     * Templates with itemType 1 are blocked until the first device screenshot has finished. Other
     * customizations close the delete layer first and are then forwarded.
     */
    override fun onTemplateCustomized(
        x: Int,
        y: Int,
        templateBean: TemplateItemBean?,
        extra: Int
    ) {
        Log.i(TAG, "onTemplateCustomized -> x = $x, y = $y")
        if (templateBean?.itemType == 1 && !DeviceScreenshotHelper.isFirstScreenshotFinished()) {
            Log.d(TAG, "onTemplateCustomized: first screenshot not finish")
            return
        }
        checkOrHideDeleteMenuForPosition(x, y)
        externalCallback?.onTemplateCustomized(x, y, templateBean, extra)
    }

    /**
     * Returns true at once, before the external deletion result is known. A thrown exception
     * counts as a failed delete. Only a true result plays the delete overlay animation and then
     * updates floor y.
     */
    override fun onPageDeleted(x: Int, y: Int, templateBean: TemplateItemBean?): Boolean {
        Log.i(TAG, "onPageDeleted -> x = $x, y = $y")
        Task.create {
            try {
                externalCallback?.onPageDeleted(x, y, templateBean) ?: false
            } catch (e: Exception) {
                Log.e(TAG, "externalCallback@onPageDeleted failed: $e")
                false
            }
        }.post { result ->
            if (result == true) {
                // The overlay fills this view and is added last, so it draws above the pager while
                // its animation runs.
                val deleteLayer = TemplateDeleteLayer(context)
                deleteLayer.setLayoutParams(
                    LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                    )
                )
                deleteLayer.initLayout(x, y, this)
                addView(deleteLayer)
                post {
                    // 拦截所有触摸事件
                    deleteLayer.setOnClickListener { }
                    deleteLayer.startDeleteTransformAnim {
                        try {
                            this.removeView(deleteLayer)
                            externalCallback?.onPageDeleteCompleted(x, y, templateBean)

                            // Sends a RemoveInfo payload so floor y can update just for the
                            // removed x, instead of rebinding fully.
                            adapter.notifyItemChanged(y, RemoveInfo(x))

                        } catch (e: Exception) {
                            Log.e(TAG, "CrossViewPager@onPageDeleted failed: $e")
                        }
                    }
                }
            } else {
                Log.e(TAG, "onPageDeleted failed: data delete failed.")
            }
        }
        return true
    }

    override fun onCurrentTemplateScreenshot(
        lockPreviewBaseTemplateView: BaseTemplateView,
        targetTemplate: BaseTemplateView?,
        templateConfig: CommonConfig
    ) {
        externalCallback?.onCurrentTemplateScreenshot(
            lockPreviewBaseTemplateView,
            targetTemplate,
            templateConfig
        )
    }

    /**
     * The config argument is not passed on; only the view is forwarded.
     */
    override fun onMyLockTemplateCreated(view: BaseTemplateView?, config: CommonConfig?) {
        externalCallback?.onMyLockTemplateCreated(view)
    }

    /**
     * Returns all selection and delete state to its constructed values. It then rebuilds the
     * transformers from the current resources and empties the recycled pool, so holders made for
     * the old configuration are not reused.
     */
    fun processScreenConfigurationChanged() {
        verticalScrollState = ViewPager2.SCROLL_STATE_IDLE
        clearLastSelectPosition()
        deletedX = -1
        deletedY = -1
        deletedButton = null
        isTouchCompletedForDelete = false
        initialTouchX = -1f
        initialTouchY = -1f
        verticalPosition = -1
        horizontalPositions.clear()
        firstSelect = true

        initPagerTransformers()
        recyclerViewInViewPager.recycledViewPool?.clear()

        verticalAnimController?.processScreenConfigurationChanged()
    }

    /**
     * Setting both values to -1 makes the next selection count as new, and makes
     * verticalPageSelectChanged treat it as the first.
     */
    fun clearLastSelectPosition() {
        this.lastSelectX = -1
        this.lastSelectY = -1
    }
}

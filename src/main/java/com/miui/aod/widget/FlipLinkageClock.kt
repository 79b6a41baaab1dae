/*
 * Lays out a flip-style linkage clock on the always-on display by binding views from an inflated
 * container, then rebuilding constraints, widths, margins and icon gravity for the current
 * template and camera-cutout side. bindView must run first because every view field is lateinit
 * and the lazy properties read those views. update then stores the style info and template id and
 * calls updateLayout. onRotationChanged reruns updateLayout, so it also needs update to have run
 * first, since templateId is read there. updateLayout refreshes mDirection before any other step,
 * and every later step reads that shared state.
 */
package com.miui.aod.widget

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintProperties
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline

import com.miui.aod.R
import com.miui.aod.category.FlipLinkageClockCategoryInfo
import com.miui.aod.common.StyleInfo
import com.miui.aod.flip.AODTinyMiuiClockView
import com.miui.aod.flip.FlipLinkageStyleClockView
import com.miui.aod.flip.FlipLinkageStyleController
import com.miui.aod.flip.FlipLinkageTemplateId
import com.miui.aod.flip.Ids
import com.miui.aod.flip.ai_Pets
import com.miui.aod.flip.bubble
import com.miui.aod.flip.classic
import com.miui.aod.flip.doodle
import com.miui.aod.flip.interactive_Pets
import com.miui.aod.flip.pets
import com.miui.aod.flip.splicing

class FlipLinkageClock(private val mSize: Int) : ILinkageClock, FlipILinkageClock {
    /**
     * Assigned only in update. Any layout method called before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var templateId: FlipLinkageTemplateId
    private lateinit var mStyleInfo: FlipLinkageClockCategoryInfo
    private lateinit var mClockViewContainer: FlipLinkageStyleClockView
    private lateinit var mContext: Context
    private lateinit var mClockContainer: FrameLayout
    private lateinit var mClockInfoContainer: LinearLayout
    private lateinit var mGideLineHorizon: Guideline
    private lateinit var mGideLineVertical: Guideline
    /**
     * Both property wrappers are created on first access, so they wrap the views assigned in
     * bindView. Touching them before bindView fails.
     */
    private val mClockInfoContainerProperties: ConstraintProperties by lazy {
        ConstraintProperties(mClockInfoContainer)
    }
    private val mClockContainerProperties: ConstraintProperties by lazy {
        ConstraintProperties(mClockContainer)
    }
    /**
     * Refreshed at the start of each updateLayout from FlipLinkageStyleController. The null-cutout
     * branch of updateCutout and all later layout steps depend on it.
     */
    private lateinit var mDirection: Direction

    private val clockView: AODTinyMiuiClockView by lazy {
        mClockViewContainer.findViewById(R.id.miui_aod_clock)
    }
    private val icons: LinearLayout by lazy { mClockInfoContainer.findViewById(R.id.et_notify) }
    private val focusIcons: LinearLayout by lazy {
        mClockInfoContainer.findViewById(R.id.portrait_focus_notify)
    }

    /**
     * Looks up every child view once. mClockViewContainer.bindView() is called last, after the
     * container field has been assigned.
     */
    override fun bindView(clock: View) {
        mContext = clock.context
        mClockViewContainer = clock.findViewById(R.id.miui_aod_clock_container)
        mClockContainer = clock.findViewById(R.id.aod_clock_container)
        mClockInfoContainer = clock.findViewById(R.id.clock_info_container)
        mGideLineHorizon = clock.findViewById(R.id.guidLineHorizon)
        mGideLineVertical = clock.findViewById(R.id.guidLineVertical)
        mClockViewContainer.bindView()
    }

    override fun onRotationChanged() {
        updateLayout()
        updateClockColor(-1)
    }

    /**
     * Places the guidelines on the cutout's inner edges. For a left cutout with bounding rect (0,
     * 0, 400, 700), the vertical guideline begins at 400 and the horizontal one at 700. A
     * coordinate equal to 0 is replaced by the matching fixed default. The left rect is checked
     * first. If both rects are empty, the guidelines keep their earlier positions.
     */
    fun updateCutout() {
        val display = mContext.getDisplay()
        val cutout = display?.cutout
        val horizontalDefaultLeft = 728
        val horizontalDefaultRight = 664
        val verticalDefaultLeft = 398
        val verticalDefaultRight = 810
        if (cutout != null) {
            if (!cutout.boundingRectLeft.isEmpty) {
                val rect = cutout.boundingRectLeft
                mGideLineVertical.setGuidelineBegin(
                    if (rect.right == 0) verticalDefaultLeft else rect.right
                )
                mGideLineHorizon.setGuidelineBegin(
                    if (rect.bottom == 0) horizontalDefaultLeft else rect.bottom
                )
            } else if (!cutout.boundingRectRight.isEmpty) {
                val rect = cutout.boundingRectRight
                mGideLineVertical.setGuidelineBegin(
                    if (rect.left == 0) verticalDefaultRight else rect.left
                )
                mGideLineHorizon.setGuidelineBegin(
                    if (rect.top == 0) horizontalDefaultRight else rect.top
                )
            }
            Log.d("FlipLinkageClock", "boundingRectLeft: " + cutout.boundingRectLeft)
            Log.d("FlipLinkageClock", "boundingRectRight: " + cutout.boundingRectRight)
        } else {
            if (mDirection == Direction.CAMERA_CUTOUT_ON_THE_LEFT) {
                mGideLineVertical.setGuidelineBegin(verticalDefaultLeft)
                mGideLineHorizon.setGuidelineBegin(horizontalDefaultLeft)
            } else if (mDirection == Direction.CAMERA_CUTOUT_ON_THE_RIGHT) {
                mGideLineVertical.setGuidelineBegin(verticalDefaultRight)
                mGideLineHorizon.setGuidelineBegin(horizontalDefaultRight)
            }
            Log.d("FlipLinkageClock", "updateCutout: the cutout is null ... ")
        }
    }

    /**
     * The container wraps content for the six listed templates. Every other template, SPLICING
     * included, fills its parent. The clock view itself fills its parent only for SPLICING.
     */
    fun updateLayoutWidth() {
        when (templateId) {
            FlipLinkageTemplateId.Doodle -> {
                mClockContainerProperties.constrainWidth(ConstraintSet.WRAP_CONTENT)
            }
            FlipLinkageTemplateId.Pets -> {
                mClockContainerProperties.constrainWidth(ConstraintSet.WRAP_CONTENT)
            }
            FlipLinkageTemplateId.Classic -> {
                mClockContainerProperties.constrainWidth(ConstraintSet.WRAP_CONTENT)
            }
            FlipLinkageTemplateId.Bubble -> {
                mClockContainerProperties.constrainWidth(ConstraintSet.WRAP_CONTENT)
            }
            FlipLinkageTemplateId.Interactive_Pets -> {
                mClockContainerProperties.constrainWidth(ConstraintSet.WRAP_CONTENT)
            }
            FlipLinkageTemplateId.AI_Pets -> {
                mClockContainerProperties.constrainWidth(ConstraintSet.WRAP_CONTENT)
            }
            else -> {
                mClockContainerProperties.constrainWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }

        // 更新 clockView 宽度
        if (templateId == FlipLinkageTemplateId.SPLICING) {
            clockView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            clockView.layoutParams.width = ConstraintSet.WRAP_CONTENT
        }
    }

    fun updateConstraint() {
        // Groups the view and guideline ids for the template-specific ConstraintSet extension
        // functions.
        val ids = Ids(
            mClockViewContainer.id,
            mClockContainer.id,
            mClockInfoContainer.id,
            mGideLineHorizon.id,
            mGideLineVertical.id
        )
        // A template not listed here gets no new constraint set, so whatever constraints were
        // applied before stay in place.
        when (templateId) {
            FlipLinkageTemplateId.Doodle -> {
                ConstraintSet().doodle(ids, mDirection, mClockViewContainer)
            }
            FlipLinkageTemplateId.Pets -> {
                ConstraintSet().pets(ids, mDirection, mClockViewContainer)
            }
            FlipLinkageTemplateId.SPLICING -> {
                ConstraintSet().splicing(ids, mDirection, mClockViewContainer)
            }
            FlipLinkageTemplateId.Classic -> {
                ConstraintSet().classic(ids, mDirection, mClockViewContainer)
            }
            FlipLinkageTemplateId.Bubble -> {
                ConstraintSet().bubble(ids, mDirection, mClockViewContainer)
            }
            FlipLinkageTemplateId.Interactive_Pets -> {
                ConstraintSet().interactive_Pets(ids, mDirection, mClockViewContainer)
            }
            FlipLinkageTemplateId.AI_Pets -> {
                ConstraintSet().ai_Pets(ids, mDirection, mClockViewContainer)
            }
            else -> {}
        }
    }

    /**
     * The pair returned by getMargin is applied with x as the left margin and y as the right
     * margin of the info container.
     */
    fun updateMargin() {
        clockView.getMargin(templateId, mDirection).run {
            mClockInfoContainerProperties.margin(ConstraintSet.LEFT, x)
            mClockInfoContainerProperties.margin(ConstraintSet.RIGHT, y)
        }
    }

    /**
     * The direction must be read before anything else, because the rotation, cutout, constraint,
     * margin and gravity steps all use mDirection.
     */
    private fun updateLayout() {
        mDirection = FlipLinkageStyleController.getClockOrientation()
        mClockViewContainer.changeRotation(mDirection)
        updateCutout()
        updateLayoutWidth()
        updateConstraint()
        updateMargin()
        updateGravityForIcons()
    }

    /**
     * Sets the alignment of the notification and focus icon rows by template and cutout side. For
     * example, Classic with the cutout on the left aligns both rows right. Pets aligns left on
     * either side. Unlisted templates keep their previous gravity.
     */
    private fun updateGravityForIcons() {
        val iconLayoutParams = icons.layoutParams as LinearLayout.LayoutParams
        val focusIconLayoutParams =
            focusIcons.layoutParams as LinearLayout.LayoutParams

        when (templateId) {
            FlipLinkageTemplateId.Classic -> {
                if (mDirection == Direction.CAMERA_CUTOUT_ON_THE_LEFT) {
                    iconLayoutParams.gravity = Gravity.RIGHT
                    focusIconLayoutParams.gravity = Gravity.RIGHT
                } else if (mDirection == Direction.CAMERA_CUTOUT_ON_THE_RIGHT) {
                    iconLayoutParams.gravity = Gravity.LEFT
                    focusIconLayoutParams.gravity = Gravity.LEFT
                }
            }
            FlipLinkageTemplateId.Doodle,
            FlipLinkageTemplateId.Bubble,
            FlipLinkageTemplateId.Interactive_Pets,
            FlipLinkageTemplateId.AI_Pets,
            -> {
                iconLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
                focusIconLayoutParams.gravity = Gravity.CENTER
            }
            FlipLinkageTemplateId.SPLICING -> {
                iconLayoutParams.gravity = Gravity.LEFT
                focusIconLayoutParams.gravity = Gravity.LEFT
            }
            FlipLinkageTemplateId.Pets -> {
                if (mDirection == Direction.CAMERA_CUTOUT_ON_THE_LEFT) {
                    iconLayoutParams.gravity = Gravity.LEFT
                    focusIconLayoutParams.gravity = Gravity.LEFT
                } else if (mDirection == Direction.CAMERA_CUTOUT_ON_THE_RIGHT) {
                    iconLayoutParams.gravity = Gravity.LEFT
                    focusIconLayoutParams.gravity = Gravity.LEFT
                }
            }
            else -> {}
        }
    }

    /**
     * Updates the container's time; the force flag is not read.
     */
    override fun updateTime(force: Boolean) {
        mClockViewContainer.updateTime()
    }

    /**
     * A null info returns early and leaves all state unchanged. A StyleInfo that is not a
     * FlipLinkageClockCategoryInfo throws ClassCastException at the cast.
     */
    override fun update(info: StyleInfo?, position: Int) {
        if (info == null) return

        updateClockColor(mSize)
        mStyleInfo = info as FlipLinkageClockCategoryInfo
        mClockViewContainer.setStyleInfo(mStyleInfo)

        // The template is stored before initClockView and updateLayout because both depend on it.
        templateId = mStyleInfo.template
        mClockViewContainer.initClockView(templateId)
        updateLayout()
    }

    override fun setClockViewVisible(isVisible: Boolean) {
        Log.d("FlipLinkageClock", "setClockViewVisible: $isVisible")
        mClockViewContainer.setClockViewVisible(isVisible)
    }

    override fun updateClockColor(color: Int) {}

    /**
     * Reports the focus row gravity last set by updateGravityForIcons, such as Gravity.RIGHT for
     * Classic with a left cutout.
     */
    override fun getClockGravity(): Int = focusIcons.layoutParams.run {
        this as LinearLayout.LayoutParams
    }.gravity

    override fun releaseResources() {}

    /**
     * The same flip container layout is returned for every model, null included.
     */
    override fun getLayoutResource(model: StyleInfo?): Int =
        R.layout.miui_aod_linkage_clock_container_flip
    /**
     * Passes -1 to updateClockColor, whose body here does nothing.
     */
    override fun onInflateComplete() = updateClockColor(-0x1)
}

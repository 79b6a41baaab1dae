/*
 * Lays out, colours and moves a large always-on-display clock and two top containers, one at the
 * start and one at the end of the view. After inflation it finds the child views, applies their
 * margins and padding, and works out the vertical step sizes that updatePositionInner uses. update
 * takes a BigTimeCategoryInfo and sizes the clock, and updateTime then fills the clock and both
 * containers from a refreshed calendar. updatePosition moves the clock and fades the containers
 * through three states with Folme, either animated or at once. While the clock's move animation
 * runs, a draw wake lock is held.
 */
package com.miui.aod.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.miui.aod.R
import com.miui.aod.Utils
import com.miui.aod.category.BigTimeCategoryInfo
import com.miui.aod.common.StyleInfo
import com.miui.aod.icu.ICUManager
import com.miui.aod.util.ClockColorManager
import com.miui.aod.util.DeviceInfo
import com.miui.aod.util.wakelock.DelayedWakeLock
import com.miui.aod.util.wakelock.WakeLock
import com.miui.aod.utils.CommonUtils
import com.miui.keyguard.editor.utils.ViewUtil
import miuix.animation.Folme
import miuix.animation.FolmeEase
import miuix.animation.base.AnimConfig
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty
import miuix.animation.utils.EaseManager
import miuix.pickerwidget.date.Calendar
import java.util.TimeZone

class BigTimeAodView
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
    ) : FrameLayout(context, attrs) {
        companion object {
            /**
             * Sets the same string as text and content description, with null shown as empty, so
             * what is read aloud matches what is displayed.
             */
            fun updateText(textView: TextView, content: String?) {
                textView.setText(content.orEmpty())
                textView.contentDescription = content.orEmpty()
            }
        }

        private var topContainerStartView: BigTimeTopContainerView? = null
        private var topContainerEndView: BigTimeTopContainerView? = null
        private var clockView: ClockSVGTimeView? = null

        private var mCal: Calendar? = null
        private var mCalDual: Calendar? = null
        private var styleInfo: StyleInfo? = null
        // Only a BigTimeCategoryInfo passed to update changes this and the fields below it.
        private var isDual = false
        // True only for sizes 1 and 3; it gates the date, lunar, city and second-time texts in
        // updateTime and the clock style flag.
        private var isShowTop = true
        // Last position applied by updatePosition, one of 0, 1 or 2; any other value falls through
        // to the default offsets in updatePositionInner.
        private var position = 0
        private var topTransYStepAbs = 0
        private var clockTransYStepAbs = 0
        // Makes the first updatePosition call apply its position even when it equals the initial
        // 0.
        private var isFirst = true
        // Held only while the clock's translation animation runs. It is released from that
        // animation's onComplete on the main looper, or when that animation is replaced or the
        // view detaches.
        private var positionWakeLockOwner: Any? = null

        // Ignores a null or stale owner, so a replaced animation's late onComplete cannot release
        // the lock that a newer animation has taken.
        private fun releasePositionWakeLock(owner: Any?) {
            if (owner == null || positionWakeLockOwner !== owner) return
            positionWakeLockOwner = null
            drawWakeLock.release("BigTimeAodView-updatePosition")
        }

        // Acquired and released only under the "BigTimeAodView-updatePosition" tag, and only
        // through positionWakeLockOwner, so at most one acquisition from this view is outstanding.
        private val drawWakeLock: WakeLock =
            DelayedWakeLock(
                Handler(Looper.getMainLooper()),
                WakeLock.wrap(
                    WakeLock.createDrawInner(context, "BigTimeAodView"),
                ),
            )

        private val transYEase: EaseManager.EaseStyle = FolmeEase.spring(1f, 0.8f)

        private val alphaShowEase: EaseManager.EaseStyle = FolmeEase.spring(1f, 0.5f)

        private val alphaHideEase: EaseManager.EaseStyle = FolmeEase.spring(1f, 0.3f)

        // Read by updateTime to decide whether to dim the clock colour; it is overwritten on each
        // accepted update.
        private var size = 2

        override fun onFinishInflate() {
            super.onFinishInflate()

            topContainerStartView = findViewById(R.id.top_container_start)
            topContainerEndView = findViewById(R.id.top_container_end)

            topContainerStartView?.gravity = Gravity.START
            topContainerEndView?.gravity = Gravity.END
            val marginTop = resources.getDimensionPixelSize(R.dimen.cover_big_time_top_container_margin_top)
            topContainerStartView?.let { ViewUtil.setMarginTop(it, marginTop) }
            topContainerEndView?.let { ViewUtil.setMarginTop(it, marginTop) }

            val paddingHorizontal = resources.getDimensionPixelSize(R.dimen.cover_big_time_top_container_padding_horizontal)
            // Gives the start container padding on its leading edge and the end container padding
            // on its trailing edge, swapping left and right padding when the layout is
            // right-to-left.
            if (!with(ViewUtil) { isRtl() }) {
                topContainerStartView?.setPadding(paddingHorizontal, 0, 0, 0)
                topContainerEndView?.setPadding(0, 0, paddingHorizontal, 0)
            } else {
                topContainerStartView?.setPadding(0, 0, paddingHorizontal, 0)
                topContainerEndView?.setPadding(paddingHorizontal, 0, 0, 0)
            }

            clockView = findViewById(R.id.clock_view)

            // Runs after the children are found so the step values are ready before any
            // updatePosition call.
            calcPositionMovePrams()
        }

        private fun calcPositionMovePrams() {
            val topMarginTop = resources.getDimensionPixelSize(R.dimen.cover_big_time_top_container_margin_top)
            val topMarginTopOnShow = resources.getDimensionPixelSize(R.dimen.cover_big_time_top_container_margin_top_on_show)
            // The top container moves down by the gap between its shown margin and its normal
            // margin, for example 60 − 40 = 20 px.
            topTransYStepAbs = topMarginTopOnShow - topMarginTop

            val screenSize = DeviceInfo.getDisplaySize()
            val clockHeight = resources.getDimensionPixelSize(R.dimen.cover_big_time_clock_view_height)
            val clockPaddingBottom = resources.getDimensionPixelSize(R.dimen.cover_big_time_clock_view_padding_bottom)
            // Example: a display 2000 px high, a clock 400 px high and 100 px of padding give
            // (2000 − 400) / 2 − 100 = 700 px, which is used as +700 for position 2 and −700 for
            // position 1.
            clockTransYStepAbs = (screenSize.y - clockHeight) / 2 - clockPaddingBottom
        }

        fun update(
            styleInfo: StyleInfo?,
            size: Int,
            isDual: Boolean,
        ) {
            // Other style types leave the whole previous state untouched.
            if (styleInfo !is BigTimeCategoryInfo) return
            this.size = size
            this.isDual = isDual
            isShowTop = size == 3 || size == 1
            this.styleInfo = styleInfo

            topContainerStartView?.update(styleInfo, size, isDual)
            topContainerEndView?.update(styleInfo, size, isDual)

            updateClockViewLayoutParams(size)
        }

        private fun updateClockViewLayoutParams(size: Int) {
            clockView?.let {
                val lp = it.layoutParams
                // Size 2 stretches the clock across the width between horizontal margins; every
                // other size gets a fixed width and height.
                if (size == 2) {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT

                    if (lp is ViewGroup.MarginLayoutParams) {
                        val marginSize = it.resources.getDimensionPixelSize(R.dimen.cover_big_time_clock_view_margin_horizontal)
                        lp.marginStart = marginSize
                        lp.marginEnd = marginSize
                    }
                } else {
                    lp.width = it.resources.getDimensionPixelSize(R.dimen.cover_big_time_clock_view_width)
                    lp.height = it.resources.getDimensionPixelSize(R.dimen.cover_big_time_clock_view_height)
                }

                // Assigning the params back makes the view lay out again with the new size.
                it.layoutParams = lp
            }
        }

        fun updateTime(
            withAnimation: Boolean,
            tz: TimeZone,
            tz2: TimeZone?,
        ) {
            // A single timestamp feeds both calendars, so the primary and second time zones show
            // the same instant.
            val millis = System.currentTimeMillis()
            // The two fields read here are the same ones that getTime formats as "%02d:%02d".
            mCal = Utils.refreshCalendar(mCal, tz, millis).apply {
                clockView?.let {
                    it.setTimeAndStyle(
                        withAnimation,
                        this[18],
                        this[20],
                        ClockSVGTimeView.findStyle(styleInfo?.label),
                        isShowTop,
                    )
                }
            }
            val hue = ClockColorManager.wallpaperHue
            val color = ClockColorManager.getClockTimeColor(hue)

            // Dims the clock only for size 2 while AOD is reported disabled; every other case uses
            // the wallpaper-hue colours unchanged.
            if (!Utils.isAodEnable(context) && size == 2) {
                // 保留 RGB，透明度设为 0x4C
                val resultColor =
                    IntArray(color.size).run {
                        for (i in color.indices) {
                            val rgb = color[i]
                            val red = rgb and 0xFF0000 shr 16
                            val green = rgb and 0xFF00 shr 8
                            val blue = rgb and 0xFF
                            // Example: 0xFF123456 gives red 0x12, green 0x34 and blue 0x56, so it
                            // becomes 0x4C123456.
                            this[i] = 0x4C000000 or (red shl 16) or (green shl 8) or blue
                        }
                        this
                    }

                clockView?.setColor(resultColor)
            } else {
                clockView?.setColor(color)
            }

            // mCal was assigned just above, so the non-null assertions here cannot fail.
            if (isShowTop) {
                getDate(mCal!!, withAnimation, false).apply {
                    topContainerStartView?.updateDateText(this)
                    topContainerEndView?.updateDateText(this)
                }
                getDate(mCal!!, withAnimation, true).apply {
                    topContainerStartView?.updateDateLunar(this)
                    topContainerEndView?.updateDateLunar(this)
                }
                // The second clock needs both the dual flag and the style's date-and-time switch;
                // otherwise only the primary date and lunar texts are set.
                if (isDual && styleInfo?.isDateAndTimeSwitchOn() == true) {
                    mCalDual = Utils.refreshCalendar(mCalDual, tz2, millis)

                    // The primary zone fills the first city text and tz2 fills the second city
                    // text, in both containers.
                    ICUManager.loadCity(context, tz) { name ->
                        topContainerStartView?.updateCityText(name)
                        topContainerEndView?.updateCityText(name)
                    }
                    ICUManager.loadCity(context, tz2) { name ->
                        topContainerStartView?.updateCityText2(name)
                        topContainerEndView?.updateCityText2(name)
                    }

                    getTime(mCal!!, withAnimation).apply {
                        topContainerStartView?.updateTimeText(this)
                        topContainerEndView?.updateTimeText(this)
                    }
                    getTime(mCalDual!!, withAnimation).apply {
                        topContainerStartView?.updateTimeText2(this)
                        topContainerEndView?.updateTimeText2(this)
                    }
                    getDate(mCalDual!!, withAnimation, false).apply {
                        topContainerStartView?.updateDateText2(this)
                        topContainerEndView?.updateDateText2(this)
                    }
                }
            }
        }

        // Pads the hour from CommonUtils.resolveHour and the minute to two digits each, e.g. 7 and
        // 5 become "07:05".
        private fun getTime(
            calendar: Calendar,
            withAnimation: Boolean,
        ) = String.format(
            "%02d:%02d",
            CommonUtils.resolveHour(calendar[18], withAnimation),
            calendar[20],
        )

        // The format string comes from AODSettings and depends on the animation flag and on
        // whether the lunar form is wanted.
        private fun getDate(
            calendar: Calendar,
            withAnimation: Boolean,
            isLunar: Boolean,
        ) = calendar.format(context, AODSettings.getDateFormat(context, withAnimation, isLunar))

        // Repeated calls with the current position do nothing after the first, so animations are
        // not restarted.
        fun updatePosition(
            position: Int,
            withAnimation: Boolean,
        ) {
            Log.i("BigTimeAodView", "updatePosition $position, withAnimation:$withAnimation, mIsFirst: $isFirst")

            if (this.position == position && !isFirst) return
            isFirst = false
            this.position = position
            updatePositionInner(position, withAnimation)
        }

        // 0：顶部左侧显示；1：时钟上移，顶部左侧隐藏；2：顶部左侧与时钟下移
        private fun updatePositionInner(
            position: Int,
            withAnimation: Boolean,
        ) {
            // These defaults hold for position 1 and any unknown value: top hidden and unmoved,
            // with the end container's alpha derived below.
            var clockY = 0
            var topY = 0
            var topAlpha = 0f

            when (position) {
                0 -> {
                    topAlpha = 1f
                }

                1 -> {
                    clockY = -clockTransYStepAbs
                }

                2 -> {
                    topAlpha = 1f
                    topY = topTransYStepAbs
                    clockY = clockTransYStepAbs
                }
            }

            // Drives the end container's alpha, not the clock's, so the end container is visible
            // exactly when the start container is hidden. For position 1 that gives alpha 1, and
            // for positions 0 and 2 alpha 0.
            val clockAlpha = 1 - topAlpha

            if (withAnimation) {
                clockView?.let {
                    // Drops the lock held for any running move before taking a new one, keeping
                    // acquire and release balanced when positions change quickly.
                    releasePositionWakeLock(positionWakeLockOwner)
                    drawWakeLock.acquire("BigTimeAodView-updatePosition")
                    val listener =
                        object : TransitionListener() {
                            override fun onComplete(toTag: Any) {
                                super.onComplete(toTag)
                                // Passes the listener itself as owner, so only the animation that
                                // still owns the lock releases it.
                                releasePositionWakeLock(this)
                            }
                        }
                    positionWakeLockOwner = listener
                    Folme.useAt(it).state().to(
                        ViewProperty.TRANSLATION_Y,
                        clockY.toFloat(),
                        AnimConfig()
                            .setEase(transYEase)
                            .addListeners(listener),
                    )
                }

                topContainerStartView?.let {
                    // Picks the show spring when fading in and the hide spring when fading out,
                    // while the vertical move always uses transYEase.
                    val alphaAnimConfig = if (topAlpha > 0) alphaShowEase else alphaHideEase
                    val config =
                        AnimConfig()
                            .setSpecial(ViewProperty.ALPHA, alphaAnimConfig)
                            .setSpecial(ViewProperty.TRANSLATION_Y, transYEase)
                    Folme.useAt(it).state().to(
                        ViewProperty.ALPHA,
                        topAlpha,
                        ViewProperty.TRANSLATION_Y,
                        topY.toFloat(),
                        config,
                    )
                }

                topContainerEndView?.let {
                    val animConfig = if (clockAlpha > 0) alphaShowEase else alphaHideEase
                    Folme.useAt(it).state().to(
                        ViewProperty.ALPHA,
                        clockAlpha,
                        AnimConfig().setEase(animConfig),
                    )
                }
            } else {
                // Jumps straight to the targets without a wake lock.
                clockView?.let {
                    Folme.useAt(it).state().setTo(ViewProperty.TRANSLATION_Y, clockY.toFloat())
                }

                topContainerStartView?.let {
                    Folme.useAt(it).state().setTo(
                        ViewProperty.TRANSLATION_Y,
                        topY.toFloat(),
                        ViewProperty.ALPHA,
                        topAlpha,
                    )
                }

                topContainerEndView?.let {
                    Folme.useAt(it).state().setTo(
                        ViewProperty.ALPHA,
                        clockAlpha,
                    )
                }
            }
        }

        fun handleUpdateNotificationIcons(aodView: IAodView): Boolean {
            topContainerStartView?.handleUpdateNotificationIcons(aodView, false)
            topContainerEndView?.handleUpdateNotificationIcons(aodView, true)
            // Always reports the icons as handled.
            return true
        }

        // Applies the plain wallpaper-hue colours; the 0x4C dimming done in updateTime is not
        // repeated here.
        fun updateClockColor() {
            clockView?.let {
                val hue = ClockColorManager.wallpaperHue
                val color = ClockColorManager.getClockTimeColor(hue)
                it.setColor(color)
            }
        }

        // Stops Folme on all three children and releases any lock still held by a move that will
        // no longer complete.
        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            topContainerStartView?.let {
                Folme.clean(it)
            }
            topContainerEndView?.let {
                Folme.clean(it)
            }
            clockView?.let {
                Folme.clean(it)
            }
            releasePositionWakeLock(positionWakeLockOwner)
        }
    }

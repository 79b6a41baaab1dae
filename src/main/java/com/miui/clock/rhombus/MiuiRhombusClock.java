/*
 * Adds only effect clearing to the rhombus base, working on the container first and then on each
 * of the five digit and colon views.
 */
package com.miui.clock.rhombus;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.clock.utils.ClockEffectUtils;

/**
 * The rhombus clock of the lock screen and AOD (layout miui_clock_layout_rhombus).
 */
public class MiuiRhombusClock extends MiuiRhombusBase {
    public MiuiRhombusClock(Context context) {
        super(context);
    }

    public MiuiRhombusClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiuiRhombusClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Drops the blur and blend effects of the container and the digits. */
    @Override
    public void clearColorEffect(boolean clearAll) {
        // Before setClockStyleInfo there is no info to read effects from, so nothing is cleared;
        // clearAll goes unchanged to every call, so the container and all five views get the same
        // treatment.
        if (mClockInfo == null) {
            return;
        }
        ClockEffectUtils.clearClockEffectsContainer(this, mClockInfo, clearAll);
        ClockEffectUtils.clearClockEffectsView(mHour1, mClockInfo, clearAll);
        ClockEffectUtils.clearClockEffectsView(mHour2, mClockInfo, clearAll);
        ClockEffectUtils.clearClockEffectsView(mMinute1, mClockInfo, clearAll);
        ClockEffectUtils.clearClockEffectsView(mMinute2, mClockInfo, clearAll);
        ClockEffectUtils.clearClockEffectsView(mColon, mClockInfo, clearAll);
    }
}

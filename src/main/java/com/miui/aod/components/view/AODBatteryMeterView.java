/*
 * Shows the battery percentage as text and turns each battery reading into at most one bus event.
 * The view registers for readings while attached and unregisters on detach. Each accepted reading
 * updates the stored level and plug state, rewrites the text, then posts what changed.
 */
package com.miui.aod.components.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.miui.aod.util.BatteryController;
import com.miui.aod.util.BatteryStatus;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * Battery level of the display as text ("85%"). Each change of level or charging state is posted on the
 * default EventBus as a {@link BatteryEventType}, so clocks that colour the battery can redraw.
 */
public class AODBatteryMeterView extends AppCompatTextView implements BatteryController.BatteryStateChangeCallback {
    public enum BatteryEventType {
        LEVEL_CHANGED, CHARGING_CHANGED
    }

    /**
     * Starts at -1, outside 0..100, so the first valid reading always differs and posts
     * LEVEL_CHANGED.
     */
    private int mLevel = -1;
    private boolean mPlugged;

    public AODBatteryMeterView(Context context) {
        this(context, null);
    }

    public AODBatteryMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** While shown, the meter follows the battery controller. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The application context is used both here and on detach, so add and remove call
        // getInstance with the same context.
        BatteryController.getInstance(getContext().getApplicationContext()).addCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BatteryController.getInstance(getContext().getApplicationContext()).removeCallback(this);
    }

    @Override
    public void onBatteryLevelChanged(BatteryStatus batteryStatus) {
        // A level outside 0..100 is not known yet (no battery reading): the meter keeps its text.
        if (batteryStatus == null || batteryStatus.level < 0 || batteryStatus.level > 100) {
            return;
        }
        boolean plugged = batteryStatus.plugged != 0;
        BatteryEventType type = null;
        // A level change wins over a plug change: 85% unplugged to 86% plugged posts only
        // LEVEL_CHANGED, while 85% unplugged to 85% plugged posts CHARGING_CHANGED.
        if (batteryStatus.level != mLevel) {
            type = BatteryEventType.LEVEL_CHANGED;
        } else if (plugged != mPlugged) {
            type = BatteryEventType.CHARGING_CHANGED;
        }
        mLevel = batteryStatus.level;
        mPlugged = plugged;
        setText(String.format(Locale.getDefault(), "%d%%", mLevel));
        if (type != null) {
            EventBus.getDefault().post(type);
        }
    }
}

/*
 * Declares the calls the always-on display makes on a clock face. Each is a default no-op or a
 * neutral answer, so a face implements only what it uses. The shown faces expect bindView before
 * updateTime, which returns early while no context is bound.
 */
package com.miui.aod.widget;

import android.view.Gravity;
import android.view.View;

import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.view.IPreAodView;

import java.util.TimeZone;

/**
 * A clock face of the always-on display: the layout it inflates, the views it binds, and what the
 * display asks of it while it shows. Faces override only the calls they act on.
 */
public interface IAodClock extends IPreAodView {

    /** The layout the display inflates for the face; 0 for a face that is itself a view. */
    default int getLayoutResource(StyleInfo styleInfo) {
        return 0;
    }

    default void bindView(View view) {
    }

    default void updateTime(boolean is24HourFormat) {
    }

    default void setTimeZone(TimeZone timeZone) {
    }

    /**
     * Zone of the second clock of a dual face; read by faces that show one.
     */
    default void setTimeZone2(TimeZone timeZone) {
    }

    default void setClockMask(int clockColor, int clockMask) {
    }

    default void onInflateComplete() {
    }

    default void onInflateBatteryComplete() {
    }

    default void releaseDrawable() {
    }

    default void preDestroyForChange() {
    }

    /** True when the face shows the notification icons itself. */
    default boolean handleUpdateNotificationIcons(IAodView aodView) {
        // The default false leaves the icons to the display.
        return false;
    }

    /** True when the face moves itself against burn-in instead of being moved by the display. */
    default boolean isUpdatePositionBySelf() {
        return false;
    }

    default void updateLayoutPosition(boolean updateZeroPosition, boolean withAnimation) {
    }

    /**
     * Defaults to CENTER; HorizontalClock returns the gravity given to its constructor instead.
     */
    default int getClockGravity() {
        return Gravity.CENTER;
    }
}

/*
 * Forwards clock updates, time zones, mask positions and style updates to the last bound view that
 * implements IAodClock; until one is bound, every call does nothing.
 */
package com.miui.aod.widget;

import android.view.View;

import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.view.IPreAodView;

import java.util.TimeZone;

/**
 * Forwards clock calls to the bound view, if it is an {@link IAodClock}.
 */
public class ClockViewProxy implements IAodClock {
    /**
     * Null until bindView receives an IAodClock view, so each forwarding method checks it first.
     */
    private IAodClock mView;

    @Override
    public void bindView(View view) {
        // A null or non-clock view keeps any earlier binding rather than clearing it.
        if (view instanceof IAodClock == false) {
            return;
        }
        mView = (IAodClock) view;
    }

    @Override
    public void updateTime(boolean forceUpdate) {
        if (mView != null) {
            mView.updateTime(forceUpdate);
        }
    }

    @Override
    public void setTimeZone(TimeZone tz) {
        if (mView != null) {
            mView.setTimeZone(tz);
        }
    }

    @Override
    public void setTimeZone2(TimeZone tz) {
        if (mView != null) {
            mView.setTimeZone2(tz);
        }
    }

    @Override
    public void setClockMask(int x, int y) {
        if (mView != null) {
            mView.setClockMask(x, y);
        }
    }

    @Override
    public int getLayoutResource(StyleInfo info) {
        // Returns 0 for every style without asking the bound view.
        return 0;
    }

    @Override
    public void update(StyleInfo info, int updateType) {
        // IAodClock must extend IPreAodView for this assignment to compile.
        IPreAodView view = mView;
        if (view != null) {
            view.update(info, updateType);
        }
    }

    @Override
    public void onInflateBatteryComplete() {
        if (mView != null) {
            mView.onInflateBatteryComplete();
        }
    }
}

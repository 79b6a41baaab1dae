/*
 * Reuses magazine A's clock whole and only narrows the style info cast, so layout, colours and
 * time updates all come from MiuiMagazineABase.
 */
package com.miui.clock.magazine;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.clock.module.ClockStyleInfo;

/**
 * Magazine B clock: laid out and coloured as magazine A (the time in one line over the date, in the primary colour,
 * the AOD colour on the AOD), with magazine B's style info; its subclasses place the clock container.
 */
public class MiuiMagazineBBase extends MiuiMagazineABase {

    public MiuiMagazineBBase(Context context) {
        super(context);
    }

    public MiuiMagazineBBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ClockStyleInfo castClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        // A non-null info of any other class throws ClassCastException here, while null passes
        // through.
        return (MiuiMagazineBBaseInfo) clockStyleInfo;
    }
}

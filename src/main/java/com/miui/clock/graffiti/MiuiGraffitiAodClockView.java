/*
 * Subclass of MiuiGraffitiClockView that adds no fields or behaviour of its own. Its three
 * constructors pass straight through, so a layout can name this type while all drawing, timing and
 * colour come from the parent.
 */
package com.miui.clock.graffiti;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The graffiti clock's drawing inside MiuiGraffitiAodClock (R.id.content_miui_graffiti): the
 * hand-drawn week, time and date of MiuiGraffitiClockView, coloured from the style info the host
 * hands on.
 */
public class MiuiGraffitiAodClockView extends MiuiGraffitiClockView {
    public MiuiGraffitiAodClockView(Context context) {
        super(context);
    }

    public MiuiGraffitiAodClockView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MiuiGraffitiAodClockView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}

package com.miui.clock.rhombus;

public class MiuiRhombusClock extends com.miui.clock.MiuiGalleryBaseClock {
    public MiuiRhombusClock(android.content.Context c) { super(c); }
}

package com.miui.clock.rhombus;

public class MiuiRhombusBase extends com.miui.clock.MiuiGalleryBaseClock {
    public MiuiRhombusBase(android.content.Context c) { super(c); }
}

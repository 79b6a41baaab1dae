package com.miui.clock;

public class MiuiClockNumberView extends android.view.View {
    public MiuiClockNumberView(android.content.Context c) { super(c); }
}

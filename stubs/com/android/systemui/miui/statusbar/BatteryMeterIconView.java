// Stand-in for the system UI's status bar view com.android.systemui.miui.statusbar.BatteryMeterIconView, the
// battery icon the always-on display finds in the host's view tree: a plain ImageView.
package com.android.systemui.miui.statusbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BatteryMeterIconView extends ImageView {
    public BatteryMeterIconView(Context context) {
        super(context);
    }

    public BatteryMeterIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Notification variant of the magazine A clock view: after the base time update, it sets the clock
 * container's top margin to the notification margin.
 */
package com.miui.clock.magazine;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.R;

public class MiuiMagazineANotificationClock extends MiuiMagazineABase {
    public MiuiMagazineANotificationClock(Context context) {
        super(context);
    }

    public MiuiMagazineANotificationClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateTime() {
        super.updateTime();
        ConstraintLayout.LayoutParams clockContainerLp =
                (ConstraintLayout.LayoutParams) mClockContainer.getLayoutParams();
        // The margin is applied on every time update, but only once style info is attached; before
        // that the container keeps its base layout margin.
        if (mClockInfo != null) {
            clockContainerLp.topMargin = getDimen(R.dimen.miui_magazine_a_clock_notification_margin_top);
            mClockContainer.setLayoutParams(clockContainerLp);
        }
    }
}

/*
 * Notification variant of the magazine B clock: it lets the base class set up layout params first,
 * then replaces the clock container's start, end and top margins and its height with
 * notification-specific dimensions. A separate margin set is used when DeviceConfig.isJ18() is
 * true and the screen is not large.
 */
package com.miui.clock.magazine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.R;
import com.miui.clock.utils.DeviceConfig;

public class MiuiMagazineBNotificationClock extends MiuiMagazineBBase {

    public MiuiMagazineBNotificationClock(Context context) {
        super(context);
    }

    public MiuiMagazineBNotificationClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void updateViewsLayoutParams() {
        super.updateViewsLayoutParams();
        ViewGroup clockLayout = mClockContainer;
        if (clockLayout != null) {
            // Requires the container's params to be ConstraintLayout.LayoutParams, or this cast
            // throws ClassCastException; they are only read as margin params afterwards.
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) clockLayout.getLayoutParams();
            // The J18 margins apply only off large screens, so a J18 device in large-screen mode
            // takes the default branch.
            if (DeviceConfig.isJ18() && !DeviceConfig.inLargeScreen(mContext)) {
                layoutParams.topMargin = getDimen(R.dimen.miui_magazine_b_clock_notification_margin_top_j18);
                layoutParams.setMarginStart(getDimen(R.dimen.miui_magazine_b_clock_notification_margin_start_j18));
                layoutParams.setMarginEnd(getDimen(R.dimen.miui_magazine_b_clock_notification_margin_end_j18));
            } else {
                layoutParams.setMarginStart(getDimen(R.dimen.miui_magazine_b_clock_notification_margin_start));
                layoutParams.setMarginEnd(getDimen(R.dimen.miui_magazine_b_clock_notification_margin_end));
                layoutParams.topMargin = getDimen(R.dimen.miui_magazine_b_clock_notification_margin_top);
            }
            // Height is set after either branch, so both paths share the same clock height.
            layoutParams.height = getDimen(R.dimen.miui_magazine_b_clock_height);
            // Passing the params back through setLayoutParams makes the view request a new layout
            // with the changed margins and height.
            mClockContainer.setLayoutParams(layoutParams);
        }
    }

    @Override
    public float getTopMargin() {
        // Returns the non-J18 notification top-margin dimension in every case, as a float.
        return getDimen(R.dimen.miui_magazine_b_clock_notification_margin_top);
    }
}

/*
 * Magazine B clock view that, on each layout parameter update from the base, resets the clock
 * container's top, start and end margins and its height from dimension resources. A separate
 * margin set applies when DeviceConfig.isJ18() is true and the screen is not large.
 */
package com.miui.clock.magazine;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.R;
import com.miui.clock.utils.DeviceConfig;

public class MiuiMagazineBClock extends MiuiMagazineBBase {
    public MiuiMagazineBClock(Context context) {
        super(context);
    }

    public MiuiMagazineBClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void updateViewsLayoutParams() {
        super.updateViewsLayoutParams();
        // The update does nothing while the container is null, so the call is a no-op before the
        // views exist.
        if (mClockContainer != null) {
            ConstraintLayout.LayoutParams clockContainerLp =
                    (ConstraintLayout.LayoutParams) mClockContainer.getLayoutParams();
            if (DeviceConfig.isJ18() && !DeviceConfig.inLargeScreen(mContext)) {
                clockContainerLp.topMargin = getDimen(R.dimen.miui_magazine_b_clock_margin_top_j18);
                clockContainerLp.setMarginStart(getDimen(R.dimen.miui_magazine_b_clock_margin_start_j18));
                clockContainerLp.setMarginEnd(getDimen(R.dimen.miui_magazine_b_clock_margin_end_j18));
            } else {
                clockContainerLp.topMargin = getDimen(R.dimen.miui_magazine_b_clock_margin_top);
                clockContainerLp.setMarginStart(getDimen(R.dimen.miui_magazine_b_clock_margin_start));
                clockContainerLp.setMarginEnd(getDimen(R.dimen.miui_magazine_b_clock_margin_end));
            }
            clockContainerLp.height = getDimen(R.dimen.miui_magazine_b_clock_height);
            mClockContainer.setLayoutParams(clockContainerLp);
        }
    }

    @Override
    public float getTopMargin() {
        // This always reports the default top margin, even when the container is using the J18 top
        // margin.
        return getDimen(R.dimen.miui_magazine_b_clock_margin_top);
    }
}

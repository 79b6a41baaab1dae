/*
 * Hour-only D clock view that shows the current hour as one tinted image. onFinishInflate binds
 * the image. updateTime picks its drawable from the hour table and tints it with the primary color
 * of the info set through setClockStyleInfo. updateViewsLayoutParams sizes and positions the image
 * from dimensions. getIClockView returns the image for FULL_HOUR and passes every other type to
 * the base clock.
 */
package com.miui.clock.eastern.d;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.R;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.utils.ClassicClockTimeUtils;

public class EasternArtDHourClock extends EasternArtDBase {

    /**
     * Bound in onFinishInflate; updateTime and updateViewsLayoutParams dereference it, so they
     * must run after inflation.
     */
    private ImageView timeHour;

    public EasternArtDHourClock(Context context) {
        super(context);
    }

    public EasternArtDHourClock(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public EasternArtDHourClock(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.timeHour = (ImageView) findViewById(R.id.time_hour);
    }

    @Override
    public void updateTime() {
        super.updateTime();
        // The hour indexes the 24-entry hour table directly, so it must lie in 0..23; for example,
        // 9 selects graffiti_hour_09.
        int hourInt = ClassicClockTimeUtils.getHourInt(m24HourFormat, mCalendar);
        Drawable drawable = getResources().getDrawable(EasternArtDClockStyle.mTimeHourResource[hourInt]);
        drawable.setTint(mClockInfo.getPrimaryColor());
        this.timeHour.setImageDrawable(drawable);
    }

    @Override
    protected void updateViewsLayoutParams() {
        // Width, height and start/top margins come from the non-Aod hour dimensions, so this image
        // can differ in size and place from the Aod hour image.
        super.updateViewsLayoutParams();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.timeHour.getLayoutParams();
        layoutParams.width = getDimen(R.dimen.miui_eastern_art_d_time_hour_width);
        layoutParams.height = getDimen(R.dimen.miui_eastern_art_d_time_hour_height);
        layoutParams.leftMargin = getDimen(R.dimen.miui_eastern_art_d_time_hour_margin_start);
        layoutParams.topMargin = getDimen(R.dimen.miui_eastern_art_d_time_hour_margin_top);
        this.timeHour.setLayoutParams(layoutParams);
    }

    @Override
    public View getIClockView(ClockViewType clockViewType) {
        switch (clockViewType) {
            case FULL_HOUR:
                return timeHour;
            default:
                return super.getIClockView(clockViewType);
        }
    }
}

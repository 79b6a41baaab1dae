/*
 * Draws the small classic clock, made of a glass-text time view, a text area and a magazine info
 * block placed with ConstraintSet margins taken from dimensions. setClockStyleInfo runs the layout
 * pass once, on its first call, then sets the time; onConfigurationChanged reruns the layout only
 * when the screen width changes. The layout pass also restyles the time view when clock info
 * exists. updateTime reads mClockStyleInfo, so clock info must be set before the time is drawn.
 */
package com.miui.clock.classic;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.miui.clock.MiuiTextGlassView;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.module.MiuiClassicClockInfoBase;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.DeviceConfig;

public class ClassicClockSmallView extends ClassicClockBaseView {
    private int mScreenWidth;
    private MiuiTextGlassView mTimeView;
    private boolean mFirstInit = true;

    public ClassicClockSmallView(Context context) {
        super(context);
    }

    public ClassicClockSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassicClockSmallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The width is recorded at inflate, so a later configuration change relayouts only if the
        // width really differs.
        mScreenWidth = DeviceConfig.getScreenRect(mContext).width();
        mTimeView = findViewById(R.id.time_view);
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockInfo) {
        super.setClockStyleInfo(clockInfo);
        if (mFirstInit) {
            mFirstInit = false;
            // The first layout pass waits for clock info so that the time style can be applied
            // along with the margins.
            onScreenSizeChange();
        }

        updateTime();
    }

    @Override
    protected boolean isPlus() {
        return false;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int screenWidth = DeviceConfig.getScreenRect(mContext).width();
        if (mScreenWidth != screenWidth) {
            mScreenWidth = screenWidth;
            onScreenSizeChange();
        }
    }

    /**
     * Clones the current constraints and overrides only the text area, area1, time view and
     * magazine margins plus area1's height. It then lets the text area relayout and finally
     * restyles the time view from the clock info.
     */
    public void onScreenSizeChange() {
        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        set.setMargin(R.id.text_area, ConstraintSet.TOP, getDimenPX(R.dimen.classic_text_area_margin_top_has_face));
        set.setMargin(R.id.text_area, ConstraintSet.START, getDimenPX(R.dimen.classic_text_area_small_margin_start_end));
        set.setMargin(R.id.text_area, ConstraintSet.END, getDimenPX(R.dimen.classic_text_area_small_margin_start_end));

        set.setMargin(R.id.area1, ConstraintSet.TOP, getDimenPX(R.dimen.classic_area2_margin_top));

        set.setMargin(R.id.time_view, ConstraintSet.START, getDimenPX(R.dimen.classic_time_area_small_margin_start_end));
        set.setMargin(R.id.time_view, ConstraintSet.END, getDimenPX(R.dimen.classic_time_area_small_margin_start_end));
        set.setMargin(R.id.time_view, ConstraintSet.BOTTOM, getDimenPX(R.dimen.classic_area_2_3_4_content_margin_bottom));

        set.setMargin(R.id.magazine_info_container, ConstraintSet.START, getDimenPX(R.dimen.classic_text_area_small_margin_start_end));
        set.setMargin(R.id.magazine_info_container, ConstraintSet.END, getDimenPX(R.dimen.classic_text_area_small_margin_start_end));
        set.setMargin(R.id.magazine_info_container, ConstraintSet.TOP, getDimenPX(R.dimen.classic_gallery_area_margin_top));

        set.constrainHeight(R.id.area1, getDimenPX(R.dimen.classic_area_location_height));
        set.applyTo(this);

        mTextArea.onScreenSizeChange();

        // Before any clock info is set the margins still apply, but the time style is skipped.
        MiuiClassicClockInfoBase mClassicClockInfo = mClockStyleInfo;
        if (mClassicClockInfo != null) {
            ClassicClockTimeUtils.setClassicTimeStyle(mTimeView, mClassicClockInfo);
        }
    }

    @Override
    public View getIClockView(ClockViewType type) {
        switch (type) {
            case TEXT_AREA:
                return mTextArea;
            case TIME_AREA:
                return mTimeView;
            default:
                return super.getIClockView(type);
        }
    }

    @Override
    public void updateTime() {
        super.updateTime();
        mTimeView.setText(ClassicClockTimeUtils.getClassicTime(
                mContext, mCalendar, m24HourFormat, mClockStyleInfo.getClassicLine2(), true));
    }

    private int getDimenPX(int id) {
        return getDimen(id);
    }
}

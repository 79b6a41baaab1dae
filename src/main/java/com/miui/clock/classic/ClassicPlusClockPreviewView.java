/*
 * Renders a fixed-size preview of the classic plus clock, showing either hour and minute on one
 * line or, for style 72, hour and minute on two separate lines. init inflates the layout and
 * caches the views. updateTime resizes the container and areas, picks one or two lines, styles
 * both time views with mFontStyle, fills in the text and then applies the dark or light color.
 * setFontStyle takes effect only at the next updateTime.
 */
package com.miui.clock.classic;

import miuix.pickerwidget.date.Calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import com.miui.clock.MiuiClockPreviewBaseView;
import com.miui.clock.MiuiTextGlassView;
import com.miui.clock.R;
import com.miui.clock.utils.ClassicClockTimeUtils;

public class ClassicPlusClockPreviewView extends MiuiClockPreviewBaseView {
    private MiuiTextGlassView mTimeView;
    private MiuiTextGlassView mTimeView2;
    private View mArea1;
    private View mArea2;
    private Group mSecondLine;

    private ViewGroup mClockContainer;

    public ClassicPlusClockPreviewView(@NonNull Context context) {
        super(context);
    }

    public ClassicPlusClockPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassicPlusClockPreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Used as the font style for both time views until setFontStyle changes it.
     */
    private int mFontStyle = 23;

    public void setFontStyle(int fontStyle) {
        mFontStyle = fontStyle;
    }

    @Override
    public void init() {
        super.init();

        View rootView = View.inflate(mContext, R.layout.layout_classic_plus_preview_view, this);
        mTimeView = rootView.findViewById(R.id.time_view);
        mTimeView2 = rootView.findViewById(R.id.time_view2);
        mArea1 = rootView.findViewById(R.id.area1);
        mArea2 = rootView.findViewById(R.id.area2);
        // The second line always uses equal digit widths; the first line uses them only in the
        // two-line style.
        mTimeView2.setSameNumberWidth(true);
        mSecondLine = rootView.findViewById(R.id.second_line);

        mClockContainer = rootView.findViewById(R.id.clock_container);
    }

    @Override
    protected void updateTime() {
        super.updateTime();

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mClockContainer.getLayoutParams();
        // The width uses getDimensionPixelSize while the height uses getDimen, matching the sizes
        // onMeasure forces.
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.miui_classic_plus_clock_small_view_width);
        layoutParams.height = getDimen(R.dimen.miui_classic_plus_clock_small_view_height);

        // Both time rows get the same scaled height, so the two-line style stacks two equal rows.
        mArea1.getLayoutParams().height = getDimenWithScale(R.dimen.classic_plus_area_time_height);
        mArea2.getLayoutParams().height = getDimenWithScale(R.dimen.classic_plus_area_time_height);

        // style 72 shows hour and minute on two lines
        boolean isSpecial = mStyle == 72;

        mTimeView.setSameNumberWidth(isSpecial);
        if (isSpecial) {
            mSecondLine.setVisibility(VISIBLE);
        } else {
            mSecondLine.setVisibility(GONE);
        }
        ClassicClockTimeUtils.setClassicTimeStyle(mTimeView, "classic_plus", getResources().getColor(R.color.preview_text_color),
                mFontStyle, 420, mStyle, false, true);
        ClassicClockTimeUtils.setClassicTimeStyle(mTimeView2, "classic_plus", getResources().getColor(R.color.preview_text_color),
                mFontStyle, 420, mStyle, false, true);
        // The hour follows m24HourFormat, so 15:07 gives 15 in 24-hour mode and the 12-hour value
        // otherwise.
        int hour = ClassicClockTimeUtils.getHourInt(m24HourFormat, mCalendar);
        int minute = mCalendar.get(Calendar.MINUTE);
        if (isSpecial) {
            mTimeView.setText(ClassicClockTimeUtils.getTimeString(hour, true));
            mTimeView2.setText(ClassicClockTimeUtils.getTimeString(minute, true));
        } else {
            // One line joins the hour and minute through the format_hour_minute string. The second
            // view is cleared so that no minute from an earlier two-line update stays visible.
            mTimeView.setText(mContext.getString(R.string.format_hour_minute,
                    ClassicClockTimeUtils.getTimeString(hour, true), ClassicClockTimeUtils.getTimeString(minute, true)));
            mTimeView2.setText("");
        }
        mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenWithScale(R.dimen.classic_time_area_plus_text_size));
        mTimeView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenWithScale(R.dimen.classic_time_area_plus_text_size));

        // Recolors after the text and styles are set, so the colors set by setClassicTimeStyle are
        // replaced by the preview's dark or light color.
        setClockDarkMode(isDarkMode());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces the fixed preview size whatever measure specs the parent passes.
        setMeasuredDimension(getDimen(R.dimen.miui_classic_plus_clock_small_view_width),
                getDimen(R.dimen.miui_classic_plus_clock_small_view_height));
    }

    @Override
    public void setClockDarkMode(boolean isDarkMode) {
        setDarkMode(isDarkMode);
        // Dark mode uses the dark preview color and light mode uses the light one; the color goes
        // to both time views.
        updateColor(isDarkMode ? getResources().getColor(R.color.miui_clock_preview_dark_mode_color_20) :
                getResources().getColor(R.color.miui_clock_preview_light_mode_color));
    }

    @Override
    public float getScaleRadio() {
        return 0.42f;
    }

    public void updateColor(int color) {
        mTimeView.setTextColor(color);
        mTimeView2.setTextColor(color);
    }
}

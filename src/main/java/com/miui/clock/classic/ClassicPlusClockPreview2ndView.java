/*
 * Shows a scaled-down preview of the classic-plus clock by inflating its layout into this view,
 * with two text views that hold either one hour:minute line or hour and minute on separate lines.
 * init must run before updateTime because it looks up every child view that updateTime then sizes,
 * styles and fills. On each update the container and both areas get fixed or scaled heights, the
 * one- or two-line mode is chosen from mStyle, and the text is set from the calendar. Colour is
 * applied last through setClockDarkMode, and onMeasure always reports the same fixed small size.
 */
package com.miui.clock.classic;

import miuix.pickerwidget.date.Calendar;

import android.content.Context;
import android.content.res.Resources;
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

@Deprecated
public class ClassicPlusClockPreview2ndView extends MiuiClockPreviewBaseView {
    private View mArea1;
    private View mArea2;
    private ViewGroup mClockContainer;
    /**
     * Passed to setClassicTimeStyle on every updateTime, so a value stored by setFontStyle only
     * shows after the next update.
     */
    private int mFontStyle = 23;
    private Group mSecondLine;
    private MiuiTextGlassView mTimeView;
    private MiuiTextGlassView mTimeView2;

    public ClassicPlusClockPreview2ndView(@NonNull Context context) {
        super(context);
    }

    public ClassicPlusClockPreview2ndView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ClassicPlusClockPreview2ndView(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void setFontStyle(int fontStyle) {
        this.mFontStyle = fontStyle;
    }

    @Override // com.miui.clock.MiuiClockPreviewBaseView
    public void init() {
        super.init();
        // Inflating with this as root attaches the layout's children here, so the findViewById
        // lookups below search this view's own tree.
        View inflate = View.inflate(this.mContext, R.layout.layout_classic_plus_preview_view, this);
        this.mTimeView = (MiuiTextGlassView) inflate.findViewById(R.id.time_view);
        this.mTimeView2 = (MiuiTextGlassView) inflate.findViewById(R.id.time_view2);
        this.mArea1 = inflate.findViewById(R.id.area1);
        this.mArea2 = inflate.findViewById(R.id.area2);
        // The second line always uses same-width digits, while the first line switches it per mode
        // in updateTime.
        this.mTimeView2.setSameNumberWidth(true);
        this.mSecondLine = (Group) inflate.findViewById(R.id.second_line);
        this.mClockContainer = (ViewGroup) inflate.findViewById(R.id.clock_container);
    }

    @Override // com.miui.clock.MiuiClockPreviewBaseView
    protected void updateTime() {
        super.updateTime();
        // The cast requires the container's parent to give it FrameLayout params; any other params
        // type throws ClassCastException here.
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) this.mClockContainer.getLayoutParams();
        containerParams.width = getDimen(R.dimen.miui_classic_plus_clock_small_view_width);
        containerParams.height = getDimen(R.dimen.miui_classic_plus_clock_small_view_height);
        ViewGroup.LayoutParams area1Params = this.mArea1.getLayoutParams();
        ViewGroup.LayoutParams area2Params = this.mArea2.getLayoutParams();
        int areaHeightRes = R.dimen.classic_plus_area_time_height;
        // Both areas share one scaled height, so the two lines stay the same size in two-line
        // mode.
        area1Params.height = getDimenWithScale(areaHeightRes);
        area2Params.height = getDimenWithScale(areaHeightRes);
        // style 72 shows hours and minutes on separate lines
        boolean isTwoLines = this.mStyle == 72;
        this.mTimeView.setSameNumberWidth(isTwoLines);
        if (isTwoLines) {
            this.mSecondLine.setVisibility(View.VISIBLE);
        } else {
            this.mSecondLine.setVisibility(View.GONE);
        }
        MiuiTextGlassView miuiTextGlassView = this.mTimeView;
        int color = getResources().getColor(R.color.preview_text_color);
        int fontStyle = this.mFontStyle;
        int style = this.mStyle;
        boolean darkMode = false;
        // Both text views get the same preview text colour, font style and clock style, so the two
        // lines always match.
        ClassicClockTimeUtils.setClassicTimeStyle(miuiTextGlassView, color, fontStyle, style, false, true);
        ClassicClockTimeUtils.setClassicTimeStyle(this.mTimeView2, getResources().getColor(R.color.preview_text_color), this.mFontStyle, this.mStyle, false, true);
        // The hour comes from the 24-hour flag together with the calendar, so the same calendar
        // time can give different hour values.
        int hourInt = ClassicClockTimeUtils.getHourInt(this.m24HourFormat, this.mCalendar);
        // minute field of the clock calendar
        int minute = this.mCalendar.get(Calendar.MINUTE);
        // For 9:05 in two-line mode, the first view gets getTimeString(9, true) and the second
        // gets getTimeString(5, true); in one-line mode both parts go into format_hour_minute and
        // the second view is cleared.
        if (isTwoLines) {
            this.mTimeView.setText(ClassicClockTimeUtils.getTimeString(hourInt, true));
            this.mTimeView2.setText(ClassicClockTimeUtils.getTimeString(minute, true));
        } else {
            this.mTimeView.setText(this.mContext.getString(R.string.format_hour_minute, ClassicClockTimeUtils.getTimeString(hourInt, true), ClassicClockTimeUtils.getTimeString(minute, true)));
            this.mTimeView2.setText("");
        }
        MiuiTextGlassView miuiTextGlassView2 = this.mTimeView;
        int textSizeRes = R.dimen.classic_time_area_plus_text_size;
        // Text size is set in pixels from the scaled dimension, so the system font scale does not
        // enlarge it further.
        miuiTextGlassView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenWithScale(textSizeRes));
        this.mTimeView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenWithScale(textSizeRes));
        if (isDarkMode()) {
            darkMode = true;
        }
        // This runs after the style calls, so the final text colour of both views comes from
        // updateColor.
        setClockDarkMode(darkMode);
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is replaced by fixed dimensions whatever the parent's specs are, while
        // the call to super still measures the children.
        setMeasuredDimension(getDimen(R.dimen.miui_classic_plus_clock_small_view_width), getDimen(R.dimen.miui_classic_plus_clock_small_view_height));
    }

    @Override // com.miui.clock.MiuiClockPreviewBaseView
    public void setClockDarkMode(boolean isDark) {
        setDarkMode(isDark);
        Resources resources = getResources();
        // The dark colour is used only when isDark is true; any other call gets the light preview
        // colour.
        updateColor(isDark ? resources.getColor(R.color.miui_clock_preview_dark_mode_color_20) : resources.getColor(R.color.miui_clock_preview_light_mode_color));
    }

    public void updateColor(int color) {
        this.mTimeView.setTextColor(color);
        this.mTimeView2.setTextColor(color);
    }

    @Override // com.miui.clock.MiuiClockPreviewBaseView
    public float getScaleRadio() {
        return 0.558f;
    }
}

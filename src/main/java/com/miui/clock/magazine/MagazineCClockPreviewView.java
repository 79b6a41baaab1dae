/*
 * Builds a small two-line time preview. init adds a centred vertical column holding an hour and a
 * minute text view, and updateTime restyles and refills both from the shared calendar and the
 * 24-hour flag. setStyle calls updateTime so the typeface follows the new style, and
 * setClockDarkMode recolours both lines. init must run before updateTime or setClockDarkMode,
 * because both use the text views it creates.
 */
package com.miui.clock.magazine;

import miuix.pickerwidget.date.Calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.miui.clock.MiuiClockPreviewBaseView;
import com.miui.clock.MiuiTextGlassView;
import com.miui.clock.R;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.FontUtils;

/**
 * Preview of a magazine C style in the editor's style list: the hour above the minute, in the
 * style's typeface (style 5 MiSans, the others NeueMatic), the minute in the lighter colour.
 */
public class MagazineCClockPreviewView extends MiuiClockPreviewBaseView {
    private MiuiTextGlassView mHourText;
    private MiuiTextGlassView mMinuteText;

    public MagazineCClockPreviewView(Context context) {
        super(context);
    }

    public MagazineCClockPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagazineCClockPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public float getScaleRadio() {
        return 0.2f;
    }

    @Override
    public void init() {
        super.init();
        LinearLayout column = new LinearLayout(mContext);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        mHourText = new MiuiTextGlassView(mContext);
        mMinuteText = new MiuiTextGlassView(mContext);
        column.addView(mHourText);
        column.addView(mMinuteText);
        // The column wraps its content and is centred in this view.
        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void setStyle(int style) {
        super.setStyle(style);
        updateTime();
    }

    @Override
    protected void updateTime() {
        super.updateTime();
        // The same scaled size is used for both lines.
        float textSize = getDimenWithScale(R.dimen.miui_magazine_c_clock_style2_time_text_size);
        mHourText.setTypeface(mStyle == 5 ? FontUtils.getMiSansGlobal() : FontUtils.getNeueMatic());
        // The minute copies the hour's typeface, so both lines always share one font.
        mMinuteText.setTypeface(mHourText.getTypeface());
        mHourText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mMinuteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The hour follows the 12- or 24-hour setting; the minute is read straight from the
        // calendar.
        mHourText.setText(ClassicClockTimeUtils.getTimeString(ClassicClockTimeUtils.getHourInt(m24HourFormat, mCalendar), true));
        mMinuteText.setText(ClassicClockTimeUtils.getTimeString(mCalendar.get(Calendar.MINUTE), true));
    }

    @Override
    public void setClockDarkMode(boolean isDark) {
        // The base's dark state is set first, then the two lines are recoloured.
        setDarkMode(isDark);
        mHourText.setTextColor(getResources().getColor(isDark ? R.color.miui_clock_preview_dark_mode_color_90 : R.color.miui_clock_preview_light_mode_color));
        // In each mode the minute uses its own colour resource, separate from the hour's.
        mMinuteText.setTextColor(getResources().getColor(isDark ? R.color.miui_clock_preview_light_mode_color_40 : R.color.miui_clock_preview_light_mode_color_39));
    }
}

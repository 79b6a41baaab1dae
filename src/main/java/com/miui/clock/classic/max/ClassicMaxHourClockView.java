/*
 * Shows only the hour part of the large classic clock. Each update builds the full
 * hour-separator-minute string and paints everything after the hour fully transparent. The hidden
 * characters still take up space, so the hour sits where it would in the complete time. When a
 * style is applied or edit mode changes, the signature, text area and editor signature go from
 * visible to invisible. Colors come straight from the stored style's primary and secondary values.
 */
package com.miui.clock.classic.max;

import miuix.pickerwidget.date.Calendar;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.utils.ClassicClockTimeUtils;

public class ClassicMaxHourClockView extends ClassicMaxClockBaseView {
    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public ClassicMaxHourClockView(Context context) {
        super(context);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   XML 属性
     */
    public ClassicMaxHourClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造函数
     *
     * @param context      上下文
     * @param attrs        XML 属性
     * @param defStyleAttr 指定的属性值
     */
    public ClassicMaxHourClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    /**
     * 更新时间显示
     *
     * @description 根据当前时间格式，更新时间显示内容，只显示小时部分
     */
    @Override
    public void updateTime() {
        super.updateTime();
        // 小时数和分钟数（字段 20 为分钟）
        int hourNum = ClassicClockTimeUtils.getHourInt(m24HourFormat, mCalendar);
        int minuteNum = mCalendar.get(Calendar.MINUTE);

        String text = mContext.getString(R.string.format_hour_minute, ClassicClockTimeUtils.getTimeString(
                hourNum, m24HourFormat), ClassicClockTimeUtils.getTimeString(minuteNum, true));

        SpannableString ss1 = new SpannableString(text);

        // 透明度置0
        final int alpha = 0;
        // Keeps the RGB of the current text color but sets alpha to 0, so the span hides
        // characters without changing their width.
        int denoColor = ColorUtils.setAlphaComponent(mTimeView.getCurrentTextColor(), alpha);
        ForegroundColorSpan maskedColorSpan = new ForegroundColorSpan(denoColor);

        // Example: 7:30 in 12-hour mode gives 1, so the mask starts at index 1 and only "7" stays
        // visible. In 24-hour mode the hour text is taken as two characters, so the mask starts at
        // index 2 and covers the separator and minutes.
        int breakValue = hourNum < 10 && !m24HourFormat ? 1 : 2;
        ss1.setSpan(maskedColorSpan, breakValue, ss1.length(), 17);

        mTimeView.setText(ss1);
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);

        // Only views that are currently visible are switched to INVISIBLE, which keeps their
        // layout space; views already GONE stay GONE.
        if (mSignatureText.getVisibility() == VISIBLE) {
            mSignatureText.setVisibility(INVISIBLE);
        }
        if (mTextArea.getVisibility() == VISIBLE) {
            mTextArea.setVisibility(INVISIBLE);
        }
        if (mSignatureTextInEditor.getVisibility() == VISIBLE) {
            mSignatureTextInEditor.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setEditMode(boolean isInEditMode) {
        super.setEditMode(isInEditMode);
        // Rechecked after the base call, so whatever edit mode does, a visible editor signature is
        // hidden again here.
        if (mSignatureTextInEditor.getVisibility() == VISIBLE) {
            mSignatureTextInEditor.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void updateColor(ClockStyleInfo clockStyleInfo) {
        super.updateColor(clockStyleInfo);
        // 仅需关注两个颜色即可
        updateClockColor(mClockStyleInfo.getPrimaryColor(), mClockStyleInfo.getSecondaryColor());
    }

    /**
     * 获取背景模糊容器
     */
    @Override
    public View getBackgroundBlurContainer() {
        return this;
    }
}

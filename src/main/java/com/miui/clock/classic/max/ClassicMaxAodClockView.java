/*
 * Draws the large classic clock for the always-on display. It builds on the shared max clock base
 * and reports itself as AOD. Every time a style is applied it hides the signature text and the
 * magazine info container. Each update rebuilds the time string so the hour and minute digits use
 * the style's AOD primary color and the separator uses its AOD secondary color.
 */
package com.miui.clock.classic.max;

import miuix.pickerwidget.date.Calendar;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.utils.ClassicClockTimeUtils;

public class ClassicMaxAodClockView extends ClassicMaxClockBaseView {
    // AOD 场景下特有的视图
    private ViewGroup mMagazineInfoContainer;

    /**
     * 构造函数（代码方式创建视图时调用）
     *
     * @param context 上下文
     */
    public ClassicMaxAodClockView(Context context) {
        super(context);
    }

    /**
     * 构造函数（XML 布局创建视图时调用）
     *
     * @param context 上下文
     * @param attrs   XML 属性
     */
    public ClassicMaxAodClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造函数（XML 布局创建视图时调用）
     *
     * @param context      上下文
     * @param attrs        XML 属性
     * @param defStyleAttr 指定的属性值
     */
    public ClassicMaxAodClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mMagazineInfoContainer = findViewById(R.id.magazine_info_container);
    }

    // AOD 场景不需要标签
    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);
        mSignatureText.setVisibility(GONE);
        mMagazineInfoContainer.setVisibility(GONE);
    }

    /**
     * 更新时间显示
     * <p>
     * 根据 mCalendar 和 m24HourFormat 更新时间显示，小时与分钟使用 AOD 主色，冒号使用 AOD 次色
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

        int primaryColor = mClockStyleInfo.getAodPrimaryColor();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(primaryColor);
        int secondaryColor = mClockStyleInfo.getAodSecondaryColor();
        ForegroundColorSpan colonSpan = new ForegroundColorSpan(secondaryColor);
        // A second primary span object is created because setting the same span object again on a
        // Spannable moves it rather than adding another copy.
        int primaryColor2 = mClockStyleInfo.getAodPrimaryColor();
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(primaryColor2);

        // Width of the hour text, taking the formatted string to be hour, a one-character
        // separator, then minutes. It is one character only for a 12-hour hour below 10, and two
        // otherwise. Example: 9:05 in 12-hour mode gives 1, so the spans cover [0,1) hour, [1,2)
        // separator and [2,end) minutes; 14:05 gives 2 and shifts each range by one.
        int breakvalue = hourNum < 10 && !m24HourFormat ? 1 : 2;
        ss1.setSpan(colorSpan, 0, breakvalue, 17);
        ss1.setSpan(colonSpan, breakvalue, breakvalue + 1, 17);
        ss1.setSpan(colorSpan2, breakvalue + 1, ss1.length(), 17);
        mTimeView.setText(ss1);
    }

    /**
     * 始终返回 true，表示处于 AOD 模式
     */
    @Override
    protected boolean isAODType() {
        return true;
    }
}

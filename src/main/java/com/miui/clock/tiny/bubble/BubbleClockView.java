/*
 * Draws the first three time digits (hours and the first minute digit, by their field names) of
 * the bubble clock, together with their AOD versions and a notification date-and-week line. It
 * also provides the date content description shared with BubbleClockTopView. setClockStyleInfo
 * must supply a BubbleClockInfo before updateTime, getDimen or getMarginAOD run, because all of
 * them read mClockInfo. That method may rescale and re-anchor the digits, colours the notification
 * text, loads digit resources, redraws the time and finally sets the shader primary colour.
 */
package com.miui.clock.tiny.bubble;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.Util;
import com.miui.clock.tiny.model.TinyClockInfo;
import com.miui.clock.tiny.model.TinyClockViewType;
import com.miui.clock.tiny.model.TinyMiuiBaseClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Control the views and data of bubble clock View
 *
 */
public class BubbleClockView extends TinyMiuiBaseClock {

    protected ShaderView mHour1View;

    protected ShaderView mHour2View;

    protected ShaderView mMinute1View;

    protected ImageView mHour1AodView;

    protected ImageView mHour2AodView;

    protected ImageView mMinute1AodView;

    private BubbleClockInfo mClockInfo;

    private TextView mNotificationDateWeekText;

    private View mTimeContainer;

    /**
     * Written by setScale but not read here; getDimen uses mClockInfo.getScale().
     */
    private float mScale;

    public BubbleClockView(Context context) {
        this(context, null);
    }

    public BubbleClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHour1View = findViewById(R.id.hour1);
        mHour2View = findViewById(R.id.hour2);
        mMinute1View = findViewById(R.id.minute1);
        mHour1AodView = findViewById(R.id.hour1_aod);
        mHour2AodView = findViewById(R.id.hour2_aod);
        mMinute1AodView = findViewById(R.id.minute1_aod);
        mNotificationDateWeekText = findViewById(R.id.notification_date_week);
        mTimeContainer = findViewById(R.id.time_container);
    }

    @Override
    public void updateTime() {
        super.updateTime();

        // The first three entries of the time array refreshed by the base updateTime; each one
        // indexes both the clock drawables and the AOD resource array.
        int hour1Index = mCurrentTimeArray[0];
        int hour2Index = mCurrentTimeArray[1];
        int minute1Index = mCurrentTimeArray[2];

        // Update digital clock; styles 0 and 1 draw through the shader
        mHour1View.setStyle(mClockInfo.getClockStyle());
        mHour2View.setStyle(mClockInfo.getClockStyle());
        mMinute1View.setStyle(mClockInfo.getClockStyle());
        // Styles 0 and 1 hand drawables to the shader, while other styles set them as normal
        // images. Without resources all three digits are cleared and the method returns, so the
        // AOD digits and content descriptions are left unchanged.
        if (mClockInfo.getClockStyle() == 0
                || mClockInfo.getClockStyle() == 1) {
            if (!resourceStatus) {
                mHour1View.setClockDrawable(null);
                mHour2View.setClockDrawable(null);
                mMinute1View.setClockDrawable(null);
                return;
            }
            mHour1View.setClockDrawable(mClockInfo.getCLockDrawable(hour1Index));
            mHour2View.setClockDrawable(mClockInfo.getCLockDrawable(hour2Index));
            mMinute1View.setClockDrawable(mClockInfo.getCLockDrawable(minute1Index));
        } else {
            if (!resourceStatus) {
                mHour1View.setImageDrawable(null);
                mHour2View.setImageDrawable(null);
                mMinute1View.setImageDrawable(null);
                return;
            }
            mHour1View.setImageDrawable(mClockInfo.getCLockDrawable(hour1Index));
            mHour2View.setImageDrawable(mClockInfo.getCLockDrawable(hour2Index));
            mMinute1View.setImageDrawable(mClockInfo.getCLockDrawable(minute1Index));
        }

        // Update AOD mode
        Drawable hour1Drawable = ContextCompat.getDrawable(
                mContext, mClockInfo.getAodResource()[hour1Index]);
        Drawable hour2Drawable = ContextCompat.getDrawable(
                mContext, mClockInfo.getAodResource()[hour2Index]);
        Drawable min1Drawable = ContextCompat.getDrawable(
                mContext, mClockInfo.getAodResource()[minute1Index]);
        hour1Drawable.setTint(mClockInfo.getAODColor());
        hour2Drawable.setTint(mClockInfo.getAODColor());
        min1Drawable.setTint(mClockInfo.getAODColor());
        mHour1AodView.setImageDrawable(hour1Drawable);
        mHour2AodView.setImageDrawable(hour2Drawable);
        mMinute1AodView.setImageDrawable(min1Drawable);

        mNotificationDateWeekText.setText(mCalendar.format(mContext, mContext.getString(
                R.string.tiny_bubble_date_week_format)));
        mNotificationDateWeekText.setContentDescription(getDateWeekFormatForContentDesc(mContext));

        // Picks the 12- or 24-hour pattern from m24HourFormat, so the time container's spoken text
        // matches the user's clock setting.
        String timeFormat = mContext.getString(m24HourFormat
                ? R.string.tiny_clock_time_format_24
                : R.string.tiny_clock_time_format_12);
        mTimeContainer.setContentDescription(
                mCalendar.format(mContext, timeFormat));
    }

    /**
     * Builds the date description from a string-resource pattern with the default locale and the
     * current system time rather than mCalendar. It is package-private and static so
     * BubbleClockTopView can reuse it.
     */
    static String getDateWeekFormatForContentDesc(Context context) {
        String bubbleDateWeekPattern = context.getString(R.string.tiny_bubble_date_week_content_description);
        SimpleDateFormat format = new SimpleDateFormat(bubbleDateWeekPattern, Locale.getDefault());
        return format.format(new Date());
    }
    /**
     * Set clock scale
     */
    public void setScale(float scale) {
        mScale = scale;
    }

    /**
     * Set BubbleClockInfo
     */
    @Override
    public void setClockStyleInfo(TinyClockInfo clockInfo) {
        // Another info type is ignored and the previous BubbleClockInfo stays; if none was ever
        // set the call does nothing.
        if (clockInfo instanceof BubbleClockInfo) {
            mClockInfo = (BubbleClockInfo) clockInfo;
        }

        if (mClockInfo == null) {
            return;
        }

        // For types 2, 3 and 4 a scale is applied only when it is positive and not within 0.001 of
        // 1. For example, 0.75 re-lays out the digits, while a scale of 0 is replaced by 1.0 so
        // later getDimen calls are not multiplied by 0.
        if (mClockInfo.getType() == 2
                || mClockInfo.getType() == 3
                || mClockInfo.getType() == 4) {
            if (mClockInfo.getScale() > 0 && Math.abs(mClockInfo.getScale() - 1.0f) > 0.001f) {
                setScale(mClockInfo.getScale());
                updateLayoutParams();
            } else {
                mClockInfo.setScale(1.0f);
            }
        }

        // Colours the notification text before the resources load; this only matters for solid 3D
        // templates.
        updateDateAndWeekColorForNotificationInSolidTemplte();

        // Must follow the info assignment, and precedes updateTime because updateTime reads this
        // info's drawables.
        mClockInfo.initClockDigtalResources();
        updateTime();

        mHour1View.setPrimaryColor(mClockInfo.getPrimaryColor());
        mHour2View.setPrimaryColor(mClockInfo.getPrimaryColor());
        mMinute1View.setPrimaryColor(mClockInfo.getPrimaryColor());
    }

    private void updateDateAndWeekColorForNotificationInSolidTemplte() {
        if (Util.isBubbleSolid3DTemplate(mClockInfo.getTemplateId(),
                mClockInfo.getClockStyle())) {
            mNotificationDateWeekText.setTextColor(mClockInfo.getSecondaryColor());
        }
    }

    /**
     * Re-anchors the three digit views with getDimen sizes, so every width, height and margin
     * follows the info's scale. minute1 always sits below hour1 at the left edge, using parent id
     * 0 for the parent.
     */
    private void updateLayoutParams() {
        ConstraintLayout.LayoutParams hour1Params = (ConstraintLayout.LayoutParams)
                mHour1View.getLayoutParams();
        ConstraintLayout.LayoutParams hour2Params = (ConstraintLayout.LayoutParams)
                mHour2View.getLayoutParams();
        ConstraintLayout.LayoutParams minute1Params = (ConstraintLayout.LayoutParams)
                mMinute1View.getLayoutParams();

        // In the 180-degree template (rotation 2) hour2 is positioned from the left with a start
        // margin. In the 0 template it is anchored to the right edge with an end margin instead.
        if (mClockInfo.getRotation() == 2) {
            // 180 模板
            // hour1
            hour1Params.width = getDimen(R.dimen.tiny_bubble_hour_and_minute_width);
            hour1Params.height = getDimen(R.dimen.tiny_bubble_hour_and_minute_height);
            hour1Params.leftToLeft = 0;
            hour1Params.topToTop = 0;
            hour1Params.setMarginStart(
                    getDimen(R.dimen.tiny_bubble_hour1_margin_start_180));
            hour1Params.topMargin =
                    getDimen(R.dimen.tiny_bubble_hour_margin_top_180);
            mHour1View.setLayoutParams(hour1Params);
            // hour2
            hour2Params.width = getDimen(R.dimen.tiny_bubble_hour_and_minute_width);
            hour2Params.height = getDimen(R.dimen.tiny_bubble_hour_and_minute_height);
            hour2Params.topToTop = 0;
            hour2Params.leftToLeft = 0;
            hour2Params.setMarginStart(
                    getDimen(R.dimen.tiny_bubble_hour2_margin_start_180));
            hour2Params.topMargin =
                    getDimen(R.dimen.tiny_bubble_hour_margin_top_180);
            mHour2View.setLayoutParams(hour2Params);
            // minute1
            minute1Params.width = getDimen(R.dimen.tiny_bubble_hour_and_minute_width);
            minute1Params.height = getDimen(R.dimen.tiny_bubble_hour_and_minute_height);
            minute1Params.leftToLeft = 0;
            minute1Params.topToBottom = R.id.hour1;
            minute1Params.setMarginStart(
                    getDimen(R.dimen.tiny_bubble_minute1_margin_start_180));
            mMinute1View.setLayoutParams(minute1Params);
        } else {
            // 0 模板
            // hour1
            hour1Params.width = getDimen(R.dimen.tiny_bubble_hour_and_minute_width);
            hour1Params.height = getDimen(R.dimen.tiny_bubble_hour_and_minute_height);
            hour1Params.leftToLeft = 0;
            hour1Params.topToTop = 0;
            hour1Params.setMarginStart(
                    getDimen(R.dimen.tiny_bubble_hour1_margin_start_0));
            hour1Params.topMargin =
                    getDimen(R.dimen.tiny_bubble_hour_margin_top_0);
            mHour1View.setLayoutParams(hour1Params);
            // hour2
            hour2Params.width = getDimen(R.dimen.tiny_bubble_hour_and_minute_width);
            hour2Params.height = getDimen(R.dimen.tiny_bubble_hour_and_minute_height);
            hour2Params.topToTop = 0;
            hour2Params.rightToRight = 0;
            hour2Params.setMarginEnd(
                    getDimen(R.dimen.tiny_bubble_hour2_margin_end_0));
            hour2Params.topMargin =
                    getDimen(R.dimen.tiny_bubble_hour_margin_top_0);
            mHour2View.setLayoutParams(hour2Params);
            // minute1
            minute1Params.width = getDimen(R.dimen.tiny_bubble_hour_and_minute_width);
            minute1Params.height = getDimen(R.dimen.tiny_bubble_hour_and_minute_height);
            minute1Params.leftToLeft = 0;
            minute1Params.topToBottom = R.id.hour1;
            minute1Params.setMarginStart(
                    getDimen(R.dimen.tiny_bubble_minute1_margin_start_0));
            mMinute1View.setLayoutParams(minute1Params);
        }
    }

    /**
     * Return BubbleClockInfo
     */
    @Override
    public BubbleClockInfo getClockStyleInfo() {
        return mClockInfo;
    }

    /**
     * Get clock view by type
     */
    @Override
    public View getIClockView(TinyClockViewType type) {
        // Maps each view type to its child view; types not listed here, including the battery and
        // minute2 types handled by the top view, return this view itself.
        switch (type) {
            case NOTIFICATION_DATE_WEEK:
                return mNotificationDateWeekText;
            case HOUR1:
                return mHour1View;
            case HOUR2:
                return mHour2View;
            case MIN1:
                return mMinute1View;
            case HOUR1_AOD:
                return mHour1AodView;
            case HOUR2_AOD:
                return mHour2AodView;
            case MIN1_AOD:
                return mMinute1AodView;
            case TIME_CONTAINER:
                return mTimeContainer;
            default:
                return this;
        }
    }


    @Override
    public int getMarginAOD() {
        // A raw pixel size chosen by rotation; the clock scale is not applied here.
        if (mClockInfo.getRotation() == 2) {
            return mContext.getResources().getDimensionPixelSize(
                    R.dimen.splicing_margin_start_aod_180);
        } else {
            return mContext.getResources().getDimensionPixelSize(
                    R.dimen.splicing_margin_start_aod_0);
        }
    }

    @Override
    protected int getDimen(int id) {
        // Scales the dimen's pixel size by the info's scale and truncates. For example, 60px at
        // 0.75 gives 45, and 61px at 0.75 gives 45.75, which becomes 45.
        return (int) (mContext.getResources().getDimensionPixelSize(id) * mClockInfo.getScale());
    }
}

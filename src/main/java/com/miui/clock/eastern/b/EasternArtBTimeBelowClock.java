/*
 * Draws a clock whose time is split into four single-digit text views around a colon image, with a
 * date line beneath. onFinishInflate binds the views and fonts. updateTime fills the digits and
 * the language-dependent date, then reapplies sizes and margins from resources. Color arrives in
 * one of two ways. Plain colors come through updateClockColor. Blend effects come through
 * setClockPalette and updateClockBlendColor, which link each text view to the blur container.
 * Several color paths read mClockInfo, so setClockStyleInfo should run before updateColor.
 */
package com.miui.clock.eastern.b;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.ColorUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.MiuiBlurUtils;

import java.util.Map;

class EasternArtBTimeBelowClock extends EasternArtBBase {
    /**
     * Log output from this class is tagged with the string "EasternArtBBase".
     */
    public static String TAG = "EasternArtBBase";
    private ImageView mColon;
    /**
     * Background of mColon, tinted with the secondary or secondary blend color; the cast in
     * onFinishInflate requires the colon's background to be a VectorDrawable.
     */
    private VectorDrawable mColonBg;
    private TextView mHour1;
    private TextView mHour2;
    private TextView mMinute1;
    private TextView mMinute2;
    /**
     * Date line under the time; it is set per language in updateTime and is included in the
     * primary color, blend effect and clearing passes.
     */
    private TextView mNotifyData;
    private ConstraintLayout mParent;

    public EasternArtBTimeBelowClock(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EasternArtBTimeBelowClock(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getNotificationClockBottom() {
        return getDimen(R.dimen.miui_eastern_art_b_horizontal_upper_notification);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mParent = this.findViewById(R.id.time_below_view_parent);
        mHour1 = (TextView) findViewById(R.id.time_below_view_hour1);
        mHour2 = (TextView) findViewById(R.id.time_below_view_hour2);
        mColon = (ImageView) findViewById(R.id.time_below_view_colon);
        // Read once here so later tinting always changes this same drawable; a non-vector colon
        // background in the layout would make this cast throw.
        mColonBg = (VectorDrawable) mColon.getBackground();
        mMinute1 = (TextView) findViewById(R.id.time_below_view_minute1);
        mMinute2 = (TextView) findViewById(R.id.time_below_view_minute2);
        mNotifyData = (TextView) findViewById(R.id.time_below_view_data_notification);
        // The blur container is taken from this layout; setBackgroundBlurContainer is empty, so
        // this one stays in use.
        this.mBackgroundBlurContainer = (View) findViewById(R.id.eastern_art_b_blur_container);
        // Fonts are applied only after every digit view and the date line are found, since
        // updateTypeface touches each of them.
        updateTypeface();
    }

    /**
     * Re-reads sizes and margins from dimension resources; updateTime calls it on each tick, so
     * these values are reset on every time update.
     */
    @Override
    protected void updateViewsLayoutParams() {
        super.updateViewsLayoutParams();
        ConstraintLayout.LayoutParams parentLayoutParams = (ConstraintLayout.LayoutParams) mParent.getLayoutParams();
        ConstraintLayout.LayoutParams dateNotificationLayoutParams = (ConstraintLayout.LayoutParams) mNotifyData.getLayoutParams();
        parentLayoutParams.topMargin = getDimen(R.dimen.miui_eastern_art_b_horizontal_below_time_margin_top);
        dateNotificationLayoutParams.topMargin = getDimen(R.dimen.miui_eastern_art_b_horizontal_below_notification_data_margin_top);
        // One pixel size is read once and applied to all four digits; COMPLEX_UNIT_PX uses the
        // dimension as raw pixels with no further scaling.
        int timeSize = getDimen(R.dimen.miui_eastern_art_b_horizontal_below_time_text_size);
        mHour1.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
        mMinute1.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
        mHour2.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
        mMinute2.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
        ConstraintLayout.LayoutParams ImageLayoutParams = (ConstraintLayout.LayoutParams) mColon.getLayoutParams();
        ImageLayoutParams.width = getDimen(R.dimen.miui_eastern_art_b_horizontal_below_colon_width);
        ImageLayoutParams.height = getDimen(R.dimen.miui_eastern_art_b_horizontal_below_colon_height);
        mColon.setLayoutParams(ImageLayoutParams);
        ConstraintLayout.LayoutParams hour1LayoutParams = (ConstraintLayout.LayoutParams) mHour1.getLayoutParams();
        hour1LayoutParams.setMarginEnd(getDimen(R.dimen.miui_eastern_art_b_horizontal_below_time_margin_right_value1));
        mHour1.setLayoutParams(hour1LayoutParams);
        ConstraintLayout.LayoutParams hour2LayoutParams = (ConstraintLayout.LayoutParams) mHour2.getLayoutParams();
        hour2LayoutParams.setMarginEnd(getDimen(R.dimen.miui_eastern_art_b_horizontal_below_time_margin_right_value2));
        mHour2.setLayoutParams(hour2LayoutParams);
        ConstraintLayout.LayoutParams minute1LayoutParams = (ConstraintLayout.LayoutParams) mMinute1.getLayoutParams();
        // Hour2's end margin and minute1's start margin read the same dimension, so those two gaps
        // always match.
        minute1LayoutParams.setMarginStart(getDimen(R.dimen.miui_eastern_art_b_horizontal_below_time_margin_right_value2));
        mMinute1.setLayoutParams(minute1LayoutParams);
        ConstraintLayout.LayoutParams minute2LayoutParams = (ConstraintLayout.LayoutParams) mMinute2.getLayoutParams();
        minute2LayoutParams.setMarginStart(getDimen(R.dimen.miui_eastern_art_b_horizontal_below_time_margin_left_value1));
        mMinute2.setLayoutParams(minute2LayoutParams);
        ConstraintLayout.LayoutParams clickEffectLayoutParams = (ConstraintLayout.LayoutParams) this.mBackgroundBlurContainer.getLayoutParams();
        // Start and end are pinned to mParent's edges, tying the blur container's horizontal
        // placement to the time group; only its height is set here.
        clickEffectLayoutParams.startToStart = this.mParent.getId();
        clickEffectLayoutParams.endToEnd = this.mParent.getId();
        clickEffectLayoutParams.height = getDimen(R.dimen.miui_eastern_art_b_horizontal_blur_container_height);
        this.mBackgroundBlurContainer.setLayoutParams(clickEffectLayoutParams);
    }

    @Override
    protected void onLanguageChanged() {
        // Typefaces are reloaded whenever the language changes, after the base class has handled
        // it.
        super.onLanguageChanged();
        updateTypeface();
    }

    private void updateTypeface() {
        // Each digit goes through the base setTextTypeFace with identical arguments, while the
        // date line gets the serif typeface from FontUtils directly.
        setTextTypeFace(mHour1, 2, 430, 20, false);
        setTextTypeFace(mHour2, 2, 430, 20, false);
        setTextTypeFace(mMinute1, 2, 430, 20, false);
        setTextTypeFace(mMinute2, 2, 430, 20, false);
        Typeface typeface = FontUtils.getMiSerifForEasternArtB(mContext);
        mNotifyData.setTypeface(typeface);
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockInfo) {
        super.setClockStyleInfo(clockInfo);
        // Clears effects left from the previous style, with type false, right after
        // super.setClockStyleInfo stores the new info.
        clearColorEffect(false);
    }

    @Override
    public void setClockPalette(int from, boolean animated, Map map, boolean byUser) {
        super.setClockPalette(from, animated, map, byUser);
        EasternArtBBaseInfo easternArtBBaseInfo = mClockInfo;
        // Blend colors are applied only when clock info exists, high-contrast text is off and
        // super save is not open; otherwise the views keep their current colors.
        if (easternArtBBaseInfo != null && !DeviceConfig.isHighTextContrastEnabled(mContext) && !easternArtBBaseInfo.isSuperSaveOpen()) {
            updateClockBlendColor(easternArtBBaseInfo.getBlendColor(), easternArtBBaseInfo.getSecondaryBlendColor());
        }
    }

    /**
     * Empty, so a container passed in is ignored and the one found in onFinishInflate is used by
     * the blur and effect calls.
     */
    @Override
    public void setBackgroundBlurContainer(View blurContainer) {
    }

    @Override
    public void updateClockColor(int primaryColor, int secondaryColor) {
        // The primary color goes to all five text views, and the secondary color only to the
        // colon.
        updatePrimaryColor(primaryColor);
        updateSecondaryColor(secondaryColor);
    }

    public void updateSecondaryColor(int secondaryColor) {
        Log.d(TAG, "updateSecondaryColor: " + secondaryColor);
        // A zero color skips the tint and leaves any earlier filter on the colon; SRC_IN keeps the
        // drawable's shape and replaces its color.
        if (secondaryColor != 0) {
            this.mColonBg.setColorFilter(new PorterDuffColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN));

        }
    }

    @Override
    public void updateClockBlendColor(int primaryBlendColor, int secondaryBlendColor, int darkModeTextColor, int backgroundWidth) {
        // The dark-text flag and alpha are derived from mTextDark through base helpers before any
        // info check.
        boolean updateTextDark = updateTextDark(mTextDark);
        int alpha = getTextDarkAlpha(mTextDark);
        Log.d(TAG, "updateClockBlendColor mTextDark:" + mTextDark +"  updatedTextDark:" + updateTextDark);
        // For display type 32, dark text is forced off and alpha is set to 255, whatever mTextDark
        // says.
        if (mClockInfo != null && mClockInfo.getDisplayType() == 32) {
            updateTextDark = false;
            alpha = 255;
        }
        if (mClockInfo != null) {
            // The container is configured first, then each text view is linked to it with
            // chooseBackgroundBlurContainer before its own effect is set.
            ClockEffectUtils.setClockEffectsContainer(mBackgroundBlurContainer, getDimen(R.dimen.miui_eastern_art_c_clock_blur_radius), mClockInfo, ClockStyleInfo.isAODType(mClockInfo.getDisplayType()), ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()));
            MiuiBlurUtils.chooseBackgroundBlurContainer(mHour1, mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mHour2, mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mMinute1, mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mMinute2, mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mNotifyData, mBackgroundBlurContainer);
            // Each of the five text views gets the same inputs: the primary blend color, the
            // info's primary color, the dark-mode text color, alpha and the AOD flags derived from
            // the display type.
            ClockEffectUtils.setClockEffectsView(mHour1, mClockInfo, updateTextDark, primaryBlendColor, mClockInfo.getPrimaryColor(), darkModeTextColor, ClockStyleInfo.isAODType(mClockInfo.getDisplayType()), ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()), alpha);
            ClockEffectUtils.setClockEffectsView(mMinute1, mClockInfo, updateTextDark, primaryBlendColor, mClockInfo.getPrimaryColor(), darkModeTextColor, ClockStyleInfo.isAODType(mClockInfo.getDisplayType()), ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()), alpha);
            ClockEffectUtils.setClockEffectsView(mHour2, mClockInfo, updateTextDark, primaryBlendColor, mClockInfo.getPrimaryColor(), darkModeTextColor, ClockStyleInfo.isAODType(mClockInfo.getDisplayType()), ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()), alpha);
            ClockEffectUtils.setClockEffectsView(mMinute2, mClockInfo, updateTextDark, primaryBlendColor, mClockInfo.getPrimaryColor(), darkModeTextColor, ClockStyleInfo.isAODType(mClockInfo.getDisplayType()), ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()), alpha);
            ClockEffectUtils.setClockEffectsView(mNotifyData, mClockInfo, updateTextDark, primaryBlendColor, mClockInfo.getPrimaryColor(), darkModeTextColor, ClockStyleInfo.isAODType(mClockInfo.getDisplayType()), ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()), alpha);
            // As in updateSecondaryColor, a zero color leaves the colon's current tint unchanged.
            if (secondaryBlendColor != 0) {
                this.mColonBg.setColorFilter(new PorterDuffColorFilter(secondaryBlendColor, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    public void updatePrimaryColor(int color) {
        mHour1.setTextColor(color);
        mMinute1.setTextColor(color);
        mHour2.setTextColor(color);
        mMinute2.setTextColor(color);
        mNotifyData.setTextColor(color);
    }

    @Override
    public void clearColorEffect(boolean type) {
        super.clearColorEffect(type);
        // Without clock info, nothing is cleared beyond the base class; the colon's color filter
        // is not touched by this method.
        if (mClockInfo == null) {
            return;
        }
        ClockEffectUtils.clearClockEffectsContainer(this.mBackgroundBlurContainer, mClockInfo, type);
        ClockEffectUtils.clearClockEffectsView(this.mHour1, mClockInfo, type);
        ClockEffectUtils.clearClockEffectsView(this.mMinute1, mClockInfo, type);
        ClockEffectUtils.clearClockEffectsView(this.mHour2, mClockInfo, type);
        ClockEffectUtils.clearClockEffectsView(this.mMinute2, mClockInfo, type);
        ClockEffectUtils.clearClockEffectsView(this.mNotifyData, mClockInfo, type);
    }

    @Override
    public void updateTime() {
        super.updateTime();
        // The hour and minute strings are split by index, so each must have at least two
        // characters; for example, "07" puts "0" in mHour1 and "7" in mHour2.
        String mHourStr = ClassicClockTimeUtils.getTimeString(getHourInt(m24HourFormat, mCalendar), true);
        mHour1.setText("" + mHourStr.toCharArray()[0]);
        mHour2.setText("" + mHourStr.toCharArray()[1]);
        String mMinStr = ClassicClockTimeUtils.getTimeString(getMinuteInt(m24HourFormat, mCalendar), true);
        mMinute1.setText("" + mMinStr.toCharArray()[0]);
        mMinute2.setText("" + mMinStr.toCharArray()[1]);
        // Chinese language or country joins the data and week patterns through
        // format_lunar_calendar_solar_terms; other locales show only the full day-of-week pattern.
        if (isChineseLanguageOrCountry()) {
            String weekView = mCalendar.format(getContext(), getResources().getString(R.string.miui_eastern_art_b_week_view_format));
            String dataView = mCalendar.format(getContext(), getResources().getString(R.string.miui_eastern_art_b_data_view_format));
            Object[] dateArgs = new Object[2];
            dateArgs[0] = dataView;
            dateArgs[1] = weekView;
            mNotifyData.setText(getResources().getString(R.string.format_lunar_calendar_solar_terms, dateArgs));
        } else {
            String dataView = mCalendar.format(getContext(), getResources().getString(R.string.format_full_day_of_week));
            mNotifyData.setText(dataView);
        }
        // Layout is reapplied on every time update, not only on inflation.
        updateViewsLayoutParams();
        // Builds the accessibility text from the digit views; for example, digits 0, 7, 3 and 5
        // give "07:35".
        String string = mHour1.getText().toString() + mHour2.getText().toString() + ":" + mMinute1.getText().toString() + mMinute2.getText().toString();
        mParent.setContentDescription(string);
    }

    @Override
    public void updateColor() {
        // There is no null check here, so mClockInfo must be set before this is called.
        updateClockColor(mClockInfo.getPrimaryColor(), mClockInfo.getSecondaryColor());
    }

    @Override
    public int getMagazineColor() {
        // Returns the info's origin magazine color blended with 0.6, or -1 when there is no info.
        if (mClockInfo != null) {
            return ColorUtils.blendColor(mClockInfo.getOriginMagazineColor(), 0.6f);
        }
        return -1;
    }

    @Override
    public View getIClockView(ClockViewType view) {
        // Maps view types to this layout's views; any type not listed falls back to the base.
        switch (view) {
            case HOUR1:
                return mHour1;
            case HOUR2:
                return mHour2;
            case MIN1:
                return mMinute1;
            case MIN2:
                return mMinute2;
            case FULL_COLON:
                return mColon;
            case NOTIFICATION_DATE:
                return mNotifyData;
            case BLUR_CONTAINER:
                return mBackgroundBlurContainer;
            default:
                return super.getIClockView(view);
        }
    }

    @Override
    public int getGalleryGravity() {
        return 1;
    }
}

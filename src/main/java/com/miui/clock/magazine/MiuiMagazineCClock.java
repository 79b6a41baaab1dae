/*
 * Renders a lock-screen style clock with two alternative view sets inside one inflated layout.
 * Clock style 5 shows the first container, with date, week, notification date, hour and minute.
 * Every other style shows the second container, with hour, minute and a date that only appears in
 * preview. onFinishInflate binds views and fonts, setClockStyleInfo runs the full layout and text
 * pass, updateTime refreshes text on each tick, and setClockPalette applies one visual effect and
 * then recolors. All of these read shared state kept by the base class: mClockInfo,
 * mCurrentTimeArray, mCalendar and m24HourFormat.
 */
package com.miui.clock.magazine;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.miui.clock.MiuiTextGlassView;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.module.Effect;
import com.miui.clock.module.FontNeueMatic;
import com.miui.clock.utils.BaseLineSpaceView;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DateFormatUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.MiuiBlurUtils;

import java.util.Locale;
import java.util.Map;

import miuix.pickerwidget.date.DateUtils;

/**
 * Only one of the two containers is visible at a time, and the visible one is chosen purely by
 * mClockInfo.getClockStyle() being 5 or not. Methods that touch styled views branch on that same
 * test, so a new style must be routed through every such branch.
 */
public class MiuiMagazineCClock extends MiuiMagazineCBase {
    /**
     * Views of the style-5 layout, bound in onFinishInflate and null before it, which is why
     * updateViewsLayoutParams checks the container for null first.
     */
    private ViewGroup mClockContainerStyle1;
    /**
     * Its begin offset is recomputed in setClockStyleInfo, and the magazine group is constrained
     * below it, so the group follows the style-5 date line.
     */
    private Guideline mStyle1MagazineGuideline;
    private TextView mDateTextStyle1;
    private TextView mNotificationDateTextStyle1;
    private TextView mWeekTextStyle1;
    private MiuiTextGlassView mHourTextStyle1;
    private Space mSpaceTimeStyle1;
    private Space mSpaceTimeEndStyle1;
    /**
     * Spacers whose top margins are switched per script in setClockStyleInfo, so the week and date
     * text line up on their baselines.
     */
    private BaseLineSpaceView mSpaceWeekStyle1;
    private BaseLineSpaceView mSpaceDateStyle1;
    private MiuiTextGlassView mMinuteTextStyle1;

    /**
     * Views of the layout used by every clock style other than 5.
     */
    private ViewGroup mClockContainerStyle2;
    private MiuiTextGlassView mHourTextStyle2;
    private MiuiTextGlassView mMinuteTextStyle2;
    private BaseLineSpaceView mSpaceTimeStyle2;
    private TextView mDateTextStyle2;

    /**
     * Loaded once after inflation; only the Misans face is fetched again, on a language change.
     */
    private Typeface mTypefaceNeueMatic;
    private Typeface mTypefaceMisans;
    private Typeface mTypefaceNeuRounded;

    /**
     * Multiplied into most sizes and margins below. It starts at 1f, so with that value each
     * scaled dimension equals its resource value, truncated to int where cast.
     */
    private float mDeviceScale = 1f;
    /**
     * Stores the inverse of the flag last passed to ignoreAccessibilityScale.
     */
    private boolean supportAccessibilityScale = true;

    public MiuiMagazineCClock(Context context) {
        super(context);
    }

    public MiuiMagazineCClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs once the child views exist, so every findViewById here resolves. The order is fonts,
     * then binding, then sizing, because updateViewsLayoutParams dereferences the bound views and
     * would fail on nulls.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTypefaceNeueMatic = FontUtils.getNeueMatic();
        mTypefaceMisans = FontUtils.getMiSansGlobal();
        mTypefaceNeuRounded = FontUtils.getNeuRounded(mContext);

        mClockContainerStyle1 = findViewById(R.id.clock_container_style1);
        mStyle1MagazineGuideline = findViewById(R.id.style1_magazine_top_line);
        mDateTextStyle1 = findViewById(R.id.current_date_style1);
        mWeekTextStyle1 = findViewById(R.id.current_week_style1);
        mHourTextStyle1 = findViewById(R.id.current_time_hour_style1);
        mSpaceTimeStyle1 = findViewById(R.id.time_space_style1);
        mSpaceTimeEndStyle1 = findViewById(R.id.time_end_space_style1);
        mSpaceWeekStyle1 = findViewById(R.id.week_space_style1);
        mSpaceDateStyle1 = findViewById(R.id.date_space_style1);
        mMinuteTextStyle1 = findViewById(R.id.current_time_minute_style1);
        mNotificationDateTextStyle1 = findViewById(R.id.current_notification_date_style1);

        mClockContainerStyle2 = findViewById(R.id.clock_container_style2);
        mHourTextStyle2 = findViewById(R.id.current_time_hour_style2);
        mMinuteTextStyle2 = findViewById(R.id.current_time_minute_style2);
        mSpaceTimeStyle2 = findViewById(R.id.time_space_style2);
        mDateTextStyle2 = findViewById(R.id.current_date_style2);

        // A single FontNeueMatic instance is shared by the three glass views given a font style
        // here; the style-1 hour view is not given one.
        FontNeueMatic fontNeueMatic = new FontNeueMatic();
        mHourTextStyle2.setFontStyle(fontNeueMatic);
        mMinuteTextStyle2.setFontStyle(fontNeueMatic);
        mMinuteTextStyle1.setFontStyle(fontNeueMatic);

        // Applies width, text sizes and margins now that all views are bound.
        updateViewsLayoutParams();
    }


    /**
     * Stores the new info through the base class, then clears effects non-forcefully before the
     * full layout pass, so effects tied to the previous style are removed before the containers
     * are switched.
     */
    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);
        clearColorEffect(false);
        setClockStyleInfo();
    }

    /**
     * After the base class reacts, re-fetches the Misans typeface and re-runs the full layout
     * pass, so the week string, its font choice and its script-dependent margins are recomputed
     * for the new language.
     */
    @Override
    protected void onLanguageChanged() {
        super.onLanguageChanged();
        mTypefaceMisans = FontUtils.getMiSansGlobal();
        setClockStyleInfo();
    }

    /**
     * Full layout and text pass: chooses the container, sets colors, fonts, sizes, constraints and
     * margins, and writes the current texts. Without style info there is nothing to choose from,
     * so it returns early and leaves the views as they were.
     */
    @Override
    protected void setClockStyleInfo() {
        if (mClockInfo == null) {
            return;
        }
        // Style 5 is the only style that uses the first container; the else branch covers every
        // other value.
        if (mClockInfo.getClockStyle() == 5) {
            mClockContainerStyle1.setVisibility(VISIBLE);
            mClockContainerStyle2.setVisibility(GONE);

            mDateTextStyle1.setTextColor(mClockInfo.getPrimaryColor());
            mWeekTextStyle1.setTextColor(mClockInfo.getPrimaryColor());
            mNotificationDateTextStyle1.setTextColor(mClockInfo.getPrimaryColor());
            mHourTextStyle1.setTextColor(mClockInfo.getPrimaryColor());
            mMinuteTextStyle1.setTextColor(mClockInfo.getSecondaryColor());
            // Display text is uppercased, while the content description is built from a separate
            // format string and left as formatted, for speech output.
            mDateTextStyle1.setText(DateFormatUtils.formatTime(mContext.getString(R.string.miui_magazine_clock_date)).toUpperCase());
            mDateTextStyle1.setContentDescription(
                    mCalendar.format(mContext, mContext.getString(
                            R.string.miui_magazine_clock_date_content_description
                    ))
            );
            // m24HourFormat picks 32 or 16, which is ORed with 0x4c before being passed to
            // DateUtils.formatDateTime. For example, 24-hour gives 32 | 0x4c = 0x6c and 12-hour
            // gives 16 | 0x4c = 0x5c.
            mClockContainerStyle1.setContentDescription(
                    DateUtils.formatDateTime(
                            mContext,
                            System.currentTimeMillis(),
                            (m24HourFormat ? 32 : 16) | 0x4c
                    )
            );
            // Formatted once and used twice: unchanged for the content description, uppercased for
            // display. It also drives the font and margin choice below.
            String weekString = mCalendar.format(mContext, mContext.getString(R.string.miui_magazine_c_clock_style1_week));
            mWeekTextStyle1.setContentDescription(weekString);
            mWeekTextStyle1.setText(weekString.toUpperCase());

            // These params objects are edited in place rather than replaced, so each assignment
            // below changes the live constraints of that view.
            final ConstraintLayout.LayoutParams paramWeekSpace = (ConstraintLayout.LayoutParams) mSpaceWeekStyle1.getLayoutParams();
            final ConstraintLayout.LayoutParams paramDateSpace = (ConstraintLayout.LayoutParams) mSpaceDateStyle1.getLayoutParams();
            final ConstraintLayout.LayoutParams paramWeekText = (ConstraintLayout.LayoutParams) mWeekTextStyle1.getLayoutParams();
            final ConstraintLayout.LayoutParams paramTimeSpace = (ConstraintLayout.LayoutParams) mSpaceTimeStyle1.getLayoutParams();
            final ConstraintLayout.LayoutParams paramTimeSpaceEnd = (ConstraintLayout.LayoutParams) mSpaceTimeEndStyle1.getLayoutParams();
            final ConstraintLayout.LayoutParams paramNotificationDate = (ConstraintLayout.LayoutParams) mNotificationDateTextStyle1.getLayoutParams();

            // Negative top margin equal to the scaled difference of two dimensions, which pulls
            // the notification date upward. For example, margin_top 100 and week margin 40 at
            // scale 1 give -(100 - 40) = -60.
            paramNotificationDate.topMargin = (int) (-1 * mDeviceScale * (getDimen(R.dimen.miui_magazine_c_clock_style1_margin_top) -
                    getDimen(R.dimen.miui_magazine_c_clock_style1_notification_date_week_margin_top)));

            // Branches on whether FontUtils reports that the week string can be shown in the
            // NeueMatic face. If it can, that face and baseline alignment are used; otherwise the
            // fallback face and top alignment are used.
            if (FontUtils.isTypefaceSupport(weekString)) {
                mWeekTextStyle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.miui_magazine_c_clock_style1_text_size) * mDeviceScale);
                mWeekTextStyle1.setTypeface(mTypefaceNeueMatic);
                // The soundmark margins are used only when the text has no Chinese characters and
                // does contain soundmark characters; mixed text with Chinese takes the plain
                // margins.
                if (!FontUtils.isCharHasChinese(weekString) && FontUtils.isCharHasSoundmark(weekString)) {
                    paramWeekSpace.topMargin = (int) (mDeviceScale * getDimen(R.dimen.miui_magazine_c_clock_style1_week_soundmark_margin_top));
                    paramDateSpace.topMargin = (int) (mDeviceScale * getDimen(R.dimen.miui_magazine_c_clock_style1_date_soundmark_margin_top));
                } else {
                    paramWeekSpace.topMargin = (int) (mDeviceScale * getDimen(R.dimen.miui_magazine_c_clock_style1_week_margin_top));
                    paramDateSpace.topMargin = (int) (mDeviceScale * getDimen(R.dimen.miui_magazine_c_clock_style1_date_margin_top));
                }
                // Exactly one vertical anchor is set and the other is UNSET, so the week text is
                // never bound by both a baseline and a top constraint. The else branch swaps them.
                paramWeekText.baselineToBaseline = R.id.week_space_style1;
                paramWeekText.topToTop = ConstraintLayout.LayoutParams.UNSET;
            } else {
                // "bo" is the ISO 639 code for Tibetan; that language gets its own text size and
                // end-space margin, and every other unsupported script shares one pair of values.
                if ("bo".equals(Locale.getDefault().getLanguage())) {
                    mWeekTextStyle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.miui_magazine_c_clock_style1_bo_text_size) * mDeviceScale);
                    paramTimeSpaceEnd.topMargin = (int) (mDeviceScale * getDimen(R.dimen.miui_magazine_c_clock_style1_week_bo_margin_top));
                } else {
                    mWeekTextStyle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.miui_magazine_c_clock_style1_notsupport_text_size) * mDeviceScale);
                    paramTimeSpaceEnd.topMargin = (int) (mDeviceScale * getDimen(R.dimen.miui_magazine_c_clock_style1_week_notsupport_margin_top));
                }
                paramWeekText.baselineToBaseline = ConstraintLayout.LayoutParams.UNSET;
                paramWeekText.topToTop = R.id.time_end_space_style1;
                mWeekTextStyle1.setTypeface(mTypefaceMisans);
                // In this branch the week spacer margin is left unchanged, and only the date
                // spacer margin is set.
                paramDateSpace.topMargin = (int) (mDeviceScale * getDimen(R.dimen.miui_magazine_c_clock_style1_date_notsupport_margin_top));
            }
            // This margin is not multiplied by mDeviceScale, unlike most others in this pass.
            paramTimeSpace.bottomMargin = (int) getDimen(R.dimen.miui_magazine_c_clock_style1_time_margin_bottom);

            // The guideline sits at the container's top margin plus the date spacer margin. For
            // example, 120 + 30 puts it at 150, so the magazine group below moves whenever either
            // margin changes.
            final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mClockContainerStyle1.getLayoutParams();
            mStyle1MagazineGuideline.setGuidelineBegin(params.topMargin + paramDateSpace.topMargin);
            // Each clock digit is formatted separately, so hour digits 0 and 9 give "09".
            // Locale.ENGLISH keeps ASCII digits in every locale.
            mHourTextStyle1.setText(String.format(Locale.ENGLISH,"%d%d", mCurrentTimeArray[0], mCurrentTimeArray[1]));
            mMinuteTextStyle1.setText(String.format(Locale.ENGLISH,"%d%d", mCurrentTimeArray[2], mCurrentTimeArray[3]));
            mMinuteTextStyle1.setEnableDiffusion(mClockInfo.isEnableDiffusion());
            // Repositions the base class's magazine group under the style-1 guideline and anchors
            // it to the parent start only; endToEnd is cleared, so it is not centered.
            final ConstraintLayout.LayoutParams paramGallery = (ConstraintLayout.LayoutParams) mMagazineGroup.getLayoutParams();
            paramGallery.topToBottom = R.id.style1_magazine_top_line;
            paramGallery.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            paramGallery.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            paramGallery.topMargin = (int) getDimen(R.dimen.miui_magazine_c_clock_style1_gallery_margin_top);
            paramGallery.setMarginStart((int) (mDeviceScale * getDimen(R.dimen.miui_magazine_c_clock_style1_margin_start)));
        } else {
            // The style-2 date shows only when isPreviewType is true, that is, when the display
            // type is 16.
            mDateTextStyle2.setVisibility(isPreviewType() ? VISIBLE : GONE);
            mClockContainerStyle1.setVisibility(GONE);
            mClockContainerStyle2.setVisibility(VISIBLE);
            mHourTextStyle2.setTextColor(mClockInfo.getPrimaryColor());
            // The minute color follows the style: 6 and 9 use the primary color, 7 and 8 the
            // secondary color, and any other non-5 style a fixed resource color.
            if (mClockInfo.getClockStyle() == 6) {
                mMinuteTextStyle2.setTextColor(mClockInfo.getPrimaryColor());
            } else if (mClockInfo.getClockStyle() == 7) {
                mMinuteTextStyle2.setTextColor(mClockInfo.getSecondaryColor());
            } else if (mClockInfo.getClockStyle() == 8) {
                mMinuteTextStyle2.setTextColor(mClockInfo.getSecondaryColor());
            } else if (mClockInfo.getClockStyle() == 9) {
                mMinuteTextStyle2.setTextColor(mClockInfo.getPrimaryColor());
            } else {
                mMinuteTextStyle2.setTextColor(
                        getResources().getColor(R.color.magazine_c_preview_minute_color_40));
            }

            // Style 9 is the only style drawn with the rounded face; every other style-2 variant
            // uses NeueMatic.
            if (mClockInfo.getClockStyle() == 9) {
                mHourTextStyle2.setTypeface(mTypefaceNeuRounded);
                mMinuteTextStyle2.setTypeface(mTypefaceNeuRounded);
            } else {
                mHourTextStyle2.setTypeface(mTypefaceNeueMatic);
                mMinuteTextStyle2.setTypeface(mTypefaceNeueMatic);
            }

            // Hour and minute share one scaled size, so the two lines stay the same height.
            float textSize = getDimen(R.dimen.miui_magazine_c_clock_style2_time_text_size) * mDeviceScale;
            mHourTextStyle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mMinuteTextStyle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Only the spacer's top margin is scaled here; the container's own margins are set in
            // updateViewsLayoutParams.
            final ConstraintLayout.LayoutParams paramSpace = (ConstraintLayout.LayoutParams) mSpaceTimeStyle2.getLayoutParams();
            paramSpace.topMargin = (int) (mDeviceScale * getDimen(R.dimen.miui_magazine_c_clock_style2_time_margin_top));

            // ssTags is indexed by the digit value, so each digit picks its own font feature tag.
            // For example, at 12:45 style 6 gives the minute view ssTags[4] + "," + ssTags[5], and
            // the hour view gets an empty setting.
            if (mClockInfo.getClockStyle() == 6) {
                mHourTextStyle2.setFontFeatureSettings("");
                mMinuteTextStyle2.setFontFeatureSettings(
                        ssTags[mCurrentTimeArray[2]] + "," + ssTags[mCurrentTimeArray[3]]
                );
            } else if (mClockInfo.getClockStyle() == 7) {
                mHourTextStyle2.setFontFeatureSettings("");
                mMinuteTextStyle2.setFontFeatureSettings("");
            } else if (mClockInfo.getClockStyle() == 8) {
                mHourTextStyle2.setFontFeatureSettings(
                        ssTags[mCurrentTimeArray[0]] + "," + ssTags[mCurrentTimeArray[1]]
                );
                mMinuteTextStyle2.setFontFeatureSettings(
                        ssTags[mCurrentTimeArray[2]] + "," + ssTags[mCurrentTimeArray[3]]
                );
            } else if (mClockInfo.getClockStyle() == 9) {
                mHourTextStyle2.setFontFeatureSettings("");
                mMinuteTextStyle2.setFontFeatureSettings("");
            }

            mHourTextStyle2.setText(String.format(Locale.ENGLISH,"%d%d", mCurrentTimeArray[0], mCurrentTimeArray[1]));
            mMinuteTextStyle2.setText(String.format(Locale.ENGLISH,"%d%d", mCurrentTimeArray[2], mCurrentTimeArray[3]));
            mClockContainerStyle2.setContentDescription(
                    DateUtils.formatDateTime(
                            mContext,
                            System.currentTimeMillis(),
                            (m24HourFormat ? 32 : 16) | 0x4c
                    )
            );
            // Diffusion follows the style info on both time views every pass, so a change to the
            // flag takes effect on the next call.
            mHourTextStyle2.setEnableDiffusion(mClockInfo.isEnableDiffusion());
            mMinuteTextStyle2.setEnableDiffusion(mClockInfo.isEnableDiffusion());

            // The date text is written even when it is hidden, so it is already current when
            // preview mode shows it.
            mDateTextStyle2.setTextColor(mClockInfo.getPrimaryColor());
            mDateTextStyle2.setText(
                    mCalendar.format(
                            mContext,
                            mContext.getString(R.string.miui_magazine_c_clock_style2_date)
                    )
            );
            mDateTextStyle2.setContentDescription(
                    mCalendar.format(
                            mContext,
                            mContext.getString(
                                    R.string.miui_magazine_c_clock_style2_date_content_description
                            )
                    )
            );
        }
    }

    /**
     * Lighter pass than setClockStyleInfo: it resets visibility, colors and diffusion but leaves
     * layout and text alone. For style-2 variants other than 6 and 9, the minute view gets the
     * secondary color here, with no fixed-resource case.
     */
    @Override
    public void updateColor() {
        if (mClockInfo == null) {
            return;
        }
        if (mClockInfo.getClockStyle() == 5) {
            mClockContainerStyle1.setVisibility(VISIBLE);
            mClockContainerStyle2.setVisibility(GONE);

            mDateTextStyle1.setTextColor(mClockInfo.getPrimaryColor());
            mWeekTextStyle1.setTextColor(mClockInfo.getPrimaryColor());
            mNotificationDateTextStyle1.setTextColor(mClockInfo.getPrimaryColor());
            mHourTextStyle1.setTextColor(mClockInfo.getPrimaryColor());
            mMinuteTextStyle1.setTextColor(mClockInfo.getSecondaryColor());
            mMinuteTextStyle1.setEnableDiffusion(mClockInfo.isEnableDiffusion());
        } else {
            mDateTextStyle2.setVisibility(isPreviewType() ? VISIBLE : GONE);
            mClockContainerStyle1.setVisibility(GONE);
            mClockContainerStyle2.setVisibility(VISIBLE);
            mHourTextStyle2.setTextColor(mClockInfo.getPrimaryColor());
            if (mClockInfo.getClockStyle() == 9 || mClockInfo.getClockStyle() == 6) {
                mMinuteTextStyle2.setTextColor(mClockInfo.getPrimaryColor());
            } else {
                mMinuteTextStyle2.setTextColor(mClockInfo.getSecondaryColor());
            }
            mHourTextStyle2.setEnableDiffusion(mClockInfo.isEnableDiffusion());
            mMinuteTextStyle2.setEnableDiffusion(mClockInfo.isEnableDiffusion());
            mDateTextStyle2.setTextColor(mClockInfo.getPrimaryColor());
        }
    }

    /**
     * The base class runs first; this method then reads mCurrentTimeArray and mCalendar, recolors
     * through updateColor, and rewrites every text and content description of the active style.
     */
    @Override
    public void updateTime() {
        super.updateTime();
        if (mClockInfo == null) {
            return;
        }
        updateColor();
        if (mClockInfo.getClockStyle() == 5) {
            mDateTextStyle1.setText(DateFormatUtils.formatTime(mContext.getString(R.string.miui_magazine_clock_date)).toUpperCase());
            mDateTextStyle1.setContentDescription(
                    mCalendar.format(mContext, mContext.getString(
                            R.string.miui_magazine_clock_date_content_description)
                    )
            );

            mClockContainerStyle1.setContentDescription(
                    DateUtils.formatDateTime(
                            mContext,
                            System.currentTimeMillis(),
                            (m24HourFormat ? 32 : 16) | 0x4c
                    )
            );
            String weekString = mCalendar.format(mContext, mContext.getString(R.string.miui_magazine_c_clock_style1_week));
            mWeekTextStyle1.setContentDescription(weekString);
            mWeekTextStyle1.setText(weekString.toUpperCase());

            // The notification date reuses the style-2 date format strings. Its text is set only
            // here, not in setClockStyleInfo.
            mNotificationDateTextStyle1.setText(
                    mCalendar.format(mContext, getResources().getString(R.string.miui_magazine_c_clock_style2_date))
            );
            mNotificationDateTextStyle1.setContentDescription(
                    mCalendar.format(mContext, mContext.getString(R.string.miui_magazine_c_clock_style2_date_content_description))
            );
            mHourTextStyle1.setText(String.format(Locale.ENGLISH,"%d%d", mCurrentTimeArray[0], mCurrentTimeArray[1]));
            mMinuteTextStyle1.setText(String.format(Locale.ENGLISH,"%d%d", mCurrentTimeArray[2], mCurrentTimeArray[3]));
        } else {
            // Only styles 6, 7 and 8 refresh font features per tick; style 9 keeps the empty
            // settings from setClockStyleInfo.
            if (mClockInfo.getClockStyle() == 6) {
                mHourTextStyle2.setFontFeatureSettings("");
                mMinuteTextStyle2.setFontFeatureSettings(ssTags[mCurrentTimeArray[2]] + "," + ssTags[mCurrentTimeArray[3]]);
            } else if (mClockInfo.getClockStyle() == 7) {
                mHourTextStyle2.setFontFeatureSettings("");
                mMinuteTextStyle2.setFontFeatureSettings("");
            } else if (mClockInfo.getClockStyle() == 8) {
                mHourTextStyle2.setFontFeatureSettings(ssTags[mCurrentTimeArray[0]] + "," + ssTags[mCurrentTimeArray[1]]);
                mMinuteTextStyle2.setFontFeatureSettings(ssTags[mCurrentTimeArray[2]] + "," + ssTags[mCurrentTimeArray[3]]);
            }
            mHourTextStyle2.setText(String.format(Locale.ENGLISH,"%d%d", mCurrentTimeArray[0], mCurrentTimeArray[1]));
            mMinuteTextStyle2.setText(String.format(Locale.ENGLISH,"%d%d", mCurrentTimeArray[2], mCurrentTimeArray[3]));

            // Rebuilt on every tick with the same flag arithmetic as in setClockStyleInfo, so the
            // spoken time stays current.
            mClockContainerStyle2.setContentDescription(
                    DateUtils.formatDateTime(
                            mContext,
                            System.currentTimeMillis(),
                            (m24HourFormat ? 32 : 16) | 0x4c
                    )
            );

            mDateTextStyle2.setText(
                    mCalendar.format(
                            mContext,
                            mContext.getString(R.string.miui_magazine_c_clock_style2_date)
                    )
            );
            mDateTextStyle2.setContentDescription(
                    mCalendar.format(
                            mContext,
                            mContext.getString(
                                    R.string.miui_magazine_c_clock_style2_date_content_description
                            )
                    )
            );
        }
    }

    /**
     * Records the flag and re-runs sizing right away, so the change applies without waiting for
     * another layout pass.
     */
    @Override
    public void ignoreAccessibilityScale(boolean ignored) {
        supportAccessibilityScale = !ignored;
        updateViewsLayoutParams();
    }

    /**
     * Preview means a non-null style info whose displayType equals 16; a null info counts as not
     * preview.
     */
    private boolean isPreviewType() {
        return mClockInfo != null && 16 == mClockInfo.displayType;
    }

    /**
     * Magazine info visibility is passed to the base class only for style 5; for every other
     * style, or with no style info, the call does nothing.
     */
    @Override
    public void setMagazineInfoVisible(boolean show) {
        if (mClockInfo != null && mClockInfo.getClockStyle() == 5) {
            super.setMagazineInfoVisible(show);
        }
    }

    /**
     * Maps a requested role to the view of the active style. mClockInfo must be non-null before
     * any case below is queried, because getClockStyle is called on it directly.
     */
    @Override
    public View getIClockView(ClockViewType viewType) {
        switch (viewType) {
            // For non-5 styles this case reaches the break, so the request goes to the base class
            // instead of returning a view from here.
            case NOTIFICATION_DATE: {
                if (mClockInfo.getClockStyle() == 5) {
                    return mNotificationDateTextStyle1;
                }
            }
            break;
            case CLOCK_CONTAINER: {
                if (mClockInfo.getClockStyle() == 5) {
                    return mClockContainerStyle1;
                }
                return mClockContainerStyle2;
            }
            // Week and full date exist only in the style-5 layout, so other styles get null from
            // these two cases.
            case FULL_WEEK: {
                if (mClockInfo.getClockStyle() == 5) {
                    return mWeekTextStyle1;
                }
                return null;
            }
            case FULL_DATE: {
                if (mClockInfo.getClockStyle() == 5) {
                    return mDateTextStyle1;
                }
                return null;
            }
            case FULL_HOUR: {
                if (mClockInfo.getClockStyle() == 5) {
                    return mHourTextStyle1;
                }
                return mHourTextStyle2;
            }
            case FULL_MINUTE: {
                if (mClockInfo.getClockStyle() == 5) {
                    return mMinuteTextStyle1;
                }
                return mMinuteTextStyle2;
            }
        }
        // Roles not handled above, and the notification date outside style 5, are answered by the
        // base class.
        return super.getIClockView(viewType);
    }

    /**
     * Applies at most one effect, checked in order: gradual, difference, glow, then blur mix; the
     * first three also need advanced visual effect support. With high text contrast enabled it
     * returns right after updateHighTextColors, so no effect is applied and the final recolor is
     * skipped.
     */
    @Override
    public void setClockPalette(int templateId, boolean isDark, Map<String, Integer> colorMap, boolean isLandscape) {
        super.setClockPalette(templateId, isDark, colorMap, isLandscape);
        updateHighTextColors(mClockInfo);
        if (DeviceConfig.isHighTextContrastEnabled(mContext)) {
            return;
        }
        if (mClockInfo == null) {
            return;
        }
        if (ClockEffectUtils.isGradualType(mClockInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            // The full-AOD flag is taken from the display type and passed on to the gradual effect
            // helper.
            boolean isAod = ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType());
            if (mClockInfo.getClockStyle() == 5) {
                ClockEffectUtils.setClockGradualEffect(getCurrentGradientParams(), mClockContainerStyle1, mClockInfo, false, isAod, getScaleByGradientDesign());
            } else {
                ClockEffectUtils.setClockGradualEffect(getCurrentGradientParams(), mClockContainerStyle2, mClockInfo, false, isAod, getScaleByGradientDesign());
            }
        } else if (ClockEffectUtils.isDifferenceType(mClockInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            if (mClockInfo.getClockStyle() == 5) {
                MiuiBlurUtils.setDiffEffectContainer(mClockContainerStyle1, mClockInfo.isMultiWindowBlur());
                MiuiBlurUtils.setMemberDiffEffectColor(mDateTextStyle1, mClockInfo.getBlendColor());
                MiuiBlurUtils.setMemberDiffEffectColor(mWeekTextStyle1, mClockInfo.getBlendColor());
                MiuiBlurUtils.setMemberDiffEffectColor(mHourTextStyle1, mClockInfo.getBlendColor());
                MiuiBlurUtils.setMemberDiffEffectColor(mNotificationDateTextStyle1, mClockInfo.getBlendColor());
                MiuiBlurUtils.setMemberDiffEffectColor(mMinuteTextStyle1, mClockInfo.getSecondaryBlendColor());
            } else if (mClockInfo.getClockStyle() == 9 || mClockInfo.getClockStyle() == 6) {
                MiuiBlurUtils.setDiffEffectContainer(mClockContainerStyle2, mClockInfo.isMultiWindowBlur());
                MiuiBlurUtils.setMemberDiffEffectColor(mHourTextStyle2, mClockInfo.getBlendColor());
                MiuiBlurUtils.setMemberDiffEffectColor(mMinuteTextStyle2, mClockInfo.getBlendColor());
            } else {
                MiuiBlurUtils.setDiffEffectContainer(mClockContainerStyle2, mClockInfo.isMultiWindowBlur());
                MiuiBlurUtils.setMemberDiffEffectColor(mHourTextStyle2, mClockInfo.getBlendColor());
                MiuiBlurUtils.setMemberDiffEffectColor(mMinuteTextStyle2, mClockInfo.getSecondaryBlendColor());
            }
        } else if (ClockEffectUtils.isGlowType(mClockInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            // Both glow parameter sets are built up front, one from each blend color, and each
            // branch picks which views get which.
            Effect.Glow lightParam = Effect.GlowEffect.getGlowParam(mClockInfo.getBlendColor());
            Effect.Glow sstParam = Effect.GlowEffect.getGlowParam(mClockInfo.getSecondaryBlendColor());
            boolean isAod = ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType());
            if (mClockInfo.getClockStyle() == 5) {
                MiuiBlurUtils.setGlowEffectContainer(mClockContainerStyle1);
                MiuiBlurUtils.setGlowEffectMethod(mDateTextStyle1, lightParam, false, isAod);
                MiuiBlurUtils.setGlowEffectMethod(mWeekTextStyle1, lightParam, false, isAod);
                MiuiBlurUtils.setGlowEffectMethod(mHourTextStyle1, lightParam, false, isAod);
                MiuiBlurUtils.setGlowEffectMethod(mNotificationDateTextStyle1, lightParam, false, isAod);
                MiuiBlurUtils.setGlowEffectMethod(mMinuteTextStyle1, sstParam, false, isAod);
            } else if (mClockInfo.getClockStyle() == 9 || mClockInfo.getClockStyle() == 6) {
                MiuiBlurUtils.setGlowEffectContainer(mClockContainerStyle2);
                MiuiBlurUtils.setGlowEffectMethod(mHourTextStyle2, lightParam, false, isAod);
                MiuiBlurUtils.setGlowEffectMethod(mMinuteTextStyle2, lightParam, false, isAod);
            } else {
                MiuiBlurUtils.setGlowEffectContainer(mClockContainerStyle2);
                MiuiBlurUtils.setGlowEffectMethod(mHourTextStyle2, lightParam, false, isAod);
                MiuiBlurUtils.setGlowEffectMethod(mMinuteTextStyle2, sstParam, false, isAod);
            }
        } else if (!ClockStyleInfo.isAODType(mClockInfo.getDisplayType()) && DeviceConfig.supportBackgroundBlur(mContext) && ClockEffectUtils.isBlurMixType(mClockInfo.getClockEffect())) {
            int blurRadius = getDimen(R.dimen.miui_magazine_c_clock_blur_radius);
            if (mClockInfo.getClockStyle() == 5) {
                // Container pass blur is skipped when the style info disables it, but member blend
                // colors are still applied.
                if (!mClockInfo.isDisableContainerPassBlur()) {
                    MiuiBlurUtils.setContainerPassBlur(mClockContainerStyle1, blurRadius, mClockInfo.isMultiWindowBlur());
                }
                MiuiBlurUtils.setMemberBlendColors(mDateTextStyle1, isDark, mClockInfo.getBlendColor(), mClockInfo.getPrimaryColor());
                MiuiBlurUtils.setMemberBlendColors(mWeekTextStyle1, isDark, mClockInfo.getBlendColor(), mClockInfo.getPrimaryColor());
                MiuiBlurUtils.setMemberBlendColors(mHourTextStyle1, isDark, mClockInfo.getBlendColor(), mClockInfo.getPrimaryColor());
                MiuiBlurUtils.setMemberBlendColors(mNotificationDateTextStyle1, isDark, mClockInfo.getBlendColor(), mClockInfo.getPrimaryColor());
                MiuiBlurUtils.setMemberBlendColors(mMinuteTextStyle1, isDark, mClockInfo.getSecondaryBlendColor(), mClockInfo.getSecondaryColor());
            } else if (mClockInfo.getClockStyle() == 9 || mClockInfo.getClockStyle() == 6) {
                if (!mClockInfo.isDisableContainerPassBlur()) {
                    MiuiBlurUtils.setContainerPassBlur(mClockContainerStyle2, blurRadius, mClockInfo.isMultiWindowBlur());
                }
                MiuiBlurUtils.setMemberBlendColors(mHourTextStyle2, isDark, mClockInfo.getBlendColor(), mClockInfo.getPrimaryColor());
                MiuiBlurUtils.setMemberBlendColors(mMinuteTextStyle2, isDark, mClockInfo.getBlendColor(), mClockInfo.getPrimaryColor());
            } else {
                if (!mClockInfo.isDisableContainerPassBlur()) {
                    MiuiBlurUtils.setContainerPassBlur(mClockContainerStyle2, blurRadius, mClockInfo.isMultiWindowBlur());
                }
                MiuiBlurUtils.setMemberBlendColors(mHourTextStyle2, isDark, mClockInfo.getBlendColor(), mClockInfo.getPrimaryColor());
                MiuiBlurUtils.setMemberBlendColors(mMinuteTextStyle2, isDark, mClockInfo.getSecondaryBlendColor(), mClockInfo.getSecondaryColor());
            }
        }
        // Recolors and refreshes texts after the effect setup; updateTime itself calls updateColor
        // again.
        updateColor();
        updateTime();
    }

    /**
     * After the base class clears, it takes one of two paths: when isLessThanOS2 is false, every
     * view and both containers go through ClockEffectUtils; otherwise blur and blend colors are
     * cleared through MiuiBlurUtils.
     */
    @Override
    public void clearColorEffect(boolean forceClear) {
        super.clearColorEffect(forceClear);
        if (mClockInfo == null) {
            return;
        }
        if (!ClockEffectUtils.isLessThanOS2()) {
            ClockEffectUtils.clearClockEffectsContainer(mClockContainerStyle1, mClockInfo, forceClear);
            ClockEffectUtils.clearClockEffectsContainer(mClockContainerStyle2, mClockInfo, forceClear);
            ClockEffectUtils.clearClockEffectsView(mDateTextStyle1, mClockInfo, forceClear);
            ClockEffectUtils.clearClockEffectsView(mWeekTextStyle1, mClockInfo, forceClear);
            ClockEffectUtils.clearClockEffectsView(mHourTextStyle1, mClockInfo, forceClear);
            ClockEffectUtils.clearClockEffectsView(mNotificationDateTextStyle1, mClockInfo, forceClear);
            ClockEffectUtils.clearClockEffectsView(mMinuteTextStyle1, mClockInfo, forceClear);
            ClockEffectUtils.clearClockEffectsView(mHourTextStyle2, mClockInfo, forceClear);
            ClockEffectUtils.clearClockEffectsView(mMinuteTextStyle2, mClockInfo, forceClear);
            ClockEffectUtils.clearClockGradualEffect(mClockContainerStyle1, mClockInfo, forceClear);
            ClockEffectUtils.clearClockGradualEffect(mClockContainerStyle2, mClockInfo, forceClear);
        } else {
            if (DeviceConfig.supportBackgroundBlur(mContext) && !DeviceConfig.isHighTextContrastEnabled(mContext)) {
                if (mClockInfo.getClockStyle() == 5) {
                    // The container blur is cleared only when neither color is automatic. Members
                    // are cleared per color, so a view whose color is automatic keeps its blend.
                    if (!mClockInfo.isAutoPrimaryColor() && !mClockInfo.isAutoSecondaryColor()) {
                        MiuiBlurUtils.clearContainerPassBlur(mClockContainerStyle1);
                    }
                    if (!mClockInfo.isAutoPrimaryColor()) {
                        MiuiBlurUtils.clearMemberBlendColor(mDateTextStyle1);
                        MiuiBlurUtils.clearMemberBlendColor(mWeekTextStyle1);
                        MiuiBlurUtils.clearMemberBlendColor(mNotificationDateTextStyle1);
                        MiuiBlurUtils.clearMemberBlendColor(mHourTextStyle1);
                    }
                    if (!mClockInfo.isAutoSecondaryColor()) {
                        MiuiBlurUtils.clearMemberBlendColor(mMinuteTextStyle1);
                    }
                    // The inactive container's views are always cleared in full, whichever auto
                    // flags are set.
                    MiuiBlurUtils.clearContainerPassBlur(mClockContainerStyle2);
                    MiuiBlurUtils.clearMemberBlendColor(mHourTextStyle2);
                    MiuiBlurUtils.clearMemberBlendColor(mMinuteTextStyle2);
                } else if (mClockInfo.getClockStyle() == 9 || mClockInfo.getClockStyle() == 6) {
                    if (!mClockInfo.isAutoPrimaryColor()) {
                        MiuiBlurUtils.clearContainerPassBlur(mClockContainerStyle2);
                        MiuiBlurUtils.clearMemberBlendColor(mHourTextStyle2);
                        MiuiBlurUtils.clearMemberBlendColor(mMinuteTextStyle2);
                    }
                    MiuiBlurUtils.clearContainerPassBlur(mClockContainerStyle1);
                    MiuiBlurUtils.clearMemberBlendColor(mDateTextStyle1);
                    MiuiBlurUtils.clearMemberBlendColor(mWeekTextStyle1);
                    MiuiBlurUtils.clearMemberBlendColor(mNotificationDateTextStyle1);
                    MiuiBlurUtils.clearMemberBlendColor(mHourTextStyle1);
                    MiuiBlurUtils.clearMemberBlendColor(mMinuteTextStyle1);
                } else {
                    if (!mClockInfo.isAutoPrimaryColor() && !mClockInfo.isAutoSecondaryColor()) {
                        MiuiBlurUtils.clearContainerPassBlur(mClockContainerStyle2);
                    }
                    if (!mClockInfo.isAutoPrimaryColor()) {
                        MiuiBlurUtils.clearMemberBlendColor(mHourTextStyle2);
                    }
                    if (!mClockInfo.isAutoSecondaryColor()) {
                        MiuiBlurUtils.clearMemberBlendColor(mMinuteTextStyle2);
                    }
                    MiuiBlurUtils.clearContainerPassBlur(mClockContainerStyle1);
                    MiuiBlurUtils.clearMemberBlendColor(mDateTextStyle1);
                    MiuiBlurUtils.clearMemberBlendColor(mWeekTextStyle1);
                    MiuiBlurUtils.clearMemberBlendColor(mNotificationDateTextStyle1);
                    MiuiBlurUtils.clearMemberBlendColor(mHourTextStyle1);
                    MiuiBlurUtils.clearMemberBlendColor(mMinuteTextStyle1);
                }
                // Returns here so the full clear below runs only when background blur is
                // unsupported or high text contrast is on.
                return;
            }
            // Fallback that clears the blur and blend colors of every view in both containers,
            // ignoring the auto-color flags.
            MiuiBlurUtils.clearContainerPassBlur(mClockContainerStyle1);
            MiuiBlurUtils.clearMemberBlendColor(mDateTextStyle1);
            MiuiBlurUtils.clearMemberBlendColor(mWeekTextStyle1);
            MiuiBlurUtils.clearMemberBlendColor(mNotificationDateTextStyle1);
            MiuiBlurUtils.clearMemberBlendColor(mHourTextStyle1);
            MiuiBlurUtils.clearMemberBlendColor(mMinuteTextStyle1);
            MiuiBlurUtils.clearContainerPassBlur(mClockContainerStyle2);
            MiuiBlurUtils.clearMemberBlendColor(mHourTextStyle2);
            MiuiBlurUtils.clearMemberBlendColor(mMinuteTextStyle2);
        }
    }

    /**
     * Pushes new gradient weights to the visible container, but only while the gradual effect is
     * active and advanced visual effects are supported.
     */
    @Override
    public void updateGradientEffectColor(float[] weights) {
        super.updateGradientEffectColor(weights);
        if (mClockInfo == null) {
            return;
        }
        if (ClockEffectUtils.isGradualType(mClockInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            if (mClockInfo.getClockStyle() == 5) {
                MiuiBlurUtils.setGradientBlurMethod(mClockContainerStyle1, weights, getScaleByGradientDesign());
            } else {
                MiuiBlurUtils.setGradientBlurMethod(mClockContainerStyle2, weights, getScaleByGradientDesign());
            }
        }
    }

    /**
     * Sizes both containers from dimension resources. Each container block runs only after
     * binding, so a call made before the views exist skips that block.
     */
    @Override
    protected void updateViewsLayoutParams() {
        super.updateViewsLayoutParams();
        if (mClockContainerStyle1 != null) {
            int width = getDimen(R.dimen.miui_magazine_c_clock_style1_width);
            mClockContainerStyle1.getLayoutParams().width = (int) (width * mDeviceScale);
            float textSize = getDimen(R.dimen.miui_magazine_c_clock_style1_text_size) * mDeviceScale;
            mDateTextStyle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mHourTextStyle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // The notification date uses the style-2 date size and is not multiplied by
            // mDeviceScale.
            mNotificationDateTextStyle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.miui_magazine_c_clock_style2_date_text_size));
            mMinuteTextStyle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mClockContainerStyle1.getLayoutParams();
            // When isJ18 is true and the screen is not large, fixed unscaled margins replace the
            // scaled ones.
            if (DeviceConfig.isJ18() && !DeviceConfig.inLargeScreen(mContext)) {
                params.setMarginStart((int) getDimen(R.dimen.miui_magazine_c_clock_style1_margin_start_j18));
                params.topMargin = (int) getDimen(R.dimen.miui_magazine_c_clock_style1_margin_top_j18);
            } else {
                params.setMarginStart((int) (mDeviceScale * getDimen(R.dimen.miui_magazine_c_clock_style1_margin_start)));
                params.topMargin = (int) (mDeviceScale * getDimen(R.dimen.miui_magazine_c_clock_style1_margin_top));
            }
            // Assigning the edited params back makes the view apply the new width and margins.
            mClockContainerStyle1.setLayoutParams(params);
        }
        if (mClockContainerStyle2 != null) {
            // The style-2 date size is unscaled, unlike the container width computed just after
            // it.
            mDateTextStyle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.miui_magazine_c_clock_style2_date_text_size));
            int width = getDimen(R.dimen.miui_magazine_c_clock_style2_width);
            mClockContainerStyle2.getLayoutParams().width = (int) (width * mDeviceScale);
            final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)mClockContainerStyle2.getLayoutParams();
            if (DeviceConfig.isJ18() && !DeviceConfig.inLargeScreen(mContext)) {
                params.topMargin = (int) getDimen(R.dimen.miui_magazine_c_clock_style2_margin_top_j18);
            } else {
                params.topMargin = (int) (mDeviceScale * getDimen(R.dimen.miui_magazine_c_clock_style2_margin_top));
            }
            final ConstraintLayout.LayoutParams dateTextParams = (ConstraintLayout.LayoutParams) mDateTextStyle2.getLayoutParams();
            // The same device test as above chooses the date's top margin, and neither choice is
            // scaled.
            if (DeviceConfig.isJ18() && !DeviceConfig.inLargeScreen(mContext)) {
                dateTextParams.topMargin = (int) getDimen(R.dimen.miui_magazine_c_clock_style2_date_margin_top_j18);
            } else {
                dateTextParams.topMargin = (int) getDimen(R.dimen.miui_magazine_c_clock_style2_date_margin_top);
            }
        }
    }

    /**
     * When contrast is switched off, the full layout pass is run again to put back the colors and
     * fonts of the style; when it is switched on, only the base class reacts.
     */
    @Override
    public void onHighTextContrastEnabledChanged(boolean enabled) {
        super.onHighTextContrastEnabledChanged(enabled);
        if (!enabled) {
            setClockStyleInfo();
        }
    }

}

/*
 * Draws a classic clock whose time shows either as one "hour:minute" line or as hour and minute on
 * two stacked lines, with a text area below for weather and health content. setClockStyleInfo
 * drives most of the work. It picks the line mode, presets weather and health from the style's
 * JSON once, relays out the views, starts async data fetches, clears old colour effects, shows or
 * hides the second line and finally renders the time. Fetch results come back through callbacks,
 * which apply them only while the view is attached, and the fetchers are released on detach.
 * setClockPalette and updateClockBlendColor apply the same visual effect to the text area and both
 * time views.
 */
package com.miui.clock.classic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;

import com.google.gson.Gson;
import com.miui.clock.tiny.ConstraintLayoutAccessibilityHelper;
import com.miui.clock.MiuiClockController;
import com.miui.clock.MiuiTextGlassView;
import com.miui.clock.R;
import com.miui.clock.module.ClassicContentStyle;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.module.Effect;
import com.miui.clock.module.HealthBean;
import com.miui.clock.module.MiuiClassicPlusClockInfo;
import com.miui.clock.module.WeatherBean;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.HealthFetcherController;
import com.miui.clock.utils.MiuiBlurUtils;
import com.miui.clock.utils.MutiDeviceDimenAdapter;
import com.miui.clock.utils.WeatherFetcherController;

import java.util.HashSet;
import java.util.Map;

import miuix.pickerwidget.date.Calendar;
import miuix.pickerwidget.date.DateUtils;

public class ClassicPlusClockView extends ClassicClockBaseView implements MiuiClockController.IClockView {
    /**
     * Letter spacing set on both time views at the end of every onScreenSizeChange, after the time
     * style has been applied.
     */
    private static final float LETTER_SPACEING = -0.02f;
    private ConstraintLayoutAccessibilityHelper mTimeDesc;
    /**
     * Screen width cached at inflate time; onConfigurationChanged refreshes it only while the
     * clock is not in edit mode.
     */
    private int mScreenWidth;
    private WeatherBean mWeatherBean;
    /**
     * Health data built up across fetches: the first result is kept, and later results are merged
     * into it for the types in healthType.
     */
    private HealthBean mHealthBean;
    private MiuiTextGlassView mTimeView;
    private MiuiTextGlassView mTimeView2;
    /**
     * True when the style's line-2 value is 72; it selects the two-line time layout and the
     * matching signature and gallery margins.
     */
    private boolean mNeedShowTimeView2;
    private Group mSecondLine;
    private Gson mGson;
    /**
     * Set once a preset JSON has been parsed, so presetData is not run again; it is also passed to
     * the weather fetcher.
     */
    private boolean mHasPresetData;
    private WeatherFetcherController mWeatherFetcherController;
    private HealthFetcherController mHealthFetcherController;
    private final HashSet<Integer> healthType = new HashSet<>();
    private TextPaint mStaticLayoutPaint = new TextPaint();

    public ClassicPlusClockView(Context context) {
        super(context);
    }

    public ClassicPlusClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassicPlusClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are looked up here, and later methods use them without null checks, so they
        // must not run before inflation finishes.
        mScreenWidth = DeviceConfig.getScreenRect(mContext).width();
        mTimeView = (MiuiTextGlassView) findViewById(R.id.time_view);
        mTimeView2 = (MiuiTextGlassView) findViewById(R.id.time_view2);
        mTimeView2.setSameNumberWidth(true); //第二行时间使用tnum字体
        mSecondLine = (Group) findViewById(R.id.second_line);
        mTimeDesc = (ConstraintLayoutAccessibilityHelper) findViewById(R.id.time_desc);
        updateSignatureText();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int nowWidth = DeviceConfig.getScreenRect(mContext).width();
        // The width is not updated while editing, so it keeps the pre-edit value until a later
        // configuration change outside edit mode.
        if (mScreenWidth != nowWidth && !mEditMode) {
            mScreenWidth = nowWidth;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the ConstraintSet is applied after the current layout pass instead of from
        // inside onSizeChanged.
        post(this::onScreenSizeChange);
    }

    private void onScreenSizeChange() {
        // Cloning the current constraints keeps every constraint not changed below; only the
        // margins, heights and widths listed here are rewritten.
        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        set.setMargin(R.id.text_area, ConstraintSet.TOP, MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.classic_plus_text_area_margin_top, false));
        set.setMargin(R.id.area1, ConstraintSet.TOP, getDimen(R.dimen.classic_plus_area1_time1_margin_top));
        set.setMargin(R.id.area2, ConstraintSet.TOP, getDimen(R.dimen.classic_plus_area2_time2_margin_top));
        set.constrainHeight(R.id.area1, getDimen(R.dimen.classic_plus_area1_time1_height));
        set.constrainHeight(R.id.area2, getDimen(R.dimen.classic_plus_area2_time2_height));
        // Depends on mNeedShowTimeView2, which is why setClockStyleInfo sets that flag before
        // calling this method.
        set.setMargin(R.id.signature_text_container, ConstraintSet.TOP, getDimen(mNeedShowTimeView2 ?
                R.dimen.classic_plus_signature_margin_top_two_line : R.dimen.classic_plus_signature_margin_top_single_line));
        set.constrainWidth(R.id.signature_text_container, getDimen(R.dimen.classic_text_signature_max_width));
        set.applyTo(this);
        mTextArea.onScreenSizeChange();
        if (mClockStyleInfo != null) {
            // Time styles are applied only when a style is known; the letter spacing below is
            // applied either way.
            ClassicClockTimeUtils.setClassicTimeStyle(mTimeView, mClockStyleInfo);
            ClassicClockTimeUtils.setClassicTimeStyle(mTimeView2, mClockStyleInfo);
        }
        mTimeView.setLetterSpacing(LETTER_SPACEING);
        mTimeView2.setLetterSpacing(LETTER_SPACEING);
        updateSignatureText();
    }

    @Override
    public void updateTime() {
        super.updateTime();
        // Hour comes from the calendar in 12- or 24-hour form according to m24HourFormat; the
        // minute is read directly.
        int hour = ClassicClockTimeUtils.getHourInt(m24HourFormat, mCalendar);
        int minute = mCalendar.get(Calendar.MINUTE);
        // In two-line mode hour and minute go to separate views, both formatted with the flag set
        // to true. In one-line mode the format string joins them, and the hour uses m24HourFormat
        // as its flag.
        if (mNeedShowTimeView2) {
            mTimeView.setText(ClassicClockTimeUtils.getTimeString(hour, true));
            mTimeView2.setText(ClassicClockTimeUtils.getTimeString(minute, true));
        } else {
            mTimeView.setText(mContext.getString(R.string.format_hour_minute,
                    ClassicClockTimeUtils.getTimeString(hour, m24HourFormat), ClassicClockTimeUtils.getTimeString(minute, true)));
            // Emptied so no stale minute remains in the second view while the second-line group is
            // hidden.
            mTimeView2.setText("");
        }
        Log.d(TAG, "mNeedShowTimeView2=" + mNeedShowTimeView2 + " mTimeView2=[" + mTimeView2.getText() + "]");
        // 24h / 12h format flag combined with the time display flags
        int minuteDescFlag = m24HourFormat ? 32 : 16;
        // The accessibility description is formatted from the current system time, not from
        // mCalendar.
        mTimeDesc.setContentDescription(DateUtils.formatDateTime(getContext(), System.currentTimeMillis(), minuteDescFlag | 0x4c));
    }

    @Override
    @SuppressLint("UnclosedTrace")
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);
        // Must be set before onScreenSizeChange and updateTime, since both branch on it.
        mNeedShowTimeView2 = mClockStyleInfo.getClassicLine2() == 72;
        // Preset runs at most once per view, and only when the style allows it; a preset with no
        // parsable JSON leaves the flag false, so a later call tries again.
        if (!mHasPresetData && !mClockStyleInfo.isUnablePresetData()) {
            presetData(mClockStyleInfo.getWeatherJson(), mClockStyleInfo.getHealthJson());
        }
        if (isAODType()) {
            // For AOD display the font weight is scaled and written back into the style info
            // itself.
            mClockStyleInfo.setClockWeight((int) (mClockStyleInfo.getClockWeight() * ClassicClockTimeUtils.getClassicAodFontWeightRadio()));
        }
        onScreenSizeChange();
        mClockStyleInfo.getOriginMagazineColor();
        // Runs after presetData so the fetcher sees the updated mHasPresetData flag.
        queryDataAsync();
        clearColorEffect(false);

        // Equal-width digits on the first line only in two-line mode, where it holds just the
        // hour; the second line always uses them.
        mTimeView.setSameNumberWidth(mNeedShowTimeView2);
        if (mNeedShowTimeView2) {
            mSecondLine.setVisibility(VISIBLE);
            setMarginTop(R.id.magazine_info_container, getDimen(R.dimen.classic_gallery_area_margin_top_double_line));
        } else {
            mSecondLine.setVisibility(GONE);
            setMarginTop(R.id.magazine_info_container, getDimen(R.dimen.classic_gallery_area_margin_top_single_line));
        }
        // Rendered last so the text matches the line mode and visibility chosen above.
        updateTime();
    }

    @Override
    protected void queryDataAsync() {
        Context userContext = WeatherFetcherController.Companion.getSpecialContext(mContext, mCurrentUserId);
        if (hasWeatherType()) {
            if (mWeatherFetcherController == null) {
                mWeatherFetcherController = new WeatherFetcherController();
            }
            // The callback may fire after detach, so results are applied only while the view is
            // attached to a window.
            mWeatherFetcherController.fetchWeatherData(userContext, mHasPresetData, bean -> {
                if (isAttachedToWindow()) {
                    updateWeather(bean);
                }
            });
        }
        updateHealthTypeList();
        if (healthType.size() > 0) {
            if (mHealthFetcherController == null) {
                mHealthFetcherController = new HealthFetcherController();
            }
            mHealthFetcherController.fetchHealthData(userContext, healthType, new HealthFetcherController.Callback() {
                @Override
                public void updateHealth(HealthBean bean) {
                    if (ClassicPlusClockView.this.isAttachedToWindow()) {
                        ClassicPlusClockView.this.updateHealth(bean);
                    }
                }
            });
        }
    }

    private boolean hasWeatherType() {
        return ClassicContentStyle.Weather.isWeatherType(mClockStyleInfo.getClassicLine1())
                || ClassicContentStyle.Weather.isWeatherType(mClockStyleInfo.getClassicLine3());
    }

    private void updateHealthTypeList() {
        healthType.clear();
        addType(mClockStyleInfo.getClassicLine1());
        addType(mClockStyleInfo.getClassicLine3());
    }

    /**
     * Non-health types are ignored; type 507 is expanded into its component types instead of being
     * requested itself.
     */
    private void addType(int type) {
        if (ClassicContentStyle.Health.isHealthType(type)) {
            // type 507 needs the data of types 502, 500 and 508
            if (type == 507) {
                healthType.add(502);
                healthType.add(500);
                healthType.add(508);
            } else {
                healthType.add(type);
            }
        }
    }

    @Override
    public void updateColor(ClockStyleInfo clockStyleInfo) {
        // Only the plus clock info type updates colours; any other type, or null, returns before
        // the base class runs.
        if (!(clockStyleInfo instanceof MiuiClassicPlusClockInfo)) {
            return;
        }
        super.updateColor(clockStyleInfo);
        if (clockStyleInfo == null) {
            return;
        }
        // Colours are read from mClockStyleInfo, as set by the base class, rather than from the
        // argument.
        ClassicClockTimeUtils.setClassicTimeColor(mTimeView, mClockStyleInfo);
        ClassicClockTimeUtils.setClassicTimeColor(mTimeView2, mClockStyleInfo);
    }

    @Override
    public View getIClockView(ClockViewType type) {
        // Exposes this clock's own views for the text and both time areas; other view types are
        // resolved by the base class.
        switch (type) {
            case TEXT_AREA:
                return mTextArea;
            case TIME_AREA:
                return mTimeView;
            case TIME_AREA2:
                return mTimeView2;
            default:
                return super.getIClockView(type);
        }
    }

    @Override
    public float getTopMargin() {
        // Reads the plain dimension, while onScreenSizeChange sets this margin through the
        // multi-device dimension adapter.
        return getDimen(R.dimen.classic_plus_text_area_margin_top);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void setClockPalette(int blendColor, boolean reverse, Map<String, Integer> textColorMode, boolean force) {
        super.setClockPalette(blendColor, reverse, textColorMode, force);
        // 辅助功能：关闭高对比度才有特效和取色的功能
        if (DeviceConfig.isHighTextContrastEnabled(mContext)) {
            return;
        }
        if (mClockStyleInfo == null) {
            return;
        }
        //色块取色
        if (ClockEffectUtils.isGradualType(mClockStyleInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            //no implement
        } else if (ClockEffectUtils.isDifferenceType(mClockStyleInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            if (!ClockStyleInfo.isAODType(mClockStyleInfo.getDisplayType())) {    // AOD取色数据会传进来，但是这个是亮屏算法，AOD不生效
                // Difference effect: the container is marked and every member gets the same blend
                // colour, the full-AOD blend colour when in full AOD.
                MiuiBlurUtils.setDiffEffectContainer(this, mClockStyleInfo.isMultiWindowBlur());
                int memberColor = ClockStyleInfo.isFullAODType(mClockStyleInfo.getDisplayType()) ?
                        mClockStyleInfo.getFullAodBlendColor() : mClockStyleInfo.getBlendColor();
                MiuiBlurUtils.setMemberDiffEffectColor(mTextArea, memberColor);
                MiuiBlurUtils.setMemberDiffEffectColor(mTimeView, memberColor);
                MiuiBlurUtils.setMemberDiffEffectColor(mTimeView2, memberColor);
            }
        } else if (ClockEffectUtils.isGlowType(mClockStyleInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            //高亮提取颜色
            Effect.Glow param = Effect.GlowEffect.getGlowParam(mClockStyleInfo.getBlendColor());
            MiuiBlurUtils.setGlowEffectContainer(this);
            boolean enableAOD = ClockStyleInfo.isAODType(mClockStyleInfo.getDisplayType());
            boolean enableFullAOD = ClockStyleInfo.isFullAODType(mClockStyleInfo.getDisplayType());
            MiuiBlurUtils.setGlowEffectMethod(mTextArea, param, enableAOD, enableFullAOD);
            MiuiBlurUtils.setGlowEffectMethod(mTimeView, param, enableAOD, enableFullAOD);
            MiuiBlurUtils.setGlowEffectMethod(mTimeView2, param, enableAOD, enableFullAOD);

        } else if (ClockEffectUtils.isBlurMixType(mClockStyleInfo.getClockEffect()) && DeviceConfig.supportBackgroundBlur(mContext)) {
            if (!ClockStyleInfo.isAODType(mClockStyleInfo.getDisplayType())) {
                // Blur mix: full AOD swaps in the full-AOD blend and primary colours, and the
                // reverse flag only takes effect outside full AOD.
                boolean enableFullAOD = ClockStyleInfo.isFullAODType(mClockStyleInfo.getDisplayType());
                int mixColor = enableFullAOD ? mClockStyleInfo.getFullAodBlendColor() : mClockStyleInfo.getBlendColor();
                int mixPlusColor = enableFullAOD ? mClockStyleInfo.getFullAodPrimaryColor() : mClockStyleInfo.getPrimaryColor();
                // Container pass blur can be turned off by the style; the members still get their
                // blend colours.
                if (!mClockStyleInfo.isDisableContainerPassBlur()) {
                    MiuiBlurUtils.setContainerPassBlur(this, getDimen(R.dimen.miui_classic_plus_clock_blur_radius), mClockStyleInfo.isMultiWindowBlur());
                }
                MiuiBlurUtils.setMemberBlendColors(mTextArea, !enableFullAOD && reverse, mixColor, mixPlusColor);
                MiuiBlurUtils.setMemberBlendColors(mTimeView, !enableFullAOD && reverse, mixColor, mixPlusColor);
                MiuiBlurUtils.setMemberBlendColors(mTimeView2, !enableFullAOD && reverse, mixColor, mixPlusColor);
            } else {
                // 息屏与亮屏主颜色分开，进行融合OP
                mClockStyleInfo.setAodPrimaryColor(mClockStyleInfo.getAodBlendColor());
            }
        }
    }

    @Override
    public void clearColorEffect(boolean removeOld) {
        if (mClockStyleInfo == null) {
            return;
        }
        // Before OS2 no effects are set up, so there is nothing to clear.
        if (ClockEffectUtils.isLessThanOS2()) {
            return;
        }
        // Clears the container first, then the text area and both time views, passing removeOld
        // through unchanged.
        ClockEffectUtils.clearClockEffectsContainer(this, mClockStyleInfo, removeOld);
        ClockEffectUtils.clearClockEffectsView(mTextArea, mClockStyleInfo, removeOld);
        ClockEffectUtils.clearClockEffectsView(mTimeView, mClockStyleInfo, removeOld);
        ClockEffectUtils.clearClockEffectsView(mTimeView2, mClockStyleInfo, removeOld);
    }

    @Override
    protected void onLanguageChanged() {
        // After a language change the time is restyled and re-rendered, and data is fetched again.
        super.onLanguageChanged();
        if (mClockStyleInfo != null) {
            ClassicClockTimeUtils.setClassicTimeStyle(mTimeView, mClockStyleInfo);
            ClassicClockTimeUtils.setClassicTimeStyle(mTimeView2, mClockStyleInfo);
        }
        updateTime();
        queryDataAsync();
    }

    @Override
    public void setEditMode(boolean isInEditMode) {
        super.setEditMode(isInEditMode);
        // In edit mode the text area gets a fixed height; otherwise it wraps its content.
        ViewGroup.LayoutParams lp = mTextArea.getLayoutParams();
        lp.height = isInEditMode ? getDimen(R.dimen.classic_plus_text_area_height) : ViewGroup.LayoutParams.WRAP_CONTENT;
        mTextArea.setLayoutParams(lp);
    }

    /**
     * Each JSON string is parsed on its own, and a failure only logs and leaves that bean null.
     * For example, an empty weather string with valid health JSON presets health only, passes a
     * null weather bean and sets mHasPresetData. If both strings are empty it returns before
     * creating Gson.
     */
    private void presetData(String weatherJson, String healthJson) {
        boolean isWeatherJsonEmpty = TextUtils.isEmpty(weatherJson);
        boolean isHealthJsonEmpty = TextUtils.isEmpty(healthJson);
        Log.i(TAG, "presetData this = " + this + ", weatherEmpty = " + isWeatherJsonEmpty + ", healthEmpty = " + isHealthJsonEmpty);
        if (isWeatherJsonEmpty && isHealthJsonEmpty) {
            return;
        }
        checkGson();
        WeatherBean weatherBean = null;
        HealthBean healthBean = null;
        if (!isWeatherJsonEmpty) {
            try {
                weatherBean = mGson.fromJson(weatherJson, WeatherBean.class);
            } catch (Exception e) {
                Log.i(TAG, "presetData weather convert fail");
            }
        }
        if (!isHealthJsonEmpty) {
            try {
                healthBean = mGson.fromJson(healthJson, HealthBean.class);
            } catch (Exception e) {
                Log.i(TAG, "presetData health convert fail");
            }
        }
        if (healthBean != null || weatherBean != null) {
            mHasPresetData = true;
            mTextArea.presetData(healthBean, weatherBean);
        }
    }

    /**
     * Gson is created lazily, only once some preset JSON is present.
     */
    private void checkGson() {
        if (mGson == null) {
            mGson = new Gson();
        }
    }

    private void updateWeather(WeatherBean weatherBean) {
        mWeatherBean = weatherBean;
        if (ClassicContentStyle.Weather.isWeatherType(mClockStyleInfo.getClassicLine1())) {
            mTextArea.updateWeather(weatherBean);
        }
    }

    private void updateHealth(HealthBean healthBean) {
        // The first result becomes the stored bean; later ones merge into it for the requested
        // types, so values from earlier fetches can stay visible.
        if (mHealthBean != null) {
            mHealthBean.updateData(healthBean, healthType);
        } else {
            mHealthBean = healthBean;
        }
        Log.d(TAG, "Current Health Data:[" + mHealthBean.toString() + "]");
        if (ClassicContentStyle.Health.isHealthType(mClockStyleInfo.getClassicLine1())) {
            mTextArea.updateHealth(mHealthBean);
        }
    }

    @Override
    public void updateClockColor(int clockColor, int clockDarkColor) {
        // Plain colour path: the same colour is applied to the text area and both time views.
        super.updateClockColor(clockColor, clockDarkColor);
        mTextArea.setTextColor(clockColor);
        mTimeView.setTextColor(clockColor);
        mTimeView2.setTextColor(clockColor);
    }

    @Override
    public void updateClockBlendColor(int clockColor, int clockDarkColor, int blendColor, int preBlendColor) {
        super.updateClockBlendColor(clockColor, clockDarkColor, blendColor, preBlendColor);
        // Without background blur support it falls back to plain colouring and skips all blend
        // effects.
        if (!DeviceConfig.supportBackgroundBlur(mContext)) {
            updateClockColor(clockColor, clockDarkColor);
            return;
        }
        boolean enableAOD = ClockStyleInfo.isAODType(mClockStyleInfo.getDisplayType());
        boolean enableFullAOD = ClockStyleInfo.isFullAODType(mClockStyleInfo.getDisplayType());
        // The dark-text flag and alpha both come from mTextDark and are passed to each
        // setClockEffectsView call below.
        boolean isDarkTextColor = updateTextDark(mTextDark);
        int alpha = getTextDarkAlpha(mTextDark);
        // With no shared blur container, this view becomes the effects container. Otherwise its
        // own pass blur is cleared and every member is pointed at the shared container.
        if (mBackgroundBlurContainer == null) {
            Log.w(TAG, "not blend background view container");
            ClockEffectUtils.setClockEffectsContainer(this, getDimen(R.dimen.miui_eastern_art_c_clock_blur_radius),
                    mClockStyleInfo, enableAOD, enableFullAOD);
        } else {
            MiuiBlurUtils.clearContainerPassBlur(this);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mTextArea, mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mTimeView, mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mTimeView2, mBackgroundBlurContainer);
        }
        // The text area gets 0 as its primary colour, while both time views use the style's
        // primary colour.
        ClockEffectUtils.setClockEffectsView(mTextArea, mClockStyleInfo, isDarkTextColor, clockColor,
                0, blendColor, enableAOD, enableFullAOD, alpha);
        ClockEffectUtils.setClockEffectsView(mTimeView, mClockStyleInfo, isDarkTextColor, clockColor,
                mClockStyleInfo.getPrimaryColor(), blendColor, enableAOD, enableFullAOD, alpha);
        ClockEffectUtils.setClockEffectsView(mTimeView2, mClockStyleInfo, isDarkTextColor, clockColor,
                mClockStyleInfo.getPrimaryColor(), blendColor, enableAOD, enableFullAOD, alpha);

        // Blur mix adds an extra background blend colour to the text area, but not while moving to
        // full AOD.
        if (ClockEffectUtils.isBlurMixType(mClockStyleInfo.getClockEffect()) && !isToFullAod()) {
            MiuiBlurUtils.addMiBackgroundBlendColor(mTextArea, blendColor, 200);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Fetchers are reset and dropped on detach; queryDataAsync creates new ones when data is
        // fetched again.
        if (mWeatherFetcherController != null) {
            mWeatherFetcherController.reset();
            mWeatherFetcherController = null;
        }
        if (mHealthFetcherController != null) {
            mHealthFetcherController.reset();
            mHealthFetcherController = null;
        }
    }

    @Override
    public int getGalleryGravity() {
        // The gallery area is centred horizontally for this clock.
        return Gravity.CENTER_HORIZONTAL;
    }

    @Override
    protected boolean isPlus() {
        // Tells the base class this is the plus variant of the classic clock.
        return true;
    }
}

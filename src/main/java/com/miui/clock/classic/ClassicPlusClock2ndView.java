package com.miui.clock.classic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.core.graphics.ColorUtils;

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
import com.miui.clock.module.MiuiClassicPlusClock2ndInfo;
import com.miui.clock.module.WeatherBean;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.HealthFetcherController;
import com.miui.clock.utils.MiuiBlurUtils;
import com.miui.clock.utils.MutiDeviceDimenAdapter;
import com.miui.clock.utils.WeatherFetcherController;

import java.util.HashSet;
import java.util.Map;

import miuix.androidbasewidget.widget.ClearableEditText;
import miuix.pickerwidget.date.Calendar;
import miuix.pickerwidget.date.DateUtils;

/**
 * Exposes its subviews to callers through getIClockView, so a caller can address each area by a
 * ClockViewType without knowing the layout ids.
 */
public class ClassicPlusClock2ndView extends ClassicClockBaseView implements MiuiClockController.IClockView {
    /**
     * Carries only the spoken description of the current date and time, which updateTime rewrites
     * on every tick.
     */
    private ConstraintLayoutAccessibilityHelper mTimeDesc;
    protected ClassicTextAreaView mTextArea2;
    private MiuiTextGlassView mTimeView;
    /**
     * Shows the minutes in two-line mode; in one-line mode updateTime sets it to an empty string.
     */
    private MiuiTextGlassView mTimeView2;
    /**
     * Group holding the second time line; it is visible only when mNeedShowTimeView2 is true.
     */
    private Group mSecondLine;
    /**
     * Editable copy of the signature, used in place of mSignatureText while the clock is in edit
     * mode.
     */
    private ClearableEditText mSignatureTextInEditor;
    /**
     * Last known screen width, compared in onConfigurationChanged so that the layout is redone
     * only when the width really changes.
     */
    private int mScreenWidth;
    private HealthFetcherController mHealthFetcherController;
    private WeatherFetcherController mWeatherFetcherController;
    private HealthBean mHealthBean;
    private WeatherBean mWeatherBean;
    private final HashSet<Integer> healthType = new HashSet<>();
    /**
     * Created lazily by checkGson, so it exists only once preset JSON has actually had to be
     * parsed.
     */
    private Gson mGson;
    /**
     * Set once presetData has parsed at least one bean; no shown code clears it, so preset JSON is
     * applied only once per view instance.
     */
    private boolean mHasPresetData;
    private boolean mNeedShowTimeView2;
    private TextPaint mStaticLayoutPaint = new TextPaint();

    public ClassicPlusClock2ndView(Context context) {
        super(context);
    }

    public ClassicPlusClock2ndView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ClassicPlusClock2ndView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Record the width at inflation so that the first configuration change has a value to
        // compare against.
        mScreenWidth = DeviceConfig.getScreenRect(mContext).width();
        mTimeView = findViewById(R.id.time_view);
        mTimeView2 = findViewById(R.id.time_view2);
        mTimeView2.setSameNumberWidth(true);
        mSecondLine = findViewById(R.id.second_line);
        mTextArea2 = findViewById(R.id.text_area2);
        // Share the base view's calendar so that both text areas and the time views format the
        // same instant.
        mTextArea2.setCalendar(mCalendar);
        mTimeDesc = findViewById(R.id.time_desc);
        mSignatureTextInEditor = findViewById(R.id.signature_text_edit);
        // Apply the signature size and typeface immediately, before any style info arrives.
        updateSignatureText();
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        int width = DeviceConfig.getScreenRect(mContext).width();
        // Width changes during edit mode are ignored and mScreenWidth keeps its old value, so the
        // next configuration change outside edit mode still sees the difference and relays out.
        if (mScreenWidth != width && !mEditMode) {
            mScreenWidth = width;
            onScreenSizeChange();
        }
    }

    private void onScreenSizeChange() {
        // Clone the current constraints so that only the margins and heights set below change. The
        // side argument 3 is ConstraintSet.TOP.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        constraintSet.setMargin(R.id.text_area, 3, MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(),
                R.dimen.classic_plus_2nd_text_area_margin_top, false));
        constraintSet.setMargin(R.id.area1, 3, getDimen(R.dimen.classic_plus_2nd_area1_time1_margin_top));
        constraintSet.setMargin(R.id.area2, 3, getDimen(R.dimen.classic_plus_2nd_area2_time2_margin_top));
        constraintSet.constrainHeight(R.id.area1, getDimen(R.dimen.classic_plus_2nd_area1_time1_height));
        constraintSet.constrainHeight(R.id.area2, getDimen(R.dimen.classic_plus_2nd_area2_time2_height));
        // The signature's top margin depends on mNeedShowTimeView2, so this method must run after
        // that flag is set, as setClockStyleInfo ensures.
        constraintSet.setMargin(R.id.signature_text_container, 3,
                getDimen(mNeedShowTimeView2 ? R.dimen.classic_plus_2nd_signature_margin_top_two_line
                        : R.dimen.classic_plus_2nd_signature_margin_top_single_line));
        constraintSet.applyTo(this);
        mTextArea.onScreenSizeChange();
        mTextArea2.onScreenSizeChange();
        updateSignatureText();
        mSignatureText.setMaxWidth(getDimenPX(R.dimen.classic_text_signature_max_width));
        mSignatureTextInEditor.setMaxWidth(getDimenPX(R.dimen.classic_text_signature_max_width));
        // Time styling needs style info, which stays null until the first setClockStyleInfo call;
        // before then the time views keep their old style.
        if (mClockStyleInfo != null) {
            ClassicClockTimeUtils.setClassicTimeStyle(mTimeView, mClockStyleInfo);
            ClassicClockTimeUtils.setClassicTimeStyle(mTimeView2, mClockStyleInfo);
        }
    }

    /**
     * Both signature views get the same pixel size and MiSans weight, so switching between the
     * shown text and the editor does not change how the text looks.
     */
    public void updateSignatureText() {
        mSignatureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionFloat(R.dimen.classic_text_signature_text_size));
        mSignatureTextInEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionFloat(R.dimen.classic_text_signature_text_size));
        mSignatureText.setTypeface(FontUtils.getMiSans(380));
        mSignatureTextInEditor.setTypeface(FontUtils.getMiSans(380));
    }

    /**
     * Plain pass-through to getDimen; it adds no conversion of its own.
     */
    private int getDimenPX(int resId) {
        return getDimen(resId);
    }

    @Override
    public void updateTime() {
        super.updateTime();
        mTextArea2.updateTime();
        // The hour is taken in 12- or 24-hour form according to m24HourFormat, while the minute is
        // read straight from the shared calendar.
        int hourInt = ClassicClockTimeUtils.getHourInt(m24HourFormat, this.mCalendar);
        int minute = mCalendar.get(Calendar.MINUTE);
        // In two-line mode, hour and minute go into separate views; otherwise the
        // format_hour_minute string joins both into mTimeView.
        if (mNeedShowTimeView2) {
            mTimeView.setText(ClassicClockTimeUtils.getTimeString(hourInt, true));
            mTimeView2.setText(ClassicClockTimeUtils.getTimeString(minute, true));
        } else {
            mTimeView.setText(mContext.getString(R.string.format_hour_minute,
                    ClassicClockTimeUtils.getTimeString(hourInt, true),
                    ClassicClockTimeUtils.getTimeString(minute, true)));
            // Clearing the minute view keeps stale minutes from showing if the clock has just
            // switched from two lines to one.
            mTimeView2.setText("");
        }
        Log.d(TAG, "mNeedShowTimeView2=" + mNeedShowTimeView2 + " mTimeView2=[" + mTimeView2.getText() + "]");
        // The 24-hour setting chooses one of two flag values; this is OR-ed with fixed flags for
        // the accessibility date-time text.
        int i = m24HourFormat ? 32 : 16;
        mTimeDesc.setContentDescription(DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
                i | 0xc | 0x40));
    }

    @SuppressLint("UnclosedTrace")
    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);
        mNeedShowTimeView2 = mClockStyleInfo.getClassicLine2() == 72;
        mTextArea2.initData(mClockStyleInfo, mClockStyleInfo.getClassicLine3());
        // Preset data is applied once, and only if the style info allows it, so cached weather or
        // health can show before the first fetch returns.
        if (!mHasPresetData && !mClockStyleInfo.isUnablePresetData()) {
            presetData(mClockStyleInfo.getWeatherJson(), mClockStyleInfo.getHealthJson());
        }
        int magazineColor = mClockStyleInfo.getOriginMagazineColor();
        if (magazineColor != 0) {
            // Alpha 153 of 255 is 60% opacity applied to the magazine color; a magazine color of 0
            // skips this step.
            int color = ColorUtils.setAlphaComponent(magazineColor, 153);
            mSignatureText.setTextColor(color);
            mSignatureTextInEditor.setTextColor(color);
        }
        // Start fetching after the preset, because the weather fetch receives mHasPresetData.
        queryDataAsync();
        // Outside edit mode, the static signature replaces the editor and the layout is redone for
        // the current screen. In edit mode the editor's visibility is left to setEditMode.
        if (!mEditMode) {
            mSignatureText.setVisibility(View.VISIBLE);
            mSignatureTextInEditor.setVisibility(View.GONE);
            onScreenSizeChange();
        } else {
            mSignatureText.setVisibility(View.GONE);
        }
        // Remove effects left by the previous style before the views are restyled; setClockPalette
        // can add them back later.
        clearColorEffect(false);
        // Equal digit widths are used for the hour view only in two-line mode.
        mTimeView.setSameNumberWidth(mNeedShowTimeView2);
        if (mNeedShowTimeView2) {
            mSecondLine.setVisibility(View.VISIBLE);
            setMarginTop(R.id.magazine_info_container,
                    getDimen(R.dimen.classic_gallery_area_margin_top_double_line));
        } else {
            mSecondLine.setVisibility(View.GONE);
            setMarginTop(R.id.magazine_info_container,
                    getDimen(R.dimen.classic_gallery_area_margin_top_single_line));
        }
        ClassicClockTimeUtils.setClassicTimeStyle(mTimeView, mClockStyleInfo);
        ClassicClockTimeUtils.setClassicTimeStyle(mTimeView2, mClockStyleInfo);
        // The primary color is set after the magazine color above, so this color is the one that
        // remains on both signature views.
        mSignatureText.setTextColor(mClockStyleInfo.getPrimaryColor());
        mSignatureTextInEditor.setTextColor(mClockStyleInfo.getPrimaryColor());
        if (mClockStyleInfo.getClassicLine5() != 0 && !isAODType()) {
            String signature = mClockStyleInfo.getSignature();
            if (TextUtils.isEmpty(signature)) {
                mSignatureText.setVisibility(View.GONE);
            } else if (!isEditMode()) {
                mSignatureText.setVisibility(View.VISIBLE);
                mSignatureText.setText(signature);
            } else {
                mSignatureTextInEditor.setText(signature);
                // Put the cursor after the last character so that typing continues the existing
                // signature.
                mSignatureTextInEditor.setSelection(mSignatureTextInEditor.getText().length());
            }
            Log.d(TAG, "set signature=[" + signature + "]");
        } else {
            mSignatureText.setVisibility(View.GONE);
            mSignatureText.setText("");
        }
        // Refresh the time last so the text matches the mode and styles chosen above.
        updateTime();
    }

    protected void queryDataAsync() {
        // Fetches run against a context for the current user, shared by the weather and the health
        // request.
        Context specialContext =
                WeatherFetcherController.Companion.getSpecialContext(mContext, mCurrentUserId);
        if (hasWeatherType()) {
            if (mWeatherFetcherController == null) {
                mWeatherFetcherController = new WeatherFetcherController();
            }
            // Results that arrive after the view has detached are dropped, so a finished fetch
            // cannot update a view that is no longer shown.
            mWeatherFetcherController.fetchWeatherData(specialContext, mHasPresetData, weatherBean -> {
                if (isAttachedToWindow()) {
                    updateWeather(weatherBean);
                }
            });
        }
        // Health types must be rebuilt before the size check; an empty set means neither line
        // shows health data and no health fetch starts.
        updateHealthTypeList();
        if (healthType.size() > 0) {
            if (mHealthFetcherController == null) {
                mHealthFetcherController = new HealthFetcherController();
            }
            mHealthFetcherController.fetchHealthData(specialContext, healthType, new HealthFetcherController.Callback() {
                @Override
                public void updateHealth(@Nullable HealthBean healthBean) {
                    if (ClassicPlusClock2ndView.this.isAttachedToWindow()) {
                        ClassicPlusClock2ndView.this.updateHealth(healthBean);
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

    private void addType(int style) {
        if (ClassicContentStyle.Health.isHealthType(style)) {
            // The combined style needs three separate health data types
            if (style == 507) {
                healthType.add(502);
                healthType.add(500);
                healthType.add(508);
                return;
            }
            healthType.add(style);
        }
    }

    @Override
    public void updateColor(ClockStyleInfo clockStyleInfo) {
        // Any other kind of style info, including null, returns before the base class runs.
        if (!(clockStyleInfo instanceof MiuiClassicPlusClock2ndInfo)) {
            return;
        }
        super.updateColor(clockStyleInfo);
        mTextArea2.initData(mClockStyleInfo, mClockStyleInfo.getClassicLine3());
        if (clockStyleInfo == null) {
            return;
        }
        ClassicClockTimeUtils.setClassicTimeColor(mTimeView, mClockStyleInfo);
        ClassicClockTimeUtils.setClassicTimeColor(mTimeView2, mClockStyleInfo);
        // Same 60% alpha rule as in setClockStyleInfo, applied again because the base class may
        // have changed the color.
        int magazineColor = mClockStyleInfo.getOriginMagazineColor();
        if (magazineColor != 0) {
            int color = ColorUtils.setAlphaComponent(magazineColor, 153);
            mSignatureText.setTextColor(color);
            mSignatureTextInEditor.setTextColor(color);
        }
        // Redraws the time text so the new colors appear at once.
        updateTime();
    }

    @Override
    public View getIClockView(ClockViewType clockViewType) {
        switch (clockViewType) {
            case TEXT_AREA: return mTextArea;
            case TEXT_AREA2: return mTextArea2;
            case TIME_AREA: return mTimeView;
            case TIME_AREA2: return mTimeView2;
            case SIGNATURE_AREA: return mSignatureText;
            case SIGNATURE_EDIT_AREA: return mSignatureTextInEditor;
            default: return super.getIClockView(clockViewType);
        }
    }

    @Override
    public float getTopMargin() {
        return getDimen(R.dimen.classic_plus_2nd_text_area_margin_top);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void setClockPalette(int choosePaletteType, boolean textDark, Map<String, Integer> palette, boolean wallpaperSupportDepth) {
        super.setClockPalette(choosePaletteType, textDark, palette, wallpaperSupportDepth);
        // The hint color is set before the early returns, so it follows textDark even when high
        // text contrast turns effects off.
        mSignatureTextInEditor.setHintTextColor(mContext.getResources().getColor(textDark ?
                R.color.classic_color_black_40 : R.color.classic_color_white_60));
        // With high text contrast enabled, no effect is applied; onHighTextContrastEnabledChanged
        // calls this method again once contrast is turned off.
        if (DeviceConfig.isHighTextContrastEnabled(mContext)) {
            return;
        }
        if (mClockStyleInfo == null) {
            return;
        }
        // At most one effect branch runs, tested in order; each needs device support. The gradual
        // effect does nothing in this view.
        if (ClockEffectUtils.isGradualType(mClockStyleInfo.getClockEffect())
                && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            // NOOP
        } else if (ClockEffectUtils.isDifferenceType(mClockStyleInfo.getClockEffect())
                && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            // The difference effect is skipped on AOD; full AOD uses its own blend color and every
            // other type uses the normal one.
            if (!ClockStyleInfo.isAODType(mClockStyleInfo.getDisplayType())) {
                MiuiBlurUtils.setDiffEffectContainer(this, mClockStyleInfo.isMultiWindowBlur());
                int fullAodBlendColor = ClockStyleInfo.isFullAODType(mClockStyleInfo.getDisplayType()) ?
                        mClockStyleInfo.getFullAodBlendColor() : mClockStyleInfo.getBlendColor();
                MiuiBlurUtils.setMemberDiffEffectColor(mTextArea, fullAodBlendColor);
                MiuiBlurUtils.setMemberDiffEffectColor(mTextArea2, fullAodBlendColor);
                MiuiBlurUtils.setMemberDiffEffectColor(mTimeView, fullAodBlendColor);
                MiuiBlurUtils.setMemberDiffEffectColor(mTimeView2, fullAodBlendColor);
            }
        } else if (ClockEffectUtils.isGlowType(mClockStyleInfo.getClockEffect())
                && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            // Glow runs on every display type; the AOD and full-AOD flags are passed to each
            // member so it can adapt.
            Effect.Glow glowParam = Effect.GlowEffect.getGlowParam(mClockStyleInfo.getBlendColor());
            MiuiBlurUtils.setGlowEffectContainer(this);
            boolean isAODType = ClockStyleInfo.isAODType(mClockStyleInfo.getDisplayType());
            boolean isFullAODType = ClockStyleInfo.isFullAODType(mClockStyleInfo.getDisplayType());
            MiuiBlurUtils.setGlowEffectMethod(mTextArea, glowParam, isAODType, isFullAODType);
            MiuiBlurUtils.setGlowEffectMethod(mTextArea2, glowParam, isAODType, isFullAODType);
            MiuiBlurUtils.setGlowEffectMethod(mTimeView, glowParam, isAODType, isFullAODType);
            MiuiBlurUtils.setGlowEffectMethod(mTimeView2, glowParam, isAODType, isFullAODType);
        } else if (ClockEffectUtils.isBlurMixType(mClockStyleInfo.getClockEffect())
                && DeviceConfig.supportBackgroundBlur(mContext)) {
            // On AOD, the blur-mix branch only copies the AOD blend color into the AOD primary
            // color and blurs nothing.
            if (!ClockStyleInfo.isAODType(mClockStyleInfo.getDisplayType())) {
                boolean isFullAODType = ClockStyleInfo.isFullAODType(mClockStyleInfo.getDisplayType());
                int blendColor =
                        isFullAODType ? mClockStyleInfo.getFullAodBlendColor() : mClockStyleInfo.getBlendColor();
                int primaryColor =
                        isFullAODType ? mClockStyleInfo.getFullAodPrimaryColor() : mClockStyleInfo.getPrimaryColor();
                // The container's pass-through blur can be turned off from the style info, while
                // the member blend colors are still set.
                if (!mClockStyleInfo.isDisableContainerPassBlur()) {
                    MiuiBlurUtils.setContainerPassBlur(this,
                            getDimen(R.dimen.miui_classic_plus_clock_blur_radius),
                            mClockStyleInfo.isMultiWindowBlur());
                }
                // Dark text is honoured only outside full AOD; in full AOD each member gets false
                // together with the full-AOD colors.
                MiuiBlurUtils.setMemberBlendColors(mTextArea, !isFullAODType && textDark, blendColor, primaryColor);
                MiuiBlurUtils.setMemberBlendColors(mTextArea2, !isFullAODType && textDark, blendColor, primaryColor);
                MiuiBlurUtils.setMemberBlendColors(mTimeView, !isFullAODType && textDark, blendColor, primaryColor);
                MiuiBlurUtils.setMemberBlendColors(mTimeView2, !isFullAODType && textDark, blendColor, primaryColor);
            } else {
                mClockStyleInfo.setAodPrimaryColor(mClockStyleInfo.getAodBlendColor());
            }
        }
    }

    @Override
    public void clearColorEffect(boolean force) {
        // Nothing was applied before style info existed, so there is nothing to clear.
        if (mClockStyleInfo == null) {
            return;
        }
        // Effects are cleared only when isLessThanOS2 returns false, first on the container and
        // then on each of the four members.
        if (!ClockEffectUtils.isLessThanOS2()) {
            ClockEffectUtils.clearClockEffectsContainer(this, mClockStyleInfo, force);
            ClockEffectUtils.clearClockEffectsView(mTextArea, mClockStyleInfo, force);
            ClockEffectUtils.clearClockEffectsView(mTextArea2, mClockStyleInfo, force);
            ClockEffectUtils.clearClockEffectsView(mTimeView, mClockStyleInfo, force);
            ClockEffectUtils.clearClockEffectsView(mTimeView2, mClockStyleInfo, force);
        }
    }

    @Override
    public void onHighTextContrastEnabledChanged(boolean enabled) {
        super.onHighTextContrastEnabledChanged(enabled);
        // Turning contrast on removes the pass blur; turning it off calls setClockPalette with the
        // stored palette, which applies the effects again.
        if (enabled) {
            clearPassBlur();
        } else {
            setClockPalette(mChoosePaletteType, mTextDark, mPalette, mWallpaperSupportDepth);
        }
    }

    @Override
    protected void onLanguageChanged() {
        // A language change restyles the time views, reapplies the signature font, reformats the
        // time and fetches the data again.
        super.onLanguageChanged();
        if (mClockStyleInfo != null) {
            ClassicClockTimeUtils.setClassicTimeStyle(mTimeView, mClockStyleInfo);
            ClassicClockTimeUtils.setClassicTimeStyle(mTimeView2, mClockStyleInfo);
        }
        updateSignatureText();
        updateTime();
        queryDataAsync();
    }

    @Override
    public int getGalleryGravity() {
        // The gallery content is centred horizontally in this clock.
        return Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public void setEditMode(boolean editMode) {
        // Entering edit mode needs mClockStyleInfo, so setClockStyleInfo must have run first. The
        // editor is loaded with the stored signature.
        super.setEditMode(editMode);

        if (isEditMode()) {
            mSignatureText.setVisibility(View.GONE);
            String signature = mClockStyleInfo.getSignature();
            initEditTextView(mSignatureTextInEditor, signature, 2);
        }

        // Both text areas get a fixed height while editing and wrap their content otherwise.
        ViewGroup.LayoutParams textAreaParams = mTextArea.getLayoutParams();
        ViewGroup.LayoutParams textArea2Params = mTextArea2.getLayoutParams();
        textAreaParams.height = editMode ? getDimen(R.dimen.classic_plus_2nd_text_area_height) : ViewGroup.LayoutParams.WRAP_CONTENT;
        textArea2Params.height = editMode ? getDimen(R.dimen.classic_plus_2nd_text_area_height) : ViewGroup.LayoutParams.WRAP_CONTENT;
        mTextArea.setLayoutParams(textAreaParams);
        mTextArea2.setLayoutParams(textArea2Params);
    }

    @Override
    protected boolean isPlus() {
        return true;
    }

    /**
     * Returns at once when both JSON strings are empty. A parse failure is logged and leaves that
     * bean null. For example, valid weather with malformed health gives both areas a weather bean
     * and a null health bean.
     */
    private void presetData(String jsonWeather, String jsonHealth) {
        boolean weatherEmpty = TextUtils.isEmpty(jsonWeather);
        boolean healthEmpty = TextUtils.isEmpty(jsonHealth);
        Log.i(TAG, "presetData this = " + this + ", weatherEmpty = " + weatherEmpty + ", healthEmpty = " + healthEmpty);
        if (weatherEmpty && healthEmpty) {
            return;
        }
        checkGson();

        WeatherBean weatherBean = null;
        HealthBean healthBean = null;
        if (!weatherEmpty) {
            try {
                weatherBean = mGson.fromJson(jsonWeather, WeatherBean.class);
            } catch (Exception e) {
                Log.i(TAG, "presetData weather convert fail");
            }
        }
        if (!healthEmpty) {
            try {
                healthBean = mGson.fromJson(jsonHealth, HealthBean.class);
            } catch (Exception e) {
                Log.i(TAG, "presetData health convert fail");
            }
        }
        // If neither bean parsed, the flag stays false, so a later setClockStyleInfo will try the
        // preset again.
        if (healthBean == null && weatherBean == null) {
            return;
        }
        mHasPresetData = true;
        mTextArea.presetData(healthBean, weatherBean);
        mTextArea2.presetData(healthBean, weatherBean);
    }

    private void checkGson() {
        if (mGson == null) {
            mGson = new Gson();
        }
    }

    /**
     * Keeps the latest weather and passes it only to the areas whose line style is a weather type.
     */
    private void updateWeather(com.miui.clock.module.WeatherBean weatherBean) {
        mWeatherBean = weatherBean;
        if (ClassicContentStyle.Weather.isWeatherType(mClockStyleInfo.getClassicLine1())) {
            mTextArea.updateWeather(mWeatherBean);
        }
        if (ClassicContentStyle.Weather.isWeatherType(mClockStyleInfo.getClassicLine3())) {
            mTextArea2.updateWeather(mWeatherBean);
        }
    }

    private void updateHealth(com.miui.clock.module.HealthBean healthBean) {
        // The first result is stored as it is; later results are merged into it through
        // updateData, limited to the current healthType set.
        if (mHealthBean != null) {
            mHealthBean.updateData(healthBean, healthType);
        } else {
            mHealthBean = healthBean;
        }
        Log.d(TAG, "Current Health Data:[" + mHealthBean + "]");
        // Health goes only to the areas whose line style is a health type, the same routing as for
        // weather.
        if (ClassicContentStyle.Health.isHealthType(mClockStyleInfo.getClassicLine1())) {
            mTextArea.updateHealth(mHealthBean);
        }
        if (ClassicContentStyle.Health.isHealthType(mClockStyleInfo.getClassicLine3())) {
            mTextArea2.updateHealth(mHealthBean);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resetting and dropping each controller means the next queryDataAsync, run on a later
        // style update, builds a fresh one.
        if (mWeatherFetcherController != null) {
            mWeatherFetcherController.reset();
            mWeatherFetcherController = null;
        }
        if (mHealthFetcherController != null) {
            mHealthFetcherController.reset();
            mHealthFetcherController = null;
        }
    }
}

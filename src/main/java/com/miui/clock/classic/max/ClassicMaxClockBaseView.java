/*
 * Renders a large classic-style clock made of a time view, a text area fed with weather or health
 * data, and a signature line that switches between a read-only TextView and an editable field in
 * edit mode. setClockStyleInfo is the main entry point: it seeds data once from JSON kept in the
 * style, starts async weather and health fetches, styles the time view, decides signature
 * visibility, and finishes with updateTime, which re-runs the size-dependent layout in
 * onScreenSizeChange. setClockPalette derives primary, secondary, AOD, full-AOD and magazine
 * colors from a palette map according to the clock effect, writes them back into the shared
 * mClockStyleInfo, then calls updateColor and installs difference or blur effects on the
 * container, time view and text area. Size-related configuration changes are found by diffing
 * against a private Configuration copy taken at inflate time.
 */
package com.miui.clock.classic.max;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.graphics.ColorUtils;

import com.google.gson.Gson;
import com.miui.clock.MiuiClockController;
import com.miui.clock.MiuiTextGlassView;
import com.miui.clock.R;
import com.miui.clock.classic.ClassicClockBaseView;
import com.miui.clock.module.ClassicContentStyle;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.module.HealthBean;
import com.miui.clock.module.MiuiClassicClockInfoBase;
import com.miui.clock.module.WeatherBean;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.GlobalColorUtils;
import com.miui.clock.utils.HealthFetcherController;
import com.miui.clock.utils.MiuiBlurUtils;
import com.miui.clock.utils.MutiDeviceDimenAdapter;
import com.miui.clock.utils.WeatherFetcherController;

import java.util.HashSet;
import java.util.Map;

import miuix.androidbasewidget.widget.ClearableEditText;
import miuix.pickerwidget.date.DateUtils;

public class ClassicMaxClockBaseView extends ClassicClockBaseView implements MiuiClockController.IClockView {
    /**
     * Its height is set as a percentage of the parent in updateClockContainerLayoutParams.
     */
    private ConstraintLayout anchor;
    protected ConstraintLayout mClockContainer;
    protected MiuiTextGlassView mTimeView;
    protected TextView mSignatureText;
    protected ClearableEditText mSignatureTextInEditor;
    protected String TAG = "ClassicMaxClockBaseView";
    /**
     * Set to true once presetData parses at least one bean. It stops later setClockStyleInfo calls
     * from seeding again and is passed to fetchWeatherData.
     */
    private boolean mHasPresetData;
    private WeatherFetcherController mWeatherFetcherController;
    /**
     * Last weather bean delivered by the fetch callback.
     */
    private WeatherBean mWeatherBean;
    private HealthFetcherController mHealthFetcherController;
    /**
     * Health data built up over callbacks: the first bean is stored as is, and later beans are
     * merged in through updateData, limited to the types in healthType.
     */
    private HealthBean mHealthBean;
    /**
     * Created lazily by checkGson, so it is only built when preset JSON is actually present.
     */
    private Gson mGson;
    private final HashSet healthType = new HashSet<>();
    private TextPaint mStaticLayoutPaint = new TextPaint();

    public ClassicMaxClockBaseView(Context context) {
        super(context);
    }

    public ClassicMaxClockBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassicMaxClockBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mClockContainer = findViewById(R.id.clock_container);
        mTimeView = findViewById(R.id.time_view);

        mSignatureText = findViewById(R.id.signature_text);
        mSignatureText.setTypeface(FontUtils.getMiSans(380));
        mSignatureTextInEditor = findViewById(R.id.signature_text_edit);
        ClassicClockBaseView.setLocalePreferredLineHeightForMinimumUsed(mSignatureTextInEditor, false);

        // A private copy is kept so onConfigurationChanged can diff with updateFrom; it must exist
        // before the first configuration change arrives.
        mConfiguration = new Configuration();
        mConfiguration.setTo(getResources().getConfiguration());
        anchor = findViewById(R.id.clock_container_anchor);
        // Runs here because the editor view has only just been looked up, and updateSignatureText
        // styles it.
        updateSignatureText();
    }

    @Override
    public void updateSignatureText() {
        super.updateSignatureText();
        // The dimension is applied as raw pixels (COMPLEX_UNIT_PX), so no extra sp scaling is
        // applied on top.
        mSignatureTextInEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionFloat(R.dimen.classic_signature_text_size));
        mSignatureTextInEditor.setTypeface(FontUtils.getMiSans(380));
        mSignatureTextInEditor.setMaxWidth(getDimen(R.dimen.classic_text_signature_max_width));
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // updateFrom copies the changed fields into mConfiguration and returns a bitmask of them.
        // For example, rotating to landscape sets CONFIG_ORIENTATION (often together with
        // CONFIG_SCREEN_SIZE), which re-runs the layout below.
        int change = mConfiguration.updateFrom(newConfig);
        boolean densityChanged = (change & ActivityInfo.CONFIG_DENSITY) != 0;
        boolean orientationChanged = (change & ActivityInfo.CONFIG_ORIENTATION) != 0;
        boolean screenChanged = (change & ActivityInfo.CONFIG_SCREEN_SIZE) != 0;
        if (densityChanged || orientationChanged || screenChanged) {
            onScreenSizeChange();
            Log.d(TAG, "configuration changed, changes=" + change);
        }

        // The signature is re-fitted after every configuration change, even when no size bit
        // changed. Edit mode measures the text currently typed; otherwise it uses the stored
        // signature.
        if (mEditMode) {
            checkAndCorrectSignatureText(mSignatureTextInEditor, mSignatureTextInEditor.getText().toString(), 2);
        } else {
            checkAndCorrectSignatureText(mSignatureText, mClockStyleInfo.getSignature(), 2);
        }
    }

    @Override
    public void updateTime() {
        final long nowTime = System.currentTimeMillis();
        // The shared calendar is set before the text area is updated, so both work from the same
        // instant.
        mCalendar.setTimeInMillis(nowTime);

        mTextArea.updateTime();
        // Every time tick re-runs onScreenSizeChange, so margins, text sizes and signature styling
        // are reapplied on each update, not only after a resize.
        onScreenSizeChange();
        // Chooses the 24-hour or 12-hour flag, then ORs in fixed flags. The formatted string is
        // only used as the accessibility description of the time view.
        int flags = m24HourFormat ? 32 : 16;
        flags |= 0x4c;
        mTimeView.setContentDescription(DateUtils.formatDateTime(getContext(), System.currentTimeMillis(), flags));
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);

        // Seeding runs at most once per view instance and can be turned off per style. Only a
        // successful parse sets mHasPresetData, so an empty or broken JSON allows another attempt
        // on a later call.
        if (!mHasPresetData && !mClockStyleInfo.isUnablePresetData()) {
            String weatherData = mClockStyleInfo.getWeatherJson();
            String healthData = mClockStyleInfo.getHealthJson();
            presetData(weatherData, healthData);
        }
        // Runs on every call, whether or not preset data was applied.
        queryDataAsync();

        // Removes effects left by the previous style; setClockPalette installs the ones that match
        // the new style.
        clearColorEffect(false);

        // The weight is written back into the style object. A weight of zero or less falls back to
        // 420 before scaling. For example, with a ratio of 0.5, a weight of 500 becomes 250 and a
        // weight of 0 becomes 210.
        if (isAODType()) {
            mClockStyleInfo.setClockWeight(
                mClockStyleInfo.getClockWeight() <= 0 ? (int) (420f * ClassicClockTimeUtils.getClassicAodFontWeightRadio())
                    : (int) (mClockStyleInfo.getClockWeight() * ClassicClockTimeUtils.getClassicAodFontWeightRadio()));
        }

        ClassicClockTimeUtils.setClassicTimeStyle(mTimeView, mClockStyleInfo);
        // This only sets visibility from the mode; the checks below can still hide the signature.
        if (!mEditMode) {
            mSignatureText.setVisibility(View.VISIBLE);
            mSignatureTextInEditor.setVisibility(View.GONE);
            onScreenSizeChange();
        } else {
            mSignatureText.setVisibility(View.GONE);
        }

        // A zero line-5 setting or an AOD display hides the signature and clears its text.
        // Otherwise an empty signature only hides the view.
        if (mClockStyleInfo.getClassicLine5() == 0 || isAODType()) {
            mSignatureText.setVisibility(View.GONE);
            mSignatureText.setText("");
        } else {
            String signatureText = mClockStyleInfo.getSignature();
            if (TextUtils.isEmpty(signatureText)) {
                mSignatureText.setVisibility(View.GONE);
            } else {
                if (!mEditMode) {
                    mSignatureText.setVisibility(View.VISIBLE);
                    checkAndCorrectSignatureText(mSignatureText, signatureText, 2);
                } else {
                    mSignatureTextInEditor.setText(signatureText);
                    checkAndCorrectSignatureText(mSignatureTextInEditor, mClockStyleInfo.getSignature(), 2);
                    // Puts the caret after the last character so editing continues at the end.
                    mSignatureTextInEditor.setSelection(mSignatureTextInEditor.getText().length());
                }
            }
            Log.d(TAG, "set signature=[" + signatureText +"]");
        }

        // Runs last so layout and the accessibility text reflect the newly applied style.
        updateTime();
    }

    /**
     * Re-reads every size-dependent dimension, because the resource values can differ with
     * density, orientation and screen size.
     */
    protected void onScreenSizeChange() {
        ConstraintLayout.LayoutParams timeLayoutParams =
                (ConstraintLayout.LayoutParams) mTimeView.getLayoutParams();
        timeLayoutParams.topMargin =
                getDimen(R.dimen.miui_classic_max_time_area_margin_top);
        timeLayoutParams.height =
                MutiDeviceDimenAdapter.getMultiDeviceDimen(mContext,
                        R.dimen.miui_classic_max_time_area_text_height, true);
        mTimeView.setLayoutParams(timeLayoutParams);

        // The anchor's percentage height is applied only outside AOD.
        if (!isAODType()) {
            updateClockContainerLayoutParams();
        }

        // clone(this) copies the current child layout params, including the time params just set,
        // so applyTo keeps them while it limits the signature container width.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        constraintSet.constrainWidth(R.id.signature_text_container,
            getDimen(R.dimen.classic_text_signature_max_width));
        constraintSet.applyTo(this);

        // The text area recomputes its own sizes.
        mTextArea.onScreenSizeChange();

        mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                MutiDeviceDimenAdapter.getMultiDeviceDimen(mContext,
                        R.dimen.miui_classic_max_time_area_text_size,
                        true));
        updateSignatureText();
    }

    private void updateClockContainerLayoutParams() {
        ConstraintLayout.LayoutParams containerParams = (ConstraintLayout.LayoutParams) anchor.getLayoutParams();
        // A height of 0 (match constraint) lets matchConstraintPercentHeight set the height as a
        // fraction of the parent. For example, an offset ratio of 0.1 gives 20% of the parent
        // height.
        containerParams.height = 0;
        containerParams.matchConstraintPercentHeight = ClassicClockTimeUtils.getClassicMaxOffsetRadio() * 2;
        anchor.setLayoutParams(containerParams);
    }

    private int getContainerTop() {
        // Returns the top of the time area: the time block is centered on the chosen screen side,
        // then moved up by that side times the offset ratio.
        Rect screenRect = DeviceConfig.getScreenRect(getContext());
        int screenHeight = screenRect.height();
        int screenWidth = screenRect.width();

        boolean isLandscape = mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Large screens in landscape measure against the shorter side
        boolean useShortSide = false;
        // Phones always measure against the long side. Non-fold large devices use the short side
        // in landscape, and folds do so only when landscape and in their large-screen state.
        if (!DeviceConfig.isPhoneDevice()) {
            if (DeviceConfig.isFoldDevice()) {
                useShortSide = isLandscape && DeviceConfig.inFoldLargeScreen(getContext());
            } else {
                useShortSide = isLandscape;
            }
        }
        Configuration viewConfig = getContext().getResources().getConfiguration();
        Log.w(TAG, "debug mConfiguration orientation" + mConfiguration.orientation + " view config" + viewConfig.orientation +
                " smallestScreenWidthDp: " + viewConfig.smallestScreenWidthDp + " height" + screenHeight +
                "width "+ screenWidth + this);
        int screenSide;
        if (useShortSide) {
            screenSide = Math.min(screenHeight, screenWidth);
        } else {
            screenSide = Math.max(screenHeight,screenWidth);
        }

        int h = MutiDeviceDimenAdapter.getMultiDeviceDimen(mContext,
                                R.dimen.miui_classic_max_time_area_text_height, true)
            + getDimen(R.dimen.miui_classic_max_time_area_margin_top);

        // Worked example: with a side of 2400, h of 600 and a ratio of 0.1, offsetY is 240 and the
        // result is (2400 - 600) / 2 - 240 = 660.
        int offsetY = (int) (screenSide * ClassicClockTimeUtils.getClassicMaxOffsetRadio());
        return (screenSide - h) / 2 - offsetY;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only stores the new size in the inherited fields and logs it; it triggers no relayout
        // itself.
        if (mViewHeight != h || mViewWidth != w) {
            mViewWidth = w;
            mViewHeight = h;
            Log.d(TAG, "onScreenSizeChange w=" + w + " h=" + h + "this : " + this);
        }
    }

    @Override
    public void setMagazineInfoVisible(boolean visible) {
        super.setMagazineInfoVisible(visible);
    }

    @Override
    public int getNotificationClockBottom() {
        return super.getNotificationClockBottom();
    }

    public int getNotificationClockTop() {
        // Comes from a fixed dimension rather than the measured layout, unlike the bottom, which
        // is taken from the superclass.
        return getDimen(R.dimen.miui_classic_max_time_area_notification_margin_top);
    }

    @Override
    public View getIClockView(ClockViewType viewType) {
        // Maps each view type this class owns to its view; any other type is resolved by the
        // superclass.
        switch (viewType) {
            case CLOCK_CONTAINER:
                return mClockContainer;
            case TEXT_AREA:
                return mTextArea;
            case TIME_AREA:
                return mTimeView;
            case SIGNATURE_AREA:
                return mSignatureText;
            case SIGNATURE_EDIT_AREA:
                return mSignatureTextInEditor;
            default:
                return super.getIClockView(viewType);
        }
    }

    @Override
    public void setClockPalette(int type, boolean isTextDark, Map<String, Integer> palette, boolean isPrimaryDark) {
        super.setClockPalette(type, isTextDark, palette, isPrimaryDark);
        // Only the secondary30 entry is logged, and "null" is logged when the palette itself is
        // null.
        String secondary30 = palette != null ? "secondary30=" + palette.get("secondary30") : "null";
        Log.d(TAG, "setClockPalette: type = " + type + ", textDark = " + isTextDark + ", palette = " + secondary30);
        // The superclass has already run; without a style, none of the derivation below can take
        // place.
        if (mClockStyleInfo == null) {
            return;
        }

        // With high text contrast on, every derived color, the effect setup and the hint color are
        // left untouched.
        if (DeviceConfig.isHighTextContrastEnabled(mContext)) {
            return;
        }

        int clockEffect = mClockStyleInfo.getClockEffect();
        // Gradual effects, and glow effects on devices that support advanced visuals, keep their
        // colors. Difference effects pick palette tones, and everything else goes through the
        // plain or blur-mix rules further down.
        if (ClockEffectUtils.isGradualType(clockEffect)) {
            // gradual effect: colors stay as they are
        } else if (ClockEffectUtils.isDifferenceType(clockEffect)) {
            if (mClockStyleInfo.isAutoPrimaryColor()) {
                String primaryColorType = "secondary85";
                // Light text uses the secondary85 tone and dark text uses secondary15. If the
                // palette lacks that key, the auto colors stay as they are.
                if (isTextDark) {
                    primaryColorType = "secondary15";
                }

                if (palette != null && palette.get(primaryColorType) != null) {
                    int primaryColor = palette.get(primaryColorType);
                    // Only the visible primary color is AOD-transformed on an AOD display; the
                    // blend and full-AOD colors come from the raw palette tone.
                    mClockStyleInfo.setPrimaryColor(
                            ClockStyleInfo.isAODType(mClockStyleInfo.getDisplayType())
                                    ? GlobalColorUtils.transformAodColor(primaryColor) : primaryColor);
                    mClockStyleInfo.setBlendColor(primaryColor);
                    mClockStyleInfo.setFullAodPrimaryColor(GlobalColorUtils.transformFullAodColor(primaryColor));
                    mClockStyleInfo.setFullAodBlendColor(GlobalColorUtils.transformFullAodColor(primaryColor));
                }
            } else {
                // User-chosen colors keep their values, and only the full-AOD variants are derived
                // from them.
                mClockStyleInfo.setFullAodPrimaryColor(GlobalColorUtils
                        .transformFullAodColor(mClockStyleInfo.getPrimaryColor()));
                mClockStyleInfo.setFullAodBlendColor(GlobalColorUtils
                        .transformFullAodColor(mClockStyleInfo.getBlendColor()));
            }

            if (mClockStyleInfo.isAutoSecondaryColor()) {
                String secondaryColorType = "secondary85";
                if (isTextDark) {
                    secondaryColorType = "secondary15";
                }

                if (palette != null && palette.get(secondaryColorType) != null) {
                    int secondaryColor = palette.get(secondaryColorType);
                    mClockStyleInfo.setSecondaryColor(
                            ClockStyleInfo.isAODType(mClockStyleInfo.getDisplayType())
                                    ? GlobalColorUtils.transformAodColor(secondaryColor) :secondaryColor);
                    mClockStyleInfo.setSecondaryBlendColor(secondaryColor);
                    mClockStyleInfo.setFullAodSecondaryColor(GlobalColorUtils.transformFullAodColor(secondaryColor));
                    mClockStyleInfo.setFullAodSecondaryBlendColor(GlobalColorUtils.transformFullAodColor(secondaryColor));
                }
            } else {
                // The manual secondary full-AOD colors come from the classic-plus secondary
                // getters, not from getSecondaryColor.
                mClockStyleInfo.setFullAodSecondaryColor(GlobalColorUtils
                        .transformFullAodColor(mClockStyleInfo.getClassicPlusSecondaryColor()));
                mClockStyleInfo.setFullAodSecondaryBlendColor(GlobalColorUtils
                        .transformFullAodColor(mClockStyleInfo.getClassicPlusSecondaryBlendColor()));
            }

            // Runs after both colors are final, so the animation colors match them.
            mClockStyleInfo.convertAnimationColor();
        } else if (ClockEffectUtils.isGlowType(mClockStyleInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            // glow effect on supported devices: colors stay as they are
        } else {
            int primaryColor;
            if (mClockStyleInfo.isAutoPrimaryColor()) {
                // For blur-mix with blur support, the primary is forced to white and the tint goes
                // into the blend color. Light text uses fixed grays. Dark text uses
                // neutral-variant30 (falling back to the current primary) and secondary70 (falling
                // back to that blend color).
                if (ClockEffectUtils.isBlurMixType(clockEffect) && DeviceConfig.supportBackgroundBlur(mContext)) {
                    int blendColor = !isTextDark ? Color.parseColor("#FFABABAB")
                            : (palette != null && palette.get("neutral-variant30") != null) ? palette.get("neutral-variant30")
                            : mClockStyleInfo.getPrimaryColor();
                    int primaryBlendColor = !isTextDark ? Color.parseColor("#FFBEBEBE")
                            : (palette != null && palette.get("secondary70") != null) ? palette.get("secondary70")
                            : blendColor;

                    mClockStyleInfo.setPrimaryColor(Color.WHITE);
                    mClockStyleInfo.setFullAodPrimaryColor(Color.WHITE);
                    mClockStyleInfo.setFullAodBlendColor(
                            GlobalColorUtils.transformFullAodColor(blendColor));
                    mClockStyleInfo.setBlendColor(blendColor);
                    // AOD primary and AOD blend both take the lighter tone, primaryBlendColor.
                    mClockStyleInfo.setAodPrimaryColor(primaryBlendColor);
                    mClockStyleInfo.setAodBlendColor(primaryBlendColor);
                } else {
                    // Light text gets white. Dark text gets secondary30, or keeps the current
                    // primary when the palette has no such entry. The AOD colors are derived from
                    // the result.
                    primaryColor = !isTextDark ? Color.WHITE
                            : (palette != null && palette.get("secondary30") != null) ? palette.get("secondary30")
                            : mClockStyleInfo.getPrimaryColor();
                    mClockStyleInfo.setPrimaryColor(primaryColor);
                    mClockStyleInfo.setAodPrimaryColor(GlobalColorUtils.transformAodColor(primaryColor));
                    mClockStyleInfo.setAodBlendColor(GlobalColorUtils.transformAodColor(primaryColor));
                    mClockStyleInfo.setFullAodPrimaryColor(GlobalColorUtils.transformFullAodColor(primaryColor));
                }
            } else {
                if (ClockEffectUtils.isBlurMixType(clockEffect) && DeviceConfig.supportBackgroundBlur(mContext)) {
                    // For a manual color with blur, the primary becomes white, and the AOD colors
                    // are the AOD-transformed blend color.
                    primaryColor = GlobalColorUtils.transformAodColor(mClockStyleInfo.getBlendColor());
                    mClockStyleInfo.setPrimaryColor(Color.WHITE);
                    mClockStyleInfo.setAodPrimaryColor(primaryColor);
                    mClockStyleInfo.setAodBlendColor(primaryColor);
                    mClockStyleInfo.setFullAodPrimaryColor(Color.WHITE);
                    mClockStyleInfo.setFullAodBlendColor(GlobalColorUtils.transformFullAodColor(mClockStyleInfo.getBlendColor()));
                } else {
                    // Blur-mix without blur support first rewrites the primary from the blend
                    // color, before the AOD primary is read.
                    if (ClockEffectUtils.isBlurMixType(mClockStyleInfo.getClockEffect()) && !DeviceConfig.supportBackgroundBlur(mContext)) {
                        mClockStyleInfo.convertPrimaryColorByBlendColor(true);
                    }
                    primaryColor = mClockStyleInfo.getAodPrimaryColor();
                    // The AOD blend color is kept equal to the AOD primary.
                    mClockStyleInfo.setAodBlendColor(primaryColor);
                    mClockStyleInfo.setFullAodPrimaryColor(GlobalColorUtils.transformFullAodColor(mClockStyleInfo.getPrimaryColor()));
                }
            }

            // White is the default for every blur branch below; the non-blur auto branch overrides
            // it.
            int secondaryColor = Color.parseColor("#FFFFFF");
            if (mClockStyleInfo.isAutoSecondaryColor()) {
                if (ClockEffectUtils.isBlurMixType(clockEffect) && DeviceConfig.supportBackgroundBlur(mContext)) {
                    // Same rule as the primary: fixed grays for light text, and neutral-variant30
                    // then secondary70 for dark text, with fallbacks to the current secondary
                    // color and then the blend color.
                    int blendColor = !isTextDark ? Color.parseColor("#FFABABAB")
                            : (palette != null && palette.get("neutral-variant30") != null) ? palette.get("neutral-variant30")
                            : mClockStyleInfo.getSecondaryColor();
                    int primaryBlendColor = !isTextDark ? Color.parseColor("#FFBEBEBE")
                            : (palette != null && palette.get("secondary70") != null) ? palette.get("secondary70")
                            : blendColor;

                    mClockStyleInfo.setSecondaryColor(secondaryColor);
                    mClockStyleInfo.setFullAodSecondaryColor(secondaryColor);
                    mClockStyleInfo.setFullAodSecondaryBlendColor(GlobalColorUtils.transformFullAodColor(blendColor));
                    mClockStyleInfo.setSecondaryBlendColor(blendColor);
                    mClockStyleInfo.setAodSecondaryColor(primaryBlendColor);
                    mClockStyleInfo.setAodSecondaryBlendColor(primaryBlendColor);
                } else {
                    secondaryColor = !isTextDark ? Color.WHITE
                            : (palette != null && palette.get("secondary30") != null) ? palette.get("secondary30")
                            : mClockStyleInfo.getSecondaryColor();
                    mClockStyleInfo.setSecondaryColor(secondaryColor);
                    mClockStyleInfo.setAodSecondaryColor(GlobalColorUtils.transformAodColor(secondaryColor));
                    mClockStyleInfo.setAodSecondaryBlendColor(GlobalColorUtils.transformAodColor(secondaryColor));
                    mClockStyleInfo.setFullAodSecondaryColor(GlobalColorUtils.transformFullAodColor(secondaryColor));
                }
            } else {
                if (ClockEffectUtils.isBlurMixType(clockEffect) && DeviceConfig.supportBackgroundBlur(mContext)) {
                    // The AOD form of the blend color is computed first, then reused below for
                    // both AOD secondary colors.
                    int aodColor = GlobalColorUtils.transformAodColor(mClockStyleInfo.getSecondaryBlendColor());
                    mClockStyleInfo.setSecondaryColor(secondaryColor);
                    mClockStyleInfo.setFullAodSecondaryColor(secondaryColor);
                    mClockStyleInfo.setFullAodSecondaryBlendColor(GlobalColorUtils.transformFullAodColor(mClockStyleInfo.getSecondaryBlendColor()));
                    secondaryColor = aodColor;
                } else {
                    if (ClockEffectUtils.isBlurMixType(mClockStyleInfo.getClockEffect()) && !DeviceConfig.supportBackgroundBlur(mContext)) {
                        mClockStyleInfo.convertSecondaryColorByBlendColor(true);
                    }
                    // Reads the AOD secondary after any blend conversion, so the two assignments
                    // below write that same value back.
                    secondaryColor = mClockStyleInfo.getAodSecondaryColor();
                    mClockStyleInfo.setFullAodSecondaryColor(GlobalColorUtils.transformFullAodColor(mClockStyleInfo.getSecondaryColor()));
                }
                mClockStyleInfo.setAodSecondaryColor(secondaryColor);
                mClockStyleInfo.setAodSecondaryBlendColor(secondaryColor);
            }
        }

        // Auto primary sets the magazine color with the same light/dark rule as the plain primary.
        // A manual color sets it only for blur-mix (to the blend color) and otherwise leaves it
        // unchanged.
        if (mClockStyleInfo.isAutoPrimaryColor()) {
            mClockStyleInfo.setOriginMagazineColor(
                    !isTextDark ? Color.WHITE
                    : (palette != null && palette.get("secondary30") != null) ? palette.get("secondary30")
                    : mClockStyleInfo.getPrimaryColor());
        } else {
            if (ClockEffectUtils.isBlurMixType(clockEffect)) {
                mClockStyleInfo.setOriginMagazineColor(mClockStyleInfo.getBlendColor());
            }
        }

        // Animation colors copy the final primary and secondary before updateColor pushes them to
        // the views.
        mClockStyleInfo.setAnimationPrimaryColor(mClockStyleInfo.getPrimaryColor());
        mClockStyleInfo.setAnimationSecondaryColor(mClockStyleInfo.getSecondaryColor());
        updateColor(mClockStyleInfo);

        if (DeviceConfig.isHighTextContrastEnabled(mContext)) {
            return;
        }

        // The hint color depends only on text darkness, whatever the effect is.
        mSignatureTextInEditor.setHintTextColor(
                mContext.getResources().getColor(
                        isTextDark ? R.color.classic_color_black_40 : R.color.classic_color_white_60));


        if (ClockEffectUtils.isGradualType(clockEffect)) {
            // gradual effect: no blur setup
        } else if (ClockEffectUtils.isDifferenceType(clockEffect)) {
            // The difference effect is installed only for non-AOD displays. A full-AOD display
            // blends with the full-AOD blend color.
            if (!ClockStyleInfo.isAODType(mClockStyleInfo.getDisplayType())) {
                MiuiBlurUtils.setDiffEffectContainer(this, mClockStyleInfo.isMultiWindowBlur());
                int blendColor = ClockStyleInfo.isFullAODType(mClockStyleInfo.getDisplayType())
                        ? mClockStyleInfo.getFullAodBlendColor() : mClockStyleInfo.getBlendColor();
                MiuiBlurUtils.setMemberDiffEffectColor(mTextArea, blendColor);
                MiuiBlurUtils.setMemberDiffEffectColor(mTimeView, blendColor);
            }
        } else if (ClockEffectUtils.isGlowType(clockEffect) && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            // glow effect on supported devices: no blur setup
        } else if (!ClockEffectUtils.isBlurMixType(mClockStyleInfo.getClockEffect()) || !DeviceConfig.supportBackgroundBlur(mContext)) {
            // no blend blur available
        } else {
            // Blur-mix with blur support, non-AOD: container pass blur is added unless the style
            // disables it. The dark-text flag is forced to false on full AOD.
            if (!ClockStyleInfo.isAODType(mClockStyleInfo.getDisplayType())) {
                boolean isFullAodNeedBlend = ClockStyleInfo.isFullAODType(mClockStyleInfo.getDisplayType());
                int blendColorFixed = isFullAodNeedBlend ? mClockStyleInfo.getFullAodBlendColor() : mClockStyleInfo.getBlendColor();

                int primaryColorFixed = isFullAodNeedBlend
                        ? mClockStyleInfo.getFullAodPrimaryColor() : mClockStyleInfo.getPrimaryColor();

                if (!mClockStyleInfo.isDisableContainerPassBlur()) {
                    MiuiBlurUtils.setContainerPassBlur(this,
                            getDimen(R.dimen.miui_classic_plus_clock_blur_radius), mClockStyleInfo.isMultiWindowBlur());
                }
                MiuiBlurUtils.setMemberBlendColors(mTextArea, !isFullAodNeedBlend && isTextDark,
                        blendColorFixed, primaryColorFixed);
                MiuiBlurUtils.setMemberBlendColors(mTimeView, !isFullAodNeedBlend && isTextDark,
                        blendColorFixed, primaryColorFixed);
            } else {
                // On AOD, the AOD primary is replaced by the AOD blend color instead of installing
                // blur.
                mClockStyleInfo.setAodPrimaryColor(mClockStyleInfo.getAodBlendColor());
            }
        }
    }

    @Override
    public void clearColorEffect(boolean disableContainerPassBlur) {
        // Does nothing without a style, or when ClockEffectUtils.isLessThanOS2 reports true.
        if (mClockStyleInfo == null) {
            return;
        }
        if (ClockEffectUtils.isLessThanOS2()) {
            return;
        }

        // The container is cleared first, then each member view that had effects installed.
        ClockEffectUtils.clearClockEffectsContainer(this, mClockStyleInfo, disableContainerPassBlur);
        ClockEffectUtils.clearClockEffectsView(mTextArea, mClockStyleInfo, disableContainerPassBlur);
        ClockEffectUtils.clearClockEffectsView(mTimeView, mClockStyleInfo, disableContainerPassBlur);
    }

    @Override
    public void updateColor(ClockStyleInfo clockStyleInfo) {
        super.updateColor(clockStyleInfo);
        if (clockStyleInfo == null) {
            return;
        }
        // A magazine color of 0 is treated as unset, so the signature views keep their previous
        // color.
        int magazineColor = mClockStyleInfo.getOriginMagazineColor();
        if (magazineColor != 0) {
            // Alpha 153 out of 255 is 60% opacity.
            magazineColor = ColorUtils.setAlphaComponent(magazineColor, 153);
            mSignatureText.setTextColor(magazineColor);
            mSignatureTextInEditor.setTextColor(magazineColor);
        }

        ClassicClockTimeUtils.setClassicTimeColor(mTimeView, mClockStyleInfo);
        // Also re-runs layout and the accessibility text, because updateTime calls
        // onScreenSizeChange.
        updateTime();
    }

    @Override
    public void setEditMode(boolean isEditMode) {
        super.setEditMode(isEditMode);
        // Reads the state after super has stored it. Leaving edit mode does not bring back the
        // read-only view here; setClockStyleInfo makes it visible when not in edit mode.
        if (isEditMode()) {
            mSignatureText.setVisibility(View.GONE);
            mSignatureTextInEditor.setVisibility(View.VISIBLE);
            String signature = mClockStyleInfo.getSignature();
            initEditTextView(mSignatureTextInEditor, signature, 2);
            checkAndCorrectSignatureText(mSignatureTextInEditor, signature, 2);
        }

        ViewGroup.LayoutParams textAreaParams = mTextArea.getLayoutParams();
        // The text area has a fixed height in edit mode and wraps its content otherwise.
        textAreaParams.height = isEditMode ? getDimen(R.dimen.classic_plus_text_area_height) : ViewGroup.LayoutParams.WRAP_CONTENT;
        mTextArea.setLayoutParams(textAreaParams);
    }

    @Override
    protected void queryDataAsync() {
        // Both fetches use a context resolved for the current user.
        Context context = WeatherFetcherController.Companion.getSpecialContext(mContext, mCurrentUserId);
        if (hasWeatherType()) {
            if (mWeatherFetcherController == null) {
                mWeatherFetcherController = new WeatherFetcherController();
            }
            mWeatherFetcherController.fetchWeatherData(context, mHasPresetData, bean -> {
                // Results that arrive after the view is detached are dropped.
                if (isAttachedToWindow()) {
                    updateWeather(bean);
                }
            });
        }

        updateHealthTypeList();
        if (!healthType.isEmpty()) {
            if (mHealthFetcherController == null) {
                mHealthFetcherController = new HealthFetcherController();
            }

            // The qualified this is needed because the callback's own method is also named
            // updateHealth; an unqualified call would recurse into the callback instead of
            // reaching the outer private method.
            mHealthFetcherController.fetchHealthData(context, healthType, new HealthFetcherController.Callback() {
                @Override
                public void updateHealth(HealthBean bean) {
                    if (ClassicMaxClockBaseView.this.isAttachedToWindow()) {
                        ClassicMaxClockBaseView.this.updateHealth(bean);
                    }
                }
            });
        }
    }

    private boolean hasWeatherType() {
        return ClassicContentStyle.Weather.isWeatherType(mClockStyleInfo.getClassicLine1());
    }

    private void updateWeather(WeatherBean bean) {
        mWeatherBean = bean;
        if (ClassicContentStyle.Weather.isWeatherType(mClockStyleInfo.getClassicLine1())) {
            mTextArea.updateWeather(bean);
        }
    }

    private void updateHealthTypeList() {
        healthType.clear();
        addType(mClockStyleInfo.getClassicLine1());
    }

    private void addType(int selected) {
        if (ClassicContentStyle.Health.isHealthType(selected)) {
            // Code 507 expands into three separate types; any other health code is added as it is,
            // and non-health codes add nothing.
            if (selected == 507) {
                healthType.add(502);
                healthType.add(500);
                healthType.add(508);
            } else {
                healthType.add(selected);
            }
        }
    }

    private void updateHealth(HealthBean bean) {
        // The first bean becomes the stored data. Later beans are merged through updateData,
        // limited to the requested types.
        if (mHealthBean != null) {
            mHealthBean.updateData(bean, healthType);
        } else {
            mHealthBean = bean;
        }
        Log.d(TAG, "Current Health Data:[" + mHealthBean.toString() + "]");

        if (ClassicContentStyle.Health.isHealthType(mClockStyleInfo.getClassicLine1())) {
            mTextArea.updateHealth(mHealthBean);
        }
    }

    private void presetData(String weatherJson, String healthJson) {
        boolean weatherEmpty = TextUtils.isEmpty(weatherJson);
        boolean healthEmpty = TextUtils.isEmpty(healthJson);
        Log.i(TAG, "presetData this = " + this + ", weatherEmpty = " + weatherEmpty +", healthEmpty = " + healthEmpty);
        // With both strings empty the method returns early, leaving mHasPresetData false.
        if (weatherEmpty && healthEmpty) {
            return;
        }

        checkGson();
        WeatherBean weatherBean = null;
        if (!weatherEmpty) {
            try {
                weatherBean = mGson.fromJson(weatherJson, WeatherBean.class);
            } catch (Exception e) {
                Log.i(TAG, "presetData weather convert fail");
            }
        }
        HealthBean healthBean = null;
        if (!healthEmpty) {
            try {
                healthBean = mGson.fromJson(healthJson, HealthBean.class);
            } catch (Exception e) {
                Log.i(TAG, "presetData health convert fail");
            }
        }

        // The flag is set only when at least one bean parsed. The text area receives both beans,
        // either of which may be null.
        if (healthBean == null && weatherBean == null) {
            return;
        }
        mHasPresetData = true;
        mTextArea.presetData(healthBean, weatherBean);
    }

    private void checkGson() {
        if (mGson == null) {
            mGson = new Gson();
        }
    }

    @Override
    public void updateClockColor(int color, int aodColor) {
        super.updateClockColor(color, aodColor);

        // Only the plain color goes to the time view and text area; aodColor is used only by the
        // superclass.
        mTimeView.setTextColor(color);
        mTextArea.setTextColor(color);
    }

    @Override
    public void updateClockBlendColor(int color, int aodColor, int blendColor, int aodBlendColor) {
        super.updateClockBlendColor(color, aodColor, blendColor, aodBlendColor);

        // Without background blur support, this falls back to plain text color and no effects are
        // installed.
        if (!DeviceConfig.supportBackgroundBlur(mContext)) {
            updateClockColor(color, aodColor);
            return;
        }

        boolean isAod = ClockStyleInfo.isAODType(mClockStyleInfo.getDisplayType());
        boolean isFullAod = ClockStyleInfo.isFullAODType(mClockStyleInfo.getDisplayType());
        boolean isTextDark = updateTextDark(mTextDark);
        int textDarkAlpha = getTextDarkAlpha(mTextDark);

        // Without a shared blend container, the effects are installed on this view. Otherwise this
        // view's pass blur is removed and the time view and text area are pointed at the shared
        // container.
        if (mBackgroundBlurContainer == null) {
            Log.w(TAG, "not blend background view container");
            ClockEffectUtils.setClockEffectsContainer(this, getDimen(R.dimen.miui_eastern_art_c_clock_blur_radius),
                    mClockStyleInfo, isAod, isFullAod);
        } else {
            MiuiBlurUtils.clearContainerPassBlur(this);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mTimeView, mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mTextArea, mBackgroundBlurContainer);
        }
        ClockEffectUtils.setClockEffectsView(mTimeView, mClockStyleInfo, isTextDark,
                color, mClockStyleInfo.getPrimaryColor(), blendColor, isAod, isFullAod, textDarkAlpha);
        // The text area receives 0 as its primary color, while the time view receives the style's
        // primary.
        ClockEffectUtils.setClockEffectsView(mTextArea, mClockStyleInfo, isTextDark,
                color, 0, blendColor, isAod, isFullAod, textDarkAlpha);

        // Blur-mix adds an extra background blend color (alpha 200) to the text area, except when
        // moving to full AOD.
        if (ClockEffectUtils.isBlurMixType(mClockStyleInfo.getClockEffect()) && !isToFullAod()) {
            MiuiBlurUtils.addMiBackgroundBlendColor(mTextArea, blendColor, 200);
        }
    }

    @Override
    public int getGalleryGravity() {
        // The gallery preview centers this clock horizontally.
        return Gravity.CENTER_HORIZONTAL;
    }

    @Override
    protected boolean isPlus() {
        return true;
    }
}

/*
 * Shared base for a gallery clock view that takes its colors from a wallpaper palette and keeps
 * weather and time state for subclasses. setClockPalette reads the clock effect from mClockInfo
 * and sends it to one of three private color routines (solid, blur mix, difference). Those
 * routines fill the primary, secondary, blend, magazine, info area, AOD and full AOD fields of
 * mClockInfo before updateColor runs. setClockStyleInfo should come first: it stores mClockInfo,
 * loads weather synchronously for previews or through WeatherFetcherController otherwise, applies
 * any preset weather JSON, sets the wide flag and refreshes time. mCalendar is created in
 * onFinishInflate and replaced on time zone changes.
 */
package com.miui.clock.aesthetics;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.google.gson.Gson;
import com.miui.clock.MiuiGalleryBaseClock;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.WeatherBean;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.ColorUtils;
import com.miui.clock.utils.DataUtils;
import com.miui.clock.utils.DateFormatUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.GlobalColorUtils;
import com.miui.clock.utils.WeatherFetcherController;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;

/**
 * The color routines change mClockInfo in place, and several fallbacks keep whatever value is
 * already stored. A later palette call therefore starts from the colors the previous call left
 * behind.
 */
public abstract class MiuiAestheticsABase extends MiuiGalleryBaseClock {
    @Override
    public void setClockPalette(int type, boolean textDark, Map<String, Integer> palette, boolean wallpaperSupportDepth) {
        super.setClockPalette(type, textDark, palette, wallpaperSupportDepth);
        Log.d("MiuiAestheticsAClock ClockPalette",
                "setClockPalette: type = " + type + ", textDark = " + textDark + ", palette = "
                + (palette != null ? "secondary30=" + String.valueOf(palette.get("secondary30")) : "null"));
        updateHighTextColors(this.mClockInfo);
        if (this.mClockInfo != null && !DeviceConfig.isHighTextContrastEnabled(mContext)
                && !this.mClockInfo.isSuperSaveOpen()) {
            int clockEffect = this.mClockInfo.getClockEffect();
            if (ClockEffectUtils.needPickSolidColor(clockEffect, DeviceConfig.supportBackgroundBlur(mContext))) {
                // For a blur mix effect that also needs a solid color, user-chosen (non-auto)
                // colors are first converted through their blend color. setSolidColor then derives
                // its AOD values from the converted colors.
                if (ClockEffectUtils.isBlurMixType(clockEffect)) {
                    if (!this.mClockInfo.isAutoPrimaryColor()) {
                        this.mClockInfo.convertPrimaryColorByBlendColor(true);
                    }
                    if (!this.mClockInfo.isAutoSecondaryColor()) {
                        this.mClockInfo.convertSecondaryColorByBlendColor(true);
                    }
                }
                setSolidColor(textDark, palette);
            } else if (ClockEffectUtils.isBlurMixType(this.mClockInfo.getClockEffect())) {
                setBlurMixColor(textDark, palette);
            } else if (!ClockEffectUtils.isGradualType(this.mClockInfo.getClockEffect())
                    || !DeviceConfig.supportAdvanceVisualEffect(mContext)) {
                if (ClockEffectUtils.isDifferenceType(this.mClockInfo.getClockEffect())) {
                    setDiffColor(textDark, palette);
                } else if (ClockEffectUtils.isGlowType(this.mClockInfo.getClockEffect())) {
                    DeviceConfig.supportAdvanceVisualEffect(mContext);
                }
            }
            Log.d("MiuiAestheticsAClock ClockPalette",
                    "updateColor:\nPrimaryColor=" + ColorUtils.getColorHex(this.mClockInfo.getPrimaryColor())
                    + "\nSecondaryColor=" + ColorUtils.getColorHex(this.mClockInfo.getSecondaryColor())
                    + "\nBlendColor=" + ColorUtils.getColorHex(this.mClockInfo.getBlendColor())
                    + "\nSecondaryBlendColor=" + ColorUtils.getColorHex(this.mClockInfo.getSecondaryBlendColor())
                    + "\nOriginMagazineColor=" + ColorUtils.getColorHex(this.mClockInfo.getOriginMagazineColor())
                    + "\nInfoAreaColor=" + ColorUtils.getColorHex(this.mClockInfo.getInfoAreaColor())
                    + "\nAodPrimaryColor=" + ColorUtils.getColorHex(this.mClockInfo.getAodPrimaryColor())
                    + "\nAodSecondaryColor=" + ColorUtils.getColorHex(this.mClockInfo.getAodSecondaryColor())
                    + "\nAodBlendColor=" + ColorUtils.getColorHex(this.mClockInfo.getAodBlendColor())
                    + "\nAodSecondaryBlendColor=" + ColorUtils.getColorHex(this.mClockInfo.getAodSecondaryBlendColor())
                    + "\nFullAodPrimaryColor=" + ColorUtils.getColorHex(this.mClockInfo.getFullAodPrimaryColor())
                    + "\nFullAodSecondaryColor=" + ColorUtils.getColorHex(this.mClockInfo.getFullAodSecondaryColor())
                    + "\nFullAodBlendColor=" + ColorUtils.getColorHex(this.mClockInfo.getFullAodBlendColor())
                    + "\nFullAodSecondaryBlendColor=" + ColorUtils.getColorHex(this.mClockInfo.getFullAodSecondaryBlendColor())
                    + "\nFullAodInfoColor=" + ColorUtils.getColorHex(this.mClockInfo.getFullAodInfoColor()));
            // Runs after every branch, including effects that changed no field, so the view
            // repaints from the current mClockInfo.
            updateColor();
        }
    }

    /**
     * Auto colors follow the palette. Light text (textDark false) gives -1, which as an ARGB int
     * is opaque white. Dark text takes the palette's secondary30 entry, and a missing palette or
     * key keeps the stored color. Non-auto colors are left alone. Magazine and info area then copy
     * the primary, and the AOD and full AOD primary, secondary and info colors are recomputed from
     * the final values on every call, whatever the auto flags say.
     */
    private void setSolidColor(boolean textDark, Map<String, Integer> palette) {
        int primaryColor;
        int secondaryColor;
        if (this.mClockInfo.isAutoPrimaryColor()) {
            if (!textDark) {
                primaryColor = -1;
            } else if (palette == null || palette.get("secondary30") == null) {
                primaryColor = this.mClockInfo.getPrimaryColor();
            } else {
                primaryColor = palette.get("secondary30").intValue();
            }
            this.mClockInfo.setPrimaryColor(primaryColor);
        }
        if (this.mClockInfo.isAutoSecondaryColor()) {
            if (!textDark) {
                secondaryColor = -1;
            } else if (palette == null || palette.get("secondary30") == null) {
                secondaryColor = this.mClockInfo.getSecondaryColor();
            } else {
                secondaryColor = palette.get("secondary30").intValue();
            }
            this.mClockInfo.setSecondaryColor(secondaryColor);
        }
        this.mClockInfo.setOriginMagazineColor(this.mClockInfo.getPrimaryColor());
        this.mClockInfo.setInfoAreaColor(this.mClockInfo.getPrimaryColor());
        this.mClockInfo.setAodPrimaryColor(GlobalColorUtils.transformAodColor(this.mClockInfo.getPrimaryColor()));
        this.mClockInfo.setAodSecondaryColor(GlobalColorUtils.transformAodColor(this.mClockInfo.getSecondaryColor()));
        // Transforms the info area color, which follows the primary color.
        this.mClockInfo.setAodInfoColor(GlobalColorUtils.transformAodColor(this.mClockInfo.getInfoAreaColor()));
        this.mClockInfo.setFullAodPrimaryColor(GlobalColorUtils.transformFullAodColor(this.mClockInfo.getPrimaryColor()));
        this.mClockInfo.setFullAodSecondaryColor(GlobalColorUtils.transformFullAodColor(this.mClockInfo.getSecondaryColor()));
        this.mClockInfo.setFullAodInfoColor(GlobalColorUtils.transformFullAodColor(this.mClockInfo.getInfoAreaColor()));
    }

    /**
     * Primary and secondary are forced to -1 (opaque white) first, so the tint of this effect
     * lives in the blend and secondary blend colors. Because of that step, every fallback that
     * reads getPrimaryColor() when a palette key is missing yields -1, not an earlier color.
     * Example: dark text, and a palette with neutral-variant30 but without secondary70 or
     * secondary30. The blend color becomes neutral-variant30, AOD primary and AOD blend copy that
     * value, and magazine and info area fall back to -1.
     */
    private void setBlurMixColor(boolean textDark, Map<String, Integer> palette) {
        int primaryColor;
        this.mClockInfo.setPrimaryColor(-1);
        this.mClockInfo.setSecondaryColor(-1);
        int aodPrimaryColor = -1;
        if (this.mClockInfo.isAutoPrimaryColor()) {
            if (textDark) {
                primaryColor = (palette == null || palette.get("neutral-variant30") == null) ? this.mClockInfo.getPrimaryColor() : palette.get("neutral-variant30").intValue();
            } else {
                // With light text the blend color is a fixed constant rather than a palette entry,
                // and the AOD variant uses a second fixed constant.
                primaryColor = Color.parseColor("#FFABABAB");
            }
            if (textDark) {
                if (!(palette == null || palette.get("secondary70") == null)) {
                    aodPrimaryColor = palette.get("secondary70").intValue();
                } else {
                    aodPrimaryColor = primaryColor;
                }
            } else {
                aodPrimaryColor = Color.parseColor("#FFBEBEBE");
            }
            this.mClockInfo.setBlendColor(primaryColor);
            int magazineColor = -1;
            if (textDark) {
                magazineColor = (palette == null || palette.get("secondary30") == null) ? this.mClockInfo.getPrimaryColor() : palette.get("secondary30").intValue();
            }
            this.mClockInfo.setOriginMagazineColor(magazineColor);
            int infoAreaColor = -1;
            if (textDark) {
                infoAreaColor = (palette == null || palette.get("secondary30") == null) ? this.mClockInfo.getPrimaryColor() : palette.get("secondary30").intValue();
            }
            this.mClockInfo.setInfoAreaColor(infoAreaColor);
            this.mClockInfo.setAodBlendColor(aodPrimaryColor);
            this.mClockInfo.setAodPrimaryColor(aodPrimaryColor);
            // Full AOD blend is the fixed constant in both text modes, while full AOD primary is
            // transformed from the -1 set at the top.
            this.mClockInfo.setFullAodBlendColor(Color.parseColor("#FFABABAB"));
            this.mClockInfo.setFullAodPrimaryColor(GlobalColorUtils.transformFullAodColor(this.mClockInfo.getPrimaryColor()));
        } else {
            this.mClockInfo.setOriginMagazineColor(this.mClockInfo.getPrimaryColor());
            this.mClockInfo.setInfoAreaColor(this.mClockInfo.getPrimaryColor());
            int blendColor = this.mClockInfo.getBlendColor();
            int aodColor = GlobalColorUtils.transformAodColor(blendColor);
            this.mClockInfo.setAodBlendColor(aodColor);
            this.mClockInfo.setAodPrimaryColor(aodColor);
            this.mClockInfo.setFullAodBlendColor(GlobalColorUtils.transformFullAodColor(blendColor));
        }
        if (this.mClockInfo.isAutoSecondaryColor()) {
            // The fallback reads getPrimaryColor(), which is -1 here, the same value the secondary
            // holds.
            int primaryColor2 = textDark ? (palette == null || palette.get("neutral-variant30") == null) ? this.mClockInfo.getPrimaryColor() : palette.get("neutral-variant30").intValue() : Color.parseColor("#FFABABAB");
            int aodSecondaryColor;
            if (textDark) {
                if (!(palette == null || palette.get("secondary70") == null)) {
                    aodSecondaryColor = palette.get("secondary70").intValue();
                } else {
                    aodSecondaryColor = primaryColor2;
                }
            } else {
                aodSecondaryColor = Color.parseColor("#FFBEBEBE");
            }
            this.mClockInfo.setSecondaryColor(-1);
            this.mClockInfo.setSecondaryBlendColor(primaryColor2);
            this.mClockInfo.setAodSecondaryColor(aodSecondaryColor);
            this.mClockInfo.setAodSecondaryBlendColor(aodSecondaryColor);
            this.mClockInfo.setFullAodSecondaryBlendColor(Color.parseColor("#FFABABAB"));
            this.mClockInfo.setFullAodSecondaryColor(GlobalColorUtils.transformFullAodColor(this.mClockInfo.getSecondaryColor()));
            // Returning here keeps the auto-derived secondary values from being overwritten by the
            // user-color path below.
            return;
        }
        // For a user-chosen secondary, AOD and full AOD values are derived from the stored
        // secondary blend color.
        int secondaryBlendColor = this.mClockInfo.getSecondaryBlendColor();
        int aodColor2 = GlobalColorUtils.transformAodColor(secondaryBlendColor);
        this.mClockInfo.setAodSecondaryBlendColor(aodColor2);
        this.mClockInfo.setAodSecondaryColor(aodColor2);
        this.mClockInfo.setFullAodSecondaryBlendColor(GlobalColorUtils.transformFullAodColor(secondaryBlendColor));
    }

    /**
     * Auto colors take secondary15 for dark text and secondary85 for light text. The same value
     * goes to the color and its blend color, together with transformed AOD and full AOD blend
     * colors. If the palette or key is missing, nothing changes, so values from an earlier call
     * remain. For a user-chosen color, only the derived fields are refreshed from the stored blend
     * color, and the full AOD primary or secondary color is set only in that path.
     */
    private void setDiffColor(boolean textDark, Map<String, Integer> palette) {
        int primaryColor;
        int secondaryColor;
        if (this.mClockInfo.isAutoPrimaryColor()) {
            if (textDark) {
                if (!(palette == null || palette.get("secondary15") == null)) {
                    primaryColor = palette.get("secondary15").intValue();
                    this.mClockInfo.setPrimaryColor(primaryColor);
                    this.mClockInfo.setBlendColor(primaryColor);
                    this.mClockInfo.setAodBlendColor(GlobalColorUtils.transformAodColor(primaryColor));
                    this.mClockInfo.setFullAodBlendColor(GlobalColorUtils.transformFullAodColor(primaryColor));
                }
            } else if (!(palette == null || palette.get("secondary85") == null)) {
                primaryColor = palette.get("secondary85").intValue();
                this.mClockInfo.setPrimaryColor(primaryColor);
                this.mClockInfo.setBlendColor(primaryColor);
                this.mClockInfo.setAodBlendColor(GlobalColorUtils.transformAodColor(primaryColor));
                this.mClockInfo.setFullAodBlendColor(GlobalColorUtils.transformFullAodColor(primaryColor));
            }
        } else {
            this.mClockInfo.setFullAodPrimaryColor(GlobalColorUtils.transformFullAodColor(this.mClockInfo.getBlendColor()));
            this.mClockInfo.setAodBlendColor(GlobalColorUtils.transformAodColor(this.mClockInfo.getBlendColor()));
            this.mClockInfo.setFullAodBlendColor(GlobalColorUtils.transformFullAodColor(this.mClockInfo.getBlendColor()));
        }
        if (this.mClockInfo.isAutoSecondaryColor()) {
            if (textDark) {
                if (!(palette == null || palette.get("secondary15") == null)) {
                    secondaryColor = palette.get("secondary15").intValue();
                    this.mClockInfo.setSecondaryColor(secondaryColor);
                    this.mClockInfo.setSecondaryBlendColor(secondaryColor);
                    this.mClockInfo.setAodSecondaryBlendColor(GlobalColorUtils.transformAodColor(secondaryColor));
                    this.mClockInfo.setFullAodSecondaryBlendColor(GlobalColorUtils.transformFullAodColor(secondaryColor));
                }
            } else if (palette != null && palette.get("secondary85") != null) {
                secondaryColor = palette.get("secondary85").intValue();
                this.mClockInfo.setSecondaryColor(secondaryColor);
                this.mClockInfo.setSecondaryBlendColor(secondaryColor);
                this.mClockInfo.setAodSecondaryBlendColor(GlobalColorUtils.transformAodColor(secondaryColor));
                this.mClockInfo.setFullAodSecondaryBlendColor(GlobalColorUtils.transformFullAodColor(secondaryColor));
            }
        } else {
            this.mClockInfo.setFullAodSecondaryColor(GlobalColorUtils.transformFullAodColor(this.mClockInfo.getSecondaryBlendColor()));
            this.mClockInfo.setAodSecondaryBlendColor(GlobalColorUtils.transformAodColor(this.mClockInfo.getSecondaryBlendColor()));
            this.mClockInfo.setFullAodSecondaryBlendColor(GlobalColorUtils.transformFullAodColor(this.mClockInfo.getSecondaryBlendColor()));
        }
    }

    /**
     * All three constructors only delegate; view setup happens later in onFinishInflate and
     * initView.
     */
    public MiuiAestheticsABase(Context context) {
        super(context);
    }

    public MiuiAestheticsABase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiuiAestheticsABase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Written by the synchronous query, the async callback and presetData, with the latest write
     * winning. It can be null when no data exists or parsing failed.
     */
    protected WeatherBean mWeatherBean;
    /**
     * Created lazily by queryDataAsync and dropped in onDetachedFromWindow, so each attach cycle
     * gets a fresh fetcher.
     */
    private WeatherFetcherController mWeatherFetcherController;
    /**
     * Selects the per-user context used for weather reads. It must be set before setClockStyleInfo
     * for the first query to use it.
     */
    private int mCurrentUserId;
    /**
     * Becomes true once a non-empty weather JSON has been handled, even if parsing failed, and
     * blocks later presets. It is also passed to the fetcher.
     */
    private boolean mHasPresetData;
    private Gson mGson;
    /**
     * True only when the style is 1; recomputed by every setClockStyle call.
     */
    protected boolean clockIsWide;
    /**
     * Assigned only in setClockStyleInfo and null before that, which the palette, query and
     * magazine paths check for.
     */
    protected MiuiAestheticsClockBaseInfo mClockInfo;

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.mClockInfo != null) {
            setClockStyle(this.mClockInfo.getClockStyle());
            updateTime();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // mCalendar must exist before initView and before any updateTime call, which dereferences
        // it.
        mCalendar = new Calendar();
        initView();
    }

    /**
     * Hook called once after inflation, with mCalendar already created; empty here.
     */
    protected void initView() {
    }

    @Override
    public void setCurrentUserId(int currentUserId) {
        this.mCurrentUserId = currentUserId;
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        // The cast throws ClassCastException if a different ClockStyleInfo subtype is passed.
        this.mClockInfo = (MiuiAestheticsClockBaseInfo) clockStyleInfo;
        this.clearColorEffect(false);
        // Previews block on a synchronous read, so weather is already stored when setClockStyle
        // and updateTime run below. Other display types fetch asynchronously and store the result
        // later through the callback.
        if (isPreviewType()) {
            queryDataSync();
        } else {
            this.queryDataAsync();
        }
        // Runs after the query, so in the preview path a non-empty weather JSON replaces the
        // synchronously read bean on the first call. An empty JSON leaves the flag false and keeps
        // the query result.
        if (!mHasPresetData) {
            presetData(this.mClockInfo.getWeatherJson());
        }
        setClockStyle(this.mClockInfo.getClockStyle());
        this.updateTime();
    }

    @Override
    public ClockStyleInfo getClockStyleInfo() {
        return this.mClockInfo;
    }

    @Override
    public void updateTime() {
        // Reads the system 24-hour setting on each call, so a settings change shows on the next
        // refresh, and moves mCalendar to the current instant.
        m24HourFormat = DateFormatUtils.is24HourFormat(this.getContext());
        mCalendar.setTimeInMillis(System.currentTimeMillis());
    }

    /**
     * Called from setClockStyleInfo and onConfigurationChanged with the stored style; any value
     * other than 1 means not wide.
     */
    protected void setClockStyle(int style) {
        this.clockIsWide = style == 1;
    }

    @Override
    public void updateTimeZone(String tz) {
        // Null or empty IDs are ignored and the current calendar is kept. TimeZone.getTimeZone
        // returns GMT for an unrecognized ID, so a bad ID switches to GMT instead of failing.
        if (TextUtils.isEmpty(tz)) {
            return;
        }
        // A new Calendar is built rather than the old one being changed, and updateTime then sets
        // it to now.
        mCalendar = new Calendar(TimeZone.getTimeZone(tz));
        this.updateTime();
    }

    @Override
    public void setWallpaperSupportDepth(boolean wallpaperSupportDepth) {
        super.setWallpaperSupportDepth(wallpaperSupportDepth);
        // Reruns the whole color path with the palette type, text mode and palette the base class
        // kept from the last palette call.
        setClockPalette(mChoosePaletteType, mTextDark, mPalette, wallpaperSupportDepth);
    }

    @Override
    public int getMagazineColor() {
        if (this.mClockInfo != null) {
            // Derived from the current primary color with factor 0.6f; 0 before any style info is
            // set.
            return ColorUtils.blendColor(this.mClockInfo.getPrimaryColor(), 0.6f);
        }
        return 0;
    }

    @Override
    public int getNotificationClockBottom() {
        Log.i("MiuiAestheticsAClock", "getMagazinePositionY: mMagazineInfoVisible " + mMagazineInfoVisible);
        // Visible magazine info takes precedence. Otherwise a pad device with mOrientation 1 gets
        // its own offset, and every other case uses the default dimension.
        if (mMagazineInfoVisible) {
            return getDimen(R.dimen.notification_bottom_aesthetics_a_with_gallery);
        }
        if (DeviceConfig.PAD_DEVICE && mOrientation == 1) {
            return getDimen(R.dimen.notification_bottom_aesthetics_a_for_pad_portrait);
        }
        return getDimen(R.dimen.notification_bottom_aesthetics_a);
    }


    @Override
    protected void queryDataAsync() {
        Context context = this.getContext();
        // The per-user context is resolved before the checks, even when no fetch follows.
        Context weatherFetchCx = WeatherFetcherController.Companion.getSpecialContext(context, mCurrentUserId);
        // Fetches only for the style value hasWeatherType accepts; other styles leave mWeatherBean
        // untouched here.
        if (this.mClockInfo != null && this.hasWeatherType()) {
            if (this.mWeatherFetcherController == null) {
                this.mWeatherFetcherController = new WeatherFetcherController();
            }
            mWeatherFetcherController.fetchWeatherData(weatherFetchCx, mHasPresetData, info -> {
                // Results that arrive after the view has left the window are dropped instead of
                // stored.
                if (this.isAttachedToWindow()) {
                    this.updateWeather(info);
                }
            });
        }
    }

    /**
     * Blocks the caller during the read and logs the elapsed milliseconds. For any style other
     * than 2, it sets mWeatherBean to null.
     */
    private void queryDataSync() {
        long startTime = System.currentTimeMillis();
        Context weatherFetchCx = WeatherFetcherController.Companion.getSpecialContext(mContext, mCurrentUserId);
        WeatherBean temp = null;
        if (this.hasWeatherType()) {
            temp = getWeatherBeanSync(weatherFetchCx);
        }
        long endTime = System.currentTimeMillis();
        Log.i("MiuiAestheticsAClock", "getWeatherBeanSync use time = " + (endTime - startTime));
        this.mWeatherBean = temp;
    }

    private WeatherBean getWeatherBeanSync(Context context) {
        return DataUtils.getWeatherBean(new WeakReference<Context>(context), "2");
    }

    private boolean hasWeatherType() {
        // Reads the mClockStyle field directly rather than getClockStyle(), and is false whenever
        // mClockInfo is null.
        return this.mClockInfo != null && this.mClockInfo.mClockStyle == 2;
    }

    private boolean isPreviewType() {
        return this.mClockInfo != null && ClockStyleInfo.isPreviewType(this.mClockInfo.getDisplayType());
    }

    /**
     * Target of the async fetch: stores the bean, then refreshes the time state through
     * updateTime.
     */
    private void updateWeather(WeatherBean data) {
        this.mWeatherBean = data;
        this.updateTime();
    }

    /**
     * Empty JSON returns early without setting mHasPresetData, so the next setClockStyleInfo tries
     * again. Otherwise the JSON is parsed with a lazily created Gson. A parse error is logged and
     * leaves the bean null, but the flag is still set, so that JSON is not retried.
     */
    private void presetData(String weatherJson) {
        WeatherBean temp = null;
        boolean weatherEmpty = TextUtils.isEmpty(weatherJson);
        Log.i("MiuiAestheticsAClock", "presetData this = " + this + ", weatherEmpty = " + weatherEmpty);
        if (weatherEmpty) {
            return;
        }
        // 数据转换
        this.checkGson();
        if (!weatherEmpty) {
            try {
                temp = mGson.fromJson(weatherJson, WeatherBean.class);
            } catch (Exception e) {
                Log.i("MiuiAestheticsAClock", "presetData weather convert fail");
            }
        }
        mHasPresetData = true;
        this.mWeatherBean = temp;
    }

    private void checkGson() {
        if (this.mGson == null) {
            this.mGson = new Gson();
        }

    }

    /**
     * In 24-hour mode the HOUR field is returned unchanged. For 12-hour display, 0 maps to 12, 1
     * through 12 stay as they are, and 13 and above drop by 12; for example, 15 gives 3 and 0
     * gives 12.
     */
    public int getHourInt(boolean is24Hour, Calendar calendar) {
        if (is24Hour) {
            return calendar.get(Calendar.HOUR);
        }
        int hour = calendar.get(Calendar.HOUR);
        if (hour == 0) {
            return 12;
        } else if (hour < 13) {
            return hour;
        }
        return hour - 12;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resetting and clearing the fetcher means the next queryDataAsync builds a new one, so a
        // pending callback is not shared across attach cycles.
        if (this.mWeatherFetcherController != null) {
            this.mWeatherFetcherController.reset();
            this.mWeatherFetcherController = null;
        }

    }

    @Override
    public int getGalleryGravity() {
        return 1;
    }
}

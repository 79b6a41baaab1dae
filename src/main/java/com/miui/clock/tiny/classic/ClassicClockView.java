/*
 * Renders the classic tiny clock as a date-week line, a time line and a battery indicator, all
 * taken from inflated child views and styled from a ClassicClockInfo. setClockStyleInfo applies
 * scaled margins and reads the background_blur_enable secure setting to choose between blurred
 * blend rendering and plain text colours. It then sets fonts and calls updateTime, which formats
 * both lines from the shared miuix Calendar. While attached, a type-0 clock watches that setting
 * through a weakly-referencing observer and re-runs setClockStyleInfo when it changes. A language
 * change re-lays out and reformats the text, and setClockStyleInfo must only be called after
 * onFinishInflate.
 */
package com.miui.clock.tiny.classic;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.TinyMiuiClockController;
import com.miui.clock.tiny.model.TinyClockInfo;
import com.miui.clock.tiny.model.TinyClockViewType;
import com.miui.clock.utils.DateFormatUtils;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.MiuiBlurUtils;
import com.miui.clock.tiny.widget.BatteryView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;

public class ClassicClockView extends LinearLayout implements TinyMiuiClockController.IClockView {
    private static final int DEFAULT_BLEND_DARK_COLOR = Color.parseColor("#FFFFFF");
    private static final int DEFAULT_AOD_PRIMARY_COLOR = Color.parseColor("#D7D7D7");
    private Context mContext;
    private TextView mClockTime;
    private TextView mDateWeek;
    private BatteryView mBatteryView;

    private Calendar mCalendar;
    private ClassicClockInfo mClassicClockInfo;

    private boolean m24HourFormat;
    private String mLanguage;
    /**
     * True only while the blur-setting observer is registered; it blocks double registration and
     * gates onAdvancedTextureChanged.
     */
    private boolean registeredAdvancedTextureListener;
    private ContentObserver mContentObserver;

    public ClassicClockView(Context context) {
        this(context, null);
    }

    public ClassicClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Returns the raw setting value, or 0 when it is absent; callers treat exactly 1 as enabled.
     * Inside SystemUI it reads the value for the user id from DateFormatUtils, otherwise for the
     * calling process's user.
     */
    public static int isBackgroundBlurEnabled(Context context) {
        int value;

        if (DateFormatUtils.isSystemUI(context)) {
            try {
                int mCurrentUserId = DateFormatUtils.updateCurrentUserId();
                // Settings.Secure.getIntForUser is hidden API, reached through reflection
                Method method = Settings.Secure.class.getMethod(
                        "getIntForUser",
                        new Class[]{
                                ContentResolver.class,
                                String.class,
                                int.class,
                                int.class
                        }
                );
                // The method is static, hence the null receiver; the cast unboxes the returned
                // Integer.
                int intForUser = (int) method.invoke(
                        null,
                        new Object[]{
                                context.getContentResolver(),
                                "background_blur_enable",
                                0,
                                mCurrentUserId
                        }
                );
                value = intForUser;
            } catch (Exception e) {
                Log.e("TinyMiuiClockView", "getIntForUser fail", e);
                value = 0;
            }
        } else {
            int intUser = Settings.Secure.getInt(
                    context.getContentResolver(),
                    "background_blur_enable",
                    0
            );
            value = intUser;
        }

        return value;
    }


    /**
     * Caches the language so onConfigurationChanged can tell a real language switch from other
     * configuration changes.
     */
    protected void init(Context context) {
        mContext = context;
        mCalendar = new Calendar();
        Configuration configuration = mContext.getResources().getConfiguration();
        mLanguage = configuration.locale.getLanguage();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated layout must contain these ids, because setClockStyleInfo and updateTime
        // dereference all three without null checks.
        mDateWeek = findViewById(R.id.date_week);
        mClockTime = findViewById(R.id.clock_time);
        mBatteryView = findViewById(R.id.classic_battery);
    }

    @Override
    public void setClockStyleInfo(TinyClockInfo clockInfo) {
        // A non-classic info is ignored and the previously stored one is reused; if none was ever
        // stored, nothing is styled.
        if (clockInfo instanceof ClassicClockInfo) {
            mClassicClockInfo = (ClassicClockInfo) clockInfo;
        }
        if (mClassicClockInfo == null) return;

        if (mClassicClockInfo.getType() == 2
                || mClassicClockInfo.getType() == 3
                || mClassicClockInfo.getType() == 4) {
            mBatteryView.setNeedShowNormal(true);
            // Scale is compared with 1 using a 0.001 tolerance. Scale 0.8 gets scaled margins,
            // while 1.0005, 0 or a negative scale is reset to exactly 1 and the XML margins stay.
            if (mClassicClockInfo.getScale() > 0 && Math.abs(mClassicClockInfo.getScale() - 1) > 0.001F) {
                initLayoutParams();
            } else {
                // 赋值为1
                mClassicClockInfo.setScale(1);
            }
        }

        // Tibetan text has its own time margins, so the params are recomputed even when the clock
        // is unscaled; at scale 1 the dimensions come out unscaled.
        if (FontUtils.isTibetan(mContext)) {
            initLayoutParams();
        }

        int isBlurEnabled = isBackgroundBlurEnabled(mContext);
        // Earlier blur effects are removed first, so turning blur off or reapplying the style
        // never stacks effects from a previous call.
        MiuiBlurUtils.clearMemberBlendColor(mDateWeek);
        MiuiBlurUtils.clearContainerPassBlur(mDateWeek);
        MiuiBlurUtils.clearMemberBlendColor(mClockTime);
        MiuiBlurUtils.clearContainerPassBlur(mClockTime);
        mBatteryView.clearBatteryViewBlendColor();
        mBatteryView.clearBatteryViewPassBlur();
        // type 1 is the AOD clock
        if (isBlurEnabled == 1 && clockInfo.getType() != 1) {

            mBatteryView.setNeedBlur(true);

            // In blur mode all three elements paint in the fixed DEFAULT_BLEND_DARK_COLOR, and the
            // per-clock look comes from the blend colour mixed over the blurred container.
            int paintColor0 = DEFAULT_BLEND_DARK_COLOR;
            mDateWeek.setTextColor(paintColor0);
            mClockTime.setTextColor(paintColor0);
            mBatteryView.setBatteryColor(paintColor0);

            int blendColor0 = mClassicClockInfo.getBlendColor();

            MiuiBlurUtils.setContainerPassBlur(this, mContext.getResources().getDimensionPixelSize(R.dimen.tiny_classic_blur_radius));

            // The blend helpers expect a light-wallpaper flag, which is the inverse of the stored
            // darkness flag.
            boolean isLightWallpaperBlend0 = !mClassicClockInfo.isWallpaperDark();

            MiuiBlurUtils.setMemberBlendColors(mDateWeek, isLightWallpaperBlend0, blendColor0, paintColor0);
            MiuiBlurUtils.setMemberBlendColors(mClockTime, isLightWallpaperBlend0, blendColor0, paintColor0);

            mBatteryView.setViewBlur(isLightWallpaperBlend0, blendColor0, paintColor0);
        } else {
            mBatteryView.setNeedBlur(false);
            // AOD clocks ignore the stored primary colour and use DEFAULT_AOD_PRIMARY_COLOR.
            mDateWeek.setTextColor(clockInfo.isAODType() ? DEFAULT_AOD_PRIMARY_COLOR : mClassicClockInfo.getPrimaryColor());
            mClockTime.setTextColor(clockInfo.isAODType() ? DEFAULT_AOD_PRIMARY_COLOR : mClassicClockInfo.getPrimaryColor());
            mBatteryView.setBatteryColor(clockInfo.isAODType() ? DEFAULT_AOD_PRIMARY_COLOR : mClassicClockInfo.getPrimaryColor());
        }

        mDateWeek.setTypeface(FontUtils.getMiSans(380));
        mClockTime.setTypeface(FontUtils.getMiSans(305));
        // The text is refreshed after restyling so the views show the current date and time.
        updateTime();


        Log.d("TinyMiuiClockView", "ClassicClockView isBackgroundBlurEnable = " + isBlurEnabled + " battery=[" + mBatteryView + "]");
    }

    /**
     * Overwrites text sizes and margins on the existing LayoutParams objects in place, scaling
     * each dimension through getDimen. Rotation 2 sets start margins and any other rotation sets
     * end margins; the opposite side's margin is left as it was.
     */
    private void initLayoutParams() {

        LinearLayout.LayoutParams dataWeekLayoutParams = (LayoutParams) mDateWeek.getLayoutParams();
        LinearLayout.LayoutParams clockTimeLayoutParams = (LayoutParams) mClockTime.getLayoutParams();
        LinearLayout.LayoutParams batteryLayoutParams = (LayoutParams) mBatteryView.getLayoutParams();

        int type = mClassicClockInfo.getRotation();
        boolean isTibetan = FontUtils.isTibetan(mContext);

        mDateWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_classic_date_week_text_size));
        mClockTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_classic_clock_time_size));
        mBatteryView.setScale(mClassicClockInfo.getScale());

        // rotation 2 is the 180 degree layout
        if (mClassicClockInfo.isAODType()) {
            if (type == 2) {
                dataWeekLayoutParams.setMarginStart(getDimen(R.dimen.tiny_classic_date_week_margin_start_aod_180));
                dataWeekLayoutParams.topMargin = getDimen(R.dimen.tiny_classic_date_week_margin_top_aod_180);
                clockTimeLayoutParams.setMarginStart(getDimen(R.dimen.tiny_classic_clock_time_margin_start_aod_180));
                clockTimeLayoutParams.topMargin = getDimen(isTibetan ? R.dimen.tiny_classic_clock_time_margin_top_aod_for_tibetan_180 : R.dimen.tiny_classic_clock_time_margin_top_aod_180);
                batteryLayoutParams.topMargin = getDimen(R.dimen.tiny_classic_battery_text_margin_top_aod_180);
                batteryLayoutParams.setMarginStart(getDimen(R.dimen.tiny_classic_battery_text_margin_start_aod_180));
            } else {
                dataWeekLayoutParams.setMarginEnd(getDimen(R.dimen.tiny_classic_date_week_margin_end_aod_0));
                dataWeekLayoutParams.topMargin = getDimen(R.dimen.tiny_classic_date_week_margin_top_aod_0);
                clockTimeLayoutParams.setMarginEnd(getDimen(R.dimen.tiny_classic_clock_time_margin_end_aod_0));
                clockTimeLayoutParams.topMargin = getDimen(isTibetan ? R.dimen.tiny_classic_clock_time_margin_top_aod_for_tibetan_0 : R.dimen.tiny_classic_clock_time_margin_top_aod_0);
                batteryLayoutParams.topMargin = getDimen(R.dimen.tiny_classic_battery_text_margin_top_aod_0);
                batteryLayoutParams.setMarginEnd(getDimen(R.dimen.tiny_classic_battery_text_margin_end_aod_0));
            }
        } else {
            if (type == 2) {
                dataWeekLayoutParams.setMarginStart(getDimen(R.dimen.tiny_classic_date_week_margin_start_180));
                dataWeekLayoutParams.topMargin = getDimen(R.dimen.tiny_classic_date_week_margin_top_180);
                clockTimeLayoutParams.setMarginStart(getDimen(R.dimen.tiny_classic_clock_time_margin_start_180));
                clockTimeLayoutParams.topMargin = getDimen(isTibetan ? R.dimen.tiny_classic_clock_time_margin_top_for_tibetan_180 : R.dimen.tiny_classic_clock_time_margin_top_180);
                batteryLayoutParams.topMargin = getDimen(R.dimen.tiny_classic_battery_text_margin_top_180);
                batteryLayoutParams.setMarginStart(getDimen(R.dimen.tiny_classic_battery_text_margin_start_180));
            } else {
                dataWeekLayoutParams.setMarginEnd(getDimen(R.dimen.tiny_classic_date_week_margin_end_0));
                dataWeekLayoutParams.topMargin = getDimen(R.dimen.tiny_classic_date_week_margin_top_0);
                clockTimeLayoutParams.setMarginEnd(getDimen(R.dimen.tiny_classic_clock_time_margin_end_0));
                clockTimeLayoutParams.topMargin = getDimen(isTibetan ? R.dimen.tiny_classic_clock_time_margin_top_for_tibetan_0 : R.dimen.tiny_classic_clock_time_margin_top_0);
                batteryLayoutParams.topMargin = getDimen(R.dimen.tiny_classic_battery_text_margin_top_0);
                batteryLayoutParams.setMarginEnd(getDimen(R.dimen.tiny_classic_battery_text_margin_end_0));
            }
        }
    }

    /**
     * Scales a pixel dimension and rounds half up: 41 px at scale 0.75 gives 30.75 + 0.5 = 31.25,
     * which truncates to 31. It needs mClassicClockInfo to be set.
     */
    private int getDimen(int id) {
        return (int) (mContext.getResources().getDimensionPixelSize(id) * mClassicClockInfo.getScale() + 0.5);
    }

    @Override
    public TinyClockInfo getClockStyleInfo() {
        return mClassicClockInfo;
    }

    @Override
    public void updateTimeZone(String timeZoneId) {
        // A null or empty id keeps the current zone, and an unrecognised id yields GMT through
        // TimeZone.getTimeZone. The new zone shows at the next updateTime.
        if (TextUtils.isEmpty(timeZoneId)) {
            return;
        }
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        mCalendar.setTimeZone(timeZone);
    }

    @Override
    public View getIClockView(TinyClockViewType type) {
        // Any other view type returns the whole clock container.
        switch (type) {
            case DATE:
                return mDateWeek;
            case TIME:
                return mClockTime;
            case BATTERY:
                return mBatteryView;
            default:
        }
        return this;
    }

    @Override
    public void setBatteryColor(int color) {
        mBatteryView.setBatteryColor(color);
    }

    @Override
    public void setBatteryLevel(int level) {
        mBatteryView.setBatteryLevel(level);
    }

    @Override
    public void updateTime() {
        // The 24-hour preference is re-read on every call, so changing it takes effect at the next
        // update without restyling.
        m24HourFormat = DateFormatUtils.is24HourFormat(mContext);
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mDateWeek.setText(mCalendar.format(mContext, mContext.getString(R.string.tiny_classic_date_format)));
        if (m24HourFormat) {
            mClockTime.setText(mCalendar.format(mContext, mContext.getString(R.string.tiny_clock_time_format_24)));
        } else {
            mClockTime.setText(mCalendar.format(mContext, mContext.getString(R.string.tiny_clock_time_format_12)));
        }
    }

    @Override
    public Calendar getClockCalendar() {
        return mCalendar;
    }

    @Override
    public int getMarginAOD() {
        // Returns the unscaled dimension, so it differs from the margin initLayoutParams applies
        // whenever scale is not 1.
        if (mClassicClockInfo.getRotation() == 2) {
            return mContext.getResources().getDimensionPixelSize(R.dimen.tiny_classic_date_week_margin_start_aod_180);
        }
        return mContext.getResources().getDimensionPixelSize(R.dimen.tiny_classic_date_week_margin_end_aod_0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a type-0 clock whose style was set before attaching registers an observer; one
        // styled afterwards gets none until it is detached and attached again. With the descendant
        // flag true, URIs under the setting's URI also notify.
        if (!registeredAdvancedTextureListener) {
            if (mClassicClockInfo != null) {
                if (mClassicClockInfo.getType() == 0) {
                    registeredAdvancedTextureListener = true;
                    mContentObserver = new InnerContentObserver(this);
                    getContext().getContentResolver().registerContentObserver(Settings.Secure.getUriFor("background_blur_enable"), true, mContentObserver);
                    Log.d("TinyMiuiClockView", "Classic Clock View has registered ContentObserver");
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag lets the next attach register a fresh observer.
        if (registeredAdvancedTextureListener) {
            registeredAdvancedTextureListener = false;
            getContext().getContentResolver().unregisterContentObserver(mContentObserver);
            Log.d("TinyMiuiClockView", "Classic Clock View unregistered ContentObserver");
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        String language = newConfig.locale.getLanguage();
        // Only a different, non-empty language triggers work; any configuration change that keeps
        // the language is ignored here.
        if (!TextUtils.isEmpty(language) && !language.equals(mLanguage)) {
            mLanguage = language;
            onLanguageChanged();
        }
    }

    protected void onLanguageChanged() {
        // Margins are recomputed for the new language, since Tibetan uses its own time margins,
        // and then the text is reformatted with the new locale's strings.
        if (mClassicClockInfo != null && mClassicClockInfo.getScale() > 0) {
            initLayoutParams();
        }
        updateTime();
    }

    public void onAdvancedTextureChanged() {
        // Reapplies the stored style, which re-reads the blur setting and switches between blur
        // and plain colours.
        if (mClassicClockInfo != null && registeredAdvancedTextureListener) {
            setClockStyleInfo(mClassicClockInfo);
        }
    }

    /**
     * Holds the view only weakly, so the registered observer does not keep a detached clock alive.
     * Its main-looper handler delivers onChange on the UI thread, where the views may be changed.
     */
    private static class InnerContentObserver extends ContentObserver {
        private WeakReference mRef;

        public InnerContentObserver(ClassicClockView clockView) {
            this(new Handler(Looper.getMainLooper()));
            mRef = new WeakReference<>(clockView);
        }

        public InnerContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            long start = System.currentTimeMillis();
            // Only a URI whose path ends with the setting name counts. A null URI or path is
            // ignored, and so is a view that has already been collected.
            boolean isAdvancedTextureChanged = (uri != null && uri.getPath() != null && uri.getPath().endsWith("background_blur_enable"));
            ClassicClockView classicClockView = (ClassicClockView) mRef.get();
            if (isAdvancedTextureChanged && classicClockView != null) {
                classicClockView.onAdvancedTextureChanged();
            }
            Log.d("TinyMiuiClockView", "Advanced Texture on Changed: during = " + (System.currentTimeMillis() - start));
        }
    }
}

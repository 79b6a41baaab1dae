/*
 * Shows a date line, a weekday line and a battery indicator, taking the three child views from the
 * inflated layout and styling them from a PetsClockTopInfo given to setClockStyleInfo. That call
 * stores the info, picks the scale factor that getDimen multiplies into every margin and text
 * size, then colours the children, rebuilds their layout params for the info's rotation and the
 * current script, and fills in the text through updateTime. The calendar is shared state:
 * updateTimeZone changes its zone and updateTime sets it to the current time before formatting. A
 * locale change reapplies the typeface, the layout and the text.
 */
package com.miui.clock.tiny.pets;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.TinyMiuiClockController;
import com.miui.clock.tiny.model.TinyClockInfo;
import com.miui.clock.tiny.model.TinyClockViewType;
import com.miui.clock.utils.DateFormatUtils;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.tiny.widget.BatteryView;

import java.util.Locale;
import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;

public class PetsClockTopView extends LinearLayout implements TinyMiuiClockController.IClockView {
    private Context mContext;
    private Calendar mCalendar;
    private TextView mDateText;
    private TextView mWeekText;
    private BatteryView mBatteryView;
    private PetsClockTopInfo mClockInfo;
    private boolean m24HourFormat;
    /**
     * Multiplier that getDimen applies to every dimension resource; it stays 1.0, meaning
     * unscaled, until a style of type 2, 3 or 4 picks another value.
     */
    private float mRadio = 1.0f;
    /**
     * Locale seen last, so onConfigurationChanged redoes the typeface, layout and text only when
     * the locale has actually changed.
     */
    private Locale mCurrentLocale;

    public PetsClockTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PetsClockTopView(Context context) {
        this(context, null);
    }

    public PetsClockTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain these ids, since later methods use the fields without null
        // checks.
        mDateText = this.findViewById(R.id.tv_date_top);
        mWeekText = this.findViewById(R.id.tv_week_top);
        mBatteryView = this.findViewById(R.id.battery_view_top);

        // The same weight-700 typeface is applied again in onConfigurationChanged after a locale
        // change.
        Typeface miSansTypeface = FontUtils.getMiSans(700);
        mDateText.setTypeface(miSansTypeface);
        mWeekText.setTypeface(miSansTypeface);
    }

    protected void init(Context context) {
        mContext = context;
        mCalendar = new Calendar();
        mCurrentLocale = Locale.getDefault();
    }

    @Override
    public void setClockStyleInfo(TinyClockInfo styleInfo) {
        // Info of another class leaves any earlier stored info in place, and with none stored the
        // method returns without doing anything.
        if (styleInfo instanceof PetsClockTopInfo) {
            mClockInfo = (PetsClockTopInfo) styleInfo;
        }
        if (null == mClockInfo) {
            return;
        }
        // For types 2 to 4 the battery switches to normal display, and the given scale is used
        // only when it is positive and the stored scale differs from 1 by more than 0.001, so 0.8
        // gives mRadio 0.8 while 1.0005 gives 1.0. Other types keep whatever mRadio was set
        // before.
        if (mClockInfo.getType() == 2 || mClockInfo.getType() == 3 || mClockInfo.getType() == 4) {
            mBatteryView.setNeedShowNormal(true);
            if (styleInfo.getScale() > 0.0f && Math.abs(mClockInfo.getScale() - 1.0f) > 0.001f) {
                setScaleRadio(styleInfo.getScale());
            } else {
                setScaleRadio(1.0f);
            }
        }
        // Type 1 stops here after the info and any scale are stored, so colours, layout and text
        // are not refreshed.
        if (1 == mClockInfo.getType()) {
            return;
        }
        mDateText.setTextColor(mClockInfo.getInfoColor());
        mWeekText.setTextColor(mClockInfo.getInfoColor());
        setBatteryColor(mClockInfo.getInfoColor());
        // Layout runs before the text update so both use the mRadio chosen above.
        initLayoutParams();
        updateTime();
    }

    @Override
    public PetsClockTopInfo getClockStyleInfo() {
        return mClockInfo;
    }

    @Override
    public void updateTimeZone(String timeZoneId) {
        // A null or empty id leaves the calendar's zone unchanged; TimeZone.getTimeZone falls back
        // to GMT for ids it does not recognise.
        if (TextUtils.isEmpty(timeZoneId)) {
            return;
        }
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        mCalendar.setTimeZone(timeZone);
    }

    @Override
    public View getIClockView(TinyClockViewType type) {
        // Any type other than date, week or battery maps to this whole view.
        return switch (type) {
            case DATE -> mDateText;
            case WEEK -> mWeekText;
            case BATTERY -> mBatteryView;
            default -> this;
        };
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
    public int getMarginAOD() {
        // Reads mClockInfo, so a style must have been stored first; the upside-down rotation uses
        // its own margin resource.
        if (mClockInfo.getRotation() == Surface.ROTATION_180) {
            return mContext.getResources().getDimensionPixelSize(R.dimen.tiny_pets_180_aod_notification_margin_start);
        } else {
            return mContext.getResources().getDimensionPixelSize(R.dimen.tiny_pets_aod_notification_margin_start);
        }

    }

    @Override
    public void updateTime() {
        // Both format patterns come from string resources, so the shown text follows the current
        // locale's resources.
        m24HourFormat = DateFormatUtils.is24HourFormat(getContext());
        mCalendar.setTimeInMillis(System.currentTimeMillis());

        mDateText.setText(mCalendar.format(mContext, mContext.getString(R.string.tiny_pets_date_format)));
        mWeekText.setText(mCalendar.format(mContext, mContext.getString(R.string.tiny_pets_week_format)));
    }

    @Override
    public Calendar getClockCalendar() {
        return mCalendar;
    }

    public void setScaleRadio(float radio) {
        mRadio = radio;
    }

    private void initLayoutParams() {
        // The casts hold because this view is a LinearLayout, so its children carry LinearLayout
        // params, which are edited in place and set back at the end.
        LinearLayout.LayoutParams dateParams = (LinearLayout.LayoutParams) mDateText.getLayoutParams();
        LinearLayout.LayoutParams weekParams = (LinearLayout.LayoutParams) mWeekText.getLayoutParams();
        LinearLayout.LayoutParams batteryParams = (LinearLayout.LayoutParams) mBatteryView.getLayoutParams();
        int rotation = mClockInfo.getRotation();
        // The battery view gets the info's own scale, separately from the mRadio that scales the
        // margins below.
        mBatteryView.setScale(mClockInfo.getScale());
        boolean isTibetan = FontUtils.isTibetan(mContext);
        // Tibetan script shrinks the week text to three quarters of the date size, for example a
        // 40 px date size gives 30 px, and takes separate top margins.
        float ratio = isTibetan ? 0.75f : 1.0f;
        if (rotation == Surface.ROTATION_180) {
            dateParams.setMarginEnd((int) getDimen(R.dimen.tiny_pets_180_date_margin_end));
            if(isTibetan) {
                dateParams.topMargin = (int) getDimen(R.dimen.tiny_pets_180_date_margin_top_tibetan);
            } else {
                dateParams.topMargin = (int) getDimen(R.dimen.tiny_pets_180_date_margin_top);
            }
            mDateText.setTextSize(COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_pets_180_date_text_size));

            weekParams.setMarginEnd((int) getDimen(R.dimen.tiny_pets_180_week_margin_end));
            if(isTibetan) {
                // In both rotations the Tibetan week and battery top margins use the same non-180
                // resources.
                weekParams.topMargin = (int) getDimen(R.dimen.tiny_pets_week_margin_top_tibetan);
                batteryParams.topMargin = (int) getDimen(R.dimen.tiny_pets_battery_margin_top_tibetan);
            } else {
                weekParams.topMargin = (int) getDimen(R.dimen.tiny_pets_180_week_margin_top);
                batteryParams.topMargin = (int) getDimen(R.dimen.tiny_pets_battery_margin_top);
            }
            // The week size comes from the date text size resource times the Tibetan ratio, not
            // from a week-specific size.
            mWeekText.setTextSize(COMPLEX_UNIT_PX, ratio * getDimen(R.dimen.tiny_pets_180_date_text_size));

            batteryParams.setMarginEnd((int) getDimen(R.dimen.tiny_pets_180_battery_margin_end));
        } else {
            dateParams.setMarginEnd((int) getDimen(R.dimen.tiny_pets_date_margin_end));
            if(isTibetan) {
                dateParams.topMargin = (int) getDimen(R.dimen.tiny_pets_date_margin_top_tibetan);
            } else {
                dateParams.topMargin = (int) getDimen(R.dimen.tiny_pets_date_margin_top);
            }
            mDateText.setTextSize(COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_pets_date_text_size));

            weekParams.setMarginEnd((int) getDimen(R.dimen.tiny_pets_week_margin_end));
            if(isTibetan) {
                weekParams.topMargin = (int) getDimen(R.dimen.tiny_pets_week_margin_top_tibetan);
                batteryParams.topMargin = (int) getDimen(R.dimen.tiny_pets_battery_margin_top_tibetan);
            } else {
                weekParams.topMargin = (int) getDimen(R.dimen.tiny_pets_week_margin_top);
                batteryParams.topMargin = (int) getDimen(R.dimen.tiny_pets_battery_margin_top);
            }
            mWeekText.setTextSize(COMPLEX_UNIT_PX, ratio * getDimen(R.dimen.tiny_pets_date_text_size));

            batteryParams.setMarginEnd((int) getDimen(R.dimen.tiny_pets_battery_margin_end));
        }
        // Setting the edited params back makes the children lay out again with the new margins.
        mDateText.setLayoutParams(dateParams);
        mWeekText.setLayoutParams(weekParams);
        mBatteryView.setLayoutParams(batteryParams);
    }

    private float getDimen(int dimenId) {
        // Pixel size times mRadio, so 24 px with mRadio 0.8 gives 19.2; margins cast this to int
        // and get 19, while text sizes keep the fraction.
        return mContext.getResources().getDimensionPixelSize(dimenId) * mRadio;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Locale locale = Locale.getDefault();
        // Only a locale change triggers the work below; a rotation change alone does not, because
        // rotation is read from the stored info.
        if (!mCurrentLocale.equals(locale)) {
            mCurrentLocale = locale;

            Typeface miSansTypeface = FontUtils.getMiSans(700);
            mDateText.setTypeface(miSansTypeface);
            mWeekText.setTypeface(miSansTypeface);

            // The Tibetan check in initLayoutParams depends on the locale, so margins and sizes
            // are recomputed along with the reformatted text.
            initLayoutParams();
            updateTime();
        }
    }
}

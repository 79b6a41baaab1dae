/*
 * Drives a clock view with four text lines: week, year, a date line and a weather line, laid out
 * and styled from dimension resources. Setting the style info or changing the language redoes the
 * layout and starts a weather fetch. The fetch result goes to the weather view and, outside
 * Chinese locales, puts a city name in the date view. Palette changes point the text views at a
 * background blur container when the base supplies one, and otherwise apply effects to this whole
 * view. Detaching resets the fetcher, and any fetch result that arrives while detached is dropped.
 */
package com.miui.clock.eastern.b;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.MiuiClockController;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.module.WeatherBean;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.ColorUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.MiuiBlurUtils;
import com.miui.clock.utils.WeatherFetcherController;

import java.util.Locale;
import java.util.Map;

public class EasternArtBDataUpClock extends EasternArtBBase implements MiuiClockController.IClockView {

  /**
   * User whose context the weather fetch uses; it stays 0 until setCurrentUserId is called, so set
   * it before setClockStyleInfo triggers queryDataAsync.
   */
  private int mCurrentUserId;

  private boolean mHasPresetData;

  /**
   * Created lazily by queryDataAsync and released on detach, so a view that is attached again gets
   * a new controller.
   */
  private WeatherFetcherController mWeatherFetcherController;
  /**
   * Last weather result from the fetch callback; it becomes null after a fetch returns nothing.
   */
  private WeatherBean mWeatherBean;

  private TextView mWeek;
  private TextView mYear;
  private TextView mData;
  private TextView mWeather;

  /**
   * Only this constructor records the default locale's country in mCountry; the other two leave it
   * to the base class.
   */
  public EasternArtBDataUpClock(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    mCountry = Locale.getDefault().getCountry();
  }

  public EasternArtBDataUpClock(Context context) {
    super(context);
  }

  public EasternArtBDataUpClock(Context context, AttributeSet attributeSet, int defStyleAttr) {
    super(context, attributeSet, defStyleAttr);
  }

  public void setWeatherBean(WeatherBean weatherBean) {
    mWeatherBean = weatherBean;
  }

  @Override
  public int getNotificationClockBottom() {
    return getDimen(R.dimen.miui_eastern_art_b_horizontal_upper_notification);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    mWeek = findViewById(R.id.data_upper_view_week_zh);
    mYear = findViewById(R.id.data_upper_view_year_zh);
    mData = findViewById(R.id.data_upper_view_data_zh);
    mWeather = findViewById(R.id.data_upper_view_weather_zh);
    updateTypeface();
  }

  /**
   * Forces all four views visible and reapplies their top margins and one shared pixel text size,
   * so values read from resources are refreshed after a style or language change.
   */
  @Override
  protected void updateViewsLayoutParams() {
    super.updateViewsLayoutParams();
    ConstraintLayout.LayoutParams paramsWeek = (ConstraintLayout.LayoutParams) mWeek.getLayoutParams();
    ConstraintLayout.LayoutParams paramsYear = (ConstraintLayout.LayoutParams) mYear.getLayoutParams();
    ConstraintLayout.LayoutParams paramsData = (ConstraintLayout.LayoutParams) mData.getLayoutParams();
    ConstraintLayout.LayoutParams paramsWeather = (ConstraintLayout.LayoutParams) mWeather.getLayoutParams();
    mWeek.setVisibility(View.VISIBLE);
    mYear.setVisibility(View.VISIBLE);
    mData.setVisibility(View.VISIBLE);
    mWeather.setVisibility(View.VISIBLE);
    paramsWeek.setMargins(0, getDimen(R.dimen.miui_eastern_art_b_horizontal_upper_data_week_margin_top), 0, 0);
    mWeek.setLayoutParams(paramsWeek);
    paramsYear.setMargins(0, getDimen(R.dimen.miui_eastern_art_b_horizontal_upper_data_year_margin_week_top), 0, 0);
    mYear.setLayoutParams(paramsYear);
    // The date and weather lines share the same top margin resource.
    paramsData.setMargins(0, getDimen(R.dimen.miui_eastern_art_b_horizontal_textview_margin_top), 0, 0);
    mData.setLayoutParams(paramsData);
    paramsWeather.setMargins(0, getDimen(R.dimen.miui_eastern_art_b_horizontal_textview_margin_top), 0, 0);
    mWeather.setLayoutParams(paramsWeather);
    mWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            (float) getDimen(R.dimen.miui_eastern_art_b_horizontal_upper_text_size));
    mYear.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            (float) getDimen(R.dimen.miui_eastern_art_b_horizontal_upper_text_size));
    mData.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            (float) getDimen(R.dimen.miui_eastern_art_b_horizontal_upper_text_size));
    mWeather.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            (float) getDimen(R.dimen.miui_eastern_art_b_horizontal_upper_text_size));
  }

  /**
   * Gives all four views the same setTextTypeFace arguments; onLanguageChanged calls it again
   * after the layout and data refresh.
   */
  private void updateTypeface() {
    setTextTypeFace(mWeek, 2, 330, 0, true);
    setTextTypeFace(mYear, 2, 330, 0, true);
    setTextTypeFace(mData, 2, 330, 0, true);
    setTextTypeFace(mWeather, 2, 330, 0, true);
  }

  /**
   * Order matters: effects from the previous style are cleared (not forced) before the layout is
   * redone and weather is requested for the new style.
   */
  @Override
  public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
    super.setClockStyleInfo(clockStyleInfo);
    clearColorEffect(false);
    updateViewsLayoutParams();
    queryDataAsync();
  }

  @Override
  protected void onLanguageChanged() {
    super.onLanguageChanged();
    updateViewsLayoutParams();
    queryDataAsync();
    updateTypeface();
  }

  @Override
  public void setCurrentUserId(int userId) {
    mCurrentUserId = userId;
  }

  /**
   * Blend colors are applied only when style info exists, high text contrast is off and super save
   * mode is off; otherwise only the base palette handling runs.
   */
  @Override
  public void setClockPalette(int showType, boolean textDark, Map<String, Integer> palette, boolean wallpaperSupportDepth) {
    super.setClockPalette(showType, textDark, palette, wallpaperSupportDepth);
    if (mClockInfo != null && !DeviceConfig.isHighTextContrastEnabled(mContext)
        && !mClockInfo.isSuperSaveOpen()) {
      updateClockBlendColor(mClockInfo.getBlendColor(), mClockInfo.getSecondaryBlendColor());
    }
  }

  @Override
  public void updateClockColor(int color, int secondColor) {
    updatePrimaryColor(color);
    updateSecondaryColor(secondColor);
  }

  /**
   * Reads mClockInfo without a null check, so it must run after setClockStyleInfo. The same blend
   * color, primary color and alpha go to all four views.
   */
  @Override
  public void updateClockBlendColor(int color, int secondColor, int alpha, int alpha2) {
    boolean isDisplayTypeAOD = ClockStyleInfo.isAODType(mClockInfo.getDisplayType());
    boolean isDisplayTypeFullAOD = ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType());
    boolean updateTextDark = updateTextDark(mTextDark);
    int textDarkAlpha = getTextDarkAlpha(mTextDark);
    View blurContainer = mBackgroundBlurContainer;

    // With no container from the base, effects go on this whole view and each text view is
    // detached from any blur container by passing null.
    if (blurContainer == null) {
      Log.w("EasternArtB", "not blend background view container");
      ClockEffectUtils.setClockEffectsContainer(this,
          getDimen(R.dimen.miui_eastern_art_c_clock_blur_radius), mClockInfo, isDisplayTypeAOD,
          isDisplayTypeFullAOD);
      MiuiBlurUtils.chooseBackgroundBlurContainer(mWeek, null);
      MiuiBlurUtils.chooseBackgroundBlurContainer(mYear, null);
      MiuiBlurUtils.chooseBackgroundBlurContainer(mData, null);
      MiuiBlurUtils.chooseBackgroundBlurContainer(mWeather, null);
    } else {
      // With a container, blur passing on this view is cleared before the text views are pointed
      // at the shared container.
      MiuiBlurUtils.clearContainerPassBlur(this);
      MiuiBlurUtils.chooseBackgroundBlurContainer(mWeek, blurContainer);
      MiuiBlurUtils.chooseBackgroundBlurContainer(mYear, blurContainer);
      MiuiBlurUtils.chooseBackgroundBlurContainer(mData, blurContainer);
      MiuiBlurUtils.chooseBackgroundBlurContainer(mWeather, blurContainer);
    }

    ClockEffectUtils.setClockEffectsView(mWeek, mClockInfo, updateTextDark, color,
        mClockInfo.getPrimaryColor(), alpha, isDisplayTypeAOD, isDisplayTypeFullAOD,
        textDarkAlpha);
    ClockEffectUtils.setClockEffectsView(mYear, mClockInfo, updateTextDark, color,
        mClockInfo.getPrimaryColor(), alpha, isDisplayTypeAOD, isDisplayTypeFullAOD,
        textDarkAlpha);
    ClockEffectUtils.setClockEffectsView(mData, mClockInfo, updateTextDark, color,
        mClockInfo.getPrimaryColor(), alpha, isDisplayTypeAOD, isDisplayTypeFullAOD,
        textDarkAlpha);
    ClockEffectUtils.setClockEffectsView(mWeather, mClockInfo, updateTextDark, color,
        mClockInfo.getPrimaryColor(), alpha, isDisplayTypeAOD, isDisplayTypeFullAOD,
        textDarkAlpha);
  }

  public void updatePrimaryColor(int color) {
    mWeek.setTextColor(color);
    mYear.setTextColor(color);
    mData.setTextColor(color);
    mWeather.setTextColor(color);
  }

  public void updateSecondaryColor(int color) {
  }

  /**
   * super always runs first; with no style info yet there is nothing more to clear, so the method
   * returns after it.
   */
  @Override
  public void clearColorEffect(boolean forceClear) {
    super.clearColorEffect(forceClear);
    if (mClockInfo == null) {
      return;
    }
    ClockEffectUtils.clearClockEffectsContainer(this, mClockInfo, forceClear);
    ClockEffectUtils.clearClockEffectsView(mWeek, mClockInfo, forceClear);
    ClockEffectUtils.clearClockEffectsView(mYear, mClockInfo, forceClear);
    ClockEffectUtils.clearClockEffectsView(mData, mClockInfo, forceClear);
    ClockEffectUtils.clearClockEffectsView(mWeather, mClockInfo, forceClear);
  }

  @Override
  public void updateTime() {
    super.updateTime();
    // In Chinese locales the date view gets the formatted date plus the sexagenary and lunar
    // strings. Other locales leave mData alone here because it holds the city name from
    // updateWeatherInfo or the placeholder from clearWeatherInfo.
    if (isChineseLanguageOrCountry()) {
      mWeek.setText(mCalendar.format(getContext(), getResources().getString(R.string.miui_eastern_art_b_week_view_format)));
      // The year is formatted with the year pattern and then passed through convertYearToChinese.
      mYear.setText(ClassicClockTimeUtils.convertYearToChinese(mCalendar.format(getContext(), getResources().getString(R.string.miui_eastern_art_b_year_view_format))));
      // The array is passed as the varargs of getString, so element 0 fills the first placeholder
      // of the outer format and element 1, itself built from the inner format, fills the second.
      String[] datas = {
              mCalendar.format(getContext(), getResources().getString(R.string.miui_eastern_art_b_data_view_format)),
              getResources().getString(
                      R.string.format_lunar_calendar_solar_terms_continuous,
                      ClassicClockTimeUtils.getSexagenaryCycleString(getContext(), mCalendar),
                      ClassicClockTimeUtils.getLunarCalendarString(getContext(), mCalendar))};
      mData.setText(getResources().getString(
              R.string.format_lunar_calendar_solar_terms,
              datas));
    } else {
      mWeek.setText(mCalendar.format(getContext(), getResources().getString(R.string.format_full_day_of_week)));
      mYear.setText(mCalendar.format(getContext(), getResources().getString(R.string.miui_smart_frame_clock_date_dot)));
    }
  }

  @Override
  public void updateColor() {
    // Needs mClockInfo to be set, since it is dereferenced directly.
    updateClockColor(mClockInfo.getPrimaryColor(), mClockInfo.getSecondaryColor());
  }

  @Override
  public int getMagazineColor() {
      // Without style info the color falls back to opaque white; otherwise the original magazine
      // color is blended with factor 0.6 by ColorUtils.
      if (mClockInfo != null) {
          return ColorUtils.blendColor(mClockInfo.getOriginMagazineColor(), 0.6f);
      }
      return Color.WHITE;
  }

  @Override
  public View getIClockView(ClockViewType type) {
    // Maps the four clock view types to their text views; any other type is resolved by the base
    // class.
    switch (type) {
      case FULL_WEEK:
        return mWeek;
      case FULL_YEAR:
        return mYear;
      case FULL_DATE:
        return mData;
      case WEATHER:
        return mWeather;
      default:
        return super.getIClockView(type);
    }
  }

  @Override
  protected void queryDataAsync() {
    // The fetch context is resolved for mCurrentUserId before anything else, so the user id must
    // already be set.
    Context context =
        WeatherFetcherController.Companion.getSpecialContext(mContext, mCurrentUserId);

    // hasWeatherType returns true, so every call starts a fetch.
    if (hasWeatherType()) {
      if (this.mWeatherFetcherController == null) {
        this.mWeatherFetcherController = new WeatherFetcherController();
      }

      this.mWeatherFetcherController.fetchWeatherData(
          context,
          this.mHasPresetData,
          weatherBean -> {
            // Results that arrive after detach are dropped, since onDetachedFromWindow has already
            // reset the controller.
            if (isAttachedToWindow()) {
              if (weatherBean != null) {
                setWeatherBean(weatherBean);
                updateWeatherInfo(weatherBean);
              } else {
                // A null result clears the stored bean and shows placeholders instead of leaving
                // old weather on screen.
                setWeatherBean(null);
                clearWeatherInfo();
              }
            }
          });
    }
  }

  /**
   * Shows a placeholder temperature. Outside Chinese locales mData carries the city name, so it is
   * blanked too, while in Chinese locales it keeps the lunar date set by updateTime.
   */
  private void clearWeatherInfo() {
    mWeather.setText("--°");
    if (!isChineseLanguageOrCountry()) {
      mData.setText("--");
    }
    Log.d("EasternArtB", "Clear Weather Info!");
  }
  /**
   * A null bean only logs and leaves the current text. Chinese locales nest the description with
   * an empty string in the continuous format, wrap that with the temperature in the outer format,
   * then append the degree sign. Other locales put the degree sign on the temperature and write
   * the city name into mData.
   */
  public void updateWeatherInfo(WeatherBean bean) {
    if (bean == null) {
      Log.d("EasternArtB", "updateWeatherInfo  bean == null");
    } else {
      if (isChineseLanguageOrCountry()) {
        mWeather.setText(getResources().getString(
                R.string.format_lunar_calendar_solar_terms,
                getResources().getString(
                        R.string.format_lunar_calendar_solar_terms_continuous,
                        bean.getDescription(), ""), bean.getTemperature()+"") + "°");
      } else {
        mWeather.setText(getResources().getString(
                R.string.format_lunar_calendar_solar_terms,
                bean.getDescription(), bean.getTemperature()+"°"));
        mData.setText(bean.getCityName());
      }
    }
  }

  /**
   * Resets and drops the fetcher so a later queryDataAsync starts fresh; this pairs with the
   * attach check in the fetch callback.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    WeatherFetcherController weatherFetcherController = this.mWeatherFetcherController;
    if (weatherFetcherController != null) {
      weatherFetcherController.reset();
      this.mWeatherFetcherController = null;
    }
  }

  private boolean hasWeatherType() {
    return true;
  }
}

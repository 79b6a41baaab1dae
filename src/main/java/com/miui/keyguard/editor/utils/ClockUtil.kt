/*
 * Fills classic clock views with the current time and fixed sample weather and health data, for
 * previews of each clock style. Each setter first applies the style through initData or
 * setClassicTimeStyle, then picks what to show from the selector bean's dateType. The two sample
 * beans are shared across all calls, and the weather description is rewritten from resources each
 * time it is shown.
 */
package com.miui.keyguard.editor.utils

import android.content.Context
import android.text.format.DateFormat
import android.util.Log

import com.miui.clock.MiuiTextGlassView
import com.miui.clock.classic.ClassicContentAreaView
import com.miui.clock.classic.ClassicTextAreaView
import com.miui.clock.module.HealthBean
import com.miui.clock.module.WeatherBean
import com.miui.clock.utils.ClassicClockTimeUtils
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.clock.ClassicDataType
import com.miui.keyguard.editor.edit.clock.ClassicSelectorBean

import java.util.TimeZone

import miuix.pickerwidget.date.Calendar

object ClockUtil {

    /**
     * Fixed sample values shown in every weather preview; setDescription changes this shared
     * instance on each weather call.
     */
    private val weatherBean = WeatherBean().apply {
        setWeatherType(1)
        setTemperature("28℃")
        setAqiLevel(56)
        setSunTime(480, 580, 1300, true)
        setWindSpeed("15")
        setWindAngel(37.2f)
        setTemperatureUnit(1)
        setUVILevel(11)
        setHumidity(35)
    }

    private val healthBean = HealthBean().apply {
        setCaloriesNow(320)
        setCaloriesTarget(640)
        setStepCountNow(5315)
        setStepCountTarget(9000)
        setStandCountNow(12)
        setStandCountTarget(30)
        // 31800000 ms divided by 60000 gives 530 minutes of sleep.
        setSleepDurationMinute((31800000L / 60000L).toInt())
    }

    fun setClassicClockTextAreaStyle(
        view: ClassicTextAreaView,
        color: Int,
        bean: ClassicSelectorBean,
        containDescriptionUpdate: Boolean = true
    ) {
        // Passing false keeps whatever calendar the view already holds, so only the style and data
        // are refreshed.
        if (containDescriptionUpdate) {
            view.calendar = getMiuixCalendar()
        }
        view.initData(color, bean.style)
        Log.i("ClockUtil", "setClassicClockTextAreaStyle: style=${bean.style}")
        // Any other dateType leaves the view with only the style set by initData.
        when (bean.dateType) {
            ClassicDataType.TEXT -> view.updateTime()
            ClassicDataType.WEATHER -> {
                weatherBean.setDescription(view.resources.getString(R.string.kg_classic_item_weather_cloudy))
                view.updateWeather(weatherBean)
            }
            ClassicDataType.HEALTH -> view.updateHealth(healthBean)
            else -> {
            }
        }
    }

    fun setClassicClockTimeAreaStyle(
        view: MiuiTextGlassView,
        color: Int,
        bean: ClassicSelectorBean,
        dozeStatus: Int,
        is24Hour: Boolean
    ) {

        ClassicClockTimeUtils.setClassicTimeStyle(
            view,
            color,
            dozeStatus,
            bean.style,
            false,
            is24Hour
        )

        // The text uses the system 24-hour setting rather than the is24Hour parameter, which only
        // reaches setClassicTimeStyle.
        view.setText(
            ClassicClockTimeUtils.getClassicTime(
                view.context,
                getMiuixCalendar(),
                is24HourFormat(view.context),
                bean.style,
                false
            )
        )
    }

    fun setClassicContentAreaStyle(
        view: ClassicContentAreaView?,
        color: Int,
        bean: ClassicSelectorBean,
        dozeStatus: Int
    ) {
        // A null view is ignored here, while the other two setters require a view.
        if (view == null) {
            return
        }
        view.setCalendar(getMiuixCalendar())
        Log.i("ClockUtil", "setClassicContentAreaStyle: ${bean.style}")
        view.initData(color, bean.style, dozeStatus, false)
        // Each branch that shows data reapplies the color after updating that data.
        when (bean.dateType) {
            ClassicDataType.TEXT -> {
                view.updateTime(is24HourFormat(view.context), 5)
                view.updateColor(color)
            }
            ClassicDataType.WEATHER -> {
                weatherBean.setDescription(view.resources.getString(R.string.kg_classic_item_weather_cloudy))
                view.updateWeather(weatherBean)
                view.updateColor(color)
            }
            ClassicDataType.HEALTH -> {
                view.updateHealth(healthBean)
                view.updateColor(color)
            }
            else -> {
            }
        }
    }

    /**
     * Returns a new calendar in the default time zone on every call, so callers never share one.
     */
    fun getMiuixCalendar(): Calendar {
        return Calendar(TimeZone.getDefault())
    }

    fun is24HourFormat(context: Context): Boolean {
        return DateFormat.is24HourFormat(context)
    }
}

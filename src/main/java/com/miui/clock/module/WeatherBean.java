package com.miui.clock.module;

import android.content.Context;

import com.miui.clock.R;

/**
 * Weather of the current city as the weather-showing clocks (classic plus, pad exclusive, aesthetics)
 * read it; filled by com.miui.clock.utils.DataUtils.
 */
public class WeatherBean {
    private String description;
    private String temperature;
    private String temperatureWithoutUnit;
    private String cityName;
    private int uVILevelDescResID;
    private boolean temperatureValid;
    private int uVILevel;
    private int aQILevel;
    private int sunriseMinuteTime;
    private int sunsetMinuteTime;
    private int aqiLevelDescResID;
    private String windStrength;
    private String pressureString;
    private float humidity;
    private int highestTemperature;
    private int lowestTemperature;
    private String rainProbability;
    private int rainProbabilityInt;
    private int sunriseTomorrowMinuteTime;
    private int windDescResId;
    private int windIconResId;
    private int windDescResIdFull;
    private boolean feelTemperatureValid;
    private String somatosensoryTemperature;
    private int pressureIconResId;
    private int pressure;
    private boolean aQIDateValid;
    private int weatherType;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getTemperatureWithoutUnit() {
        return temperatureWithoutUnit;
    }

    public void setTemperatureWithoutUnit(String temperatureWithoutUnit) {
        this.temperatureWithoutUnit = temperatureWithoutUnit;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getUVILevelDescResID() {
        return uVILevelDescResID;
    }

    public void setUVILevelDescResID(int uVILevelDescResID) {
        this.uVILevelDescResID = uVILevelDescResID;
    }

    public boolean getTemperatureValid() {
        return temperatureValid;
    }

    public void setTemperatureValid(boolean temperatureValid) {
        this.temperatureValid = temperatureValid;
    }

    public int getUVILevel() {
        return uVILevel;
    }

    public void setUVILevel(int uVILevel) {
        this.uVILevel = uVILevel;
    }

    public int getAQILevel() {
        return aQILevel;
    }

    public void setAQILevel(int aQILevel) {
        this.aQILevel = aQILevel;
    }

    public int getSunriseMinuteTime() {
        return sunriseMinuteTime;
    }

    public void setSunriseMinuteTime(int sunriseMinuteTime) {
        this.sunriseMinuteTime = sunriseMinuteTime;
    }

    public int getSunsetMinuteTime() {
        return sunsetMinuteTime;
    }

    public void setSunsetMinuteTime(int sunsetMinuteTime) {
        this.sunsetMinuteTime = sunsetMinuteTime;
    }

    public int getAqiLevelDescResID() {
        return aqiLevelDescResID;
    }

    public void setAqiLevelDescResID(int aqiLevelDescResID) {
        this.aqiLevelDescResID = aqiLevelDescResID;
    }

    public String getWindStrength() {
        return windStrength;
    }

    public void setWindStrength(String windStrength) {
        this.windStrength = windStrength;
    }

    public String getPressureString() {
        return pressureString;
    }

    public void setPressureString(String pressureString) {
        this.pressureString = pressureString;
    }

    public float getHumidity() {
        return humidity;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public int getHighestTemperature() {
        return highestTemperature;
    }

    public void setHighestTemperature(int highestTemperature) {
        this.highestTemperature = highestTemperature;
    }

    public int getLowestTemperature() {
        return lowestTemperature;
    }

    public void setLowestTemperature(int lowestTemperature) {
        this.lowestTemperature = lowestTemperature;
    }

    public String getRainProbability() {
        return rainProbability;
    }

    public void setRainProbability(String rainProbability) {
        this.rainProbability = rainProbability;
    }

    public int getRainProbabilityInt() {
        return rainProbabilityInt;
    }

    public void setRainProbabilityInt(int rainProbabilityInt) {
        this.rainProbabilityInt = rainProbabilityInt;
    }

    public int getSunriseTomorrowMinuteTime() {
        return sunriseTomorrowMinuteTime;
    }

    public void setSunriseTomorrowMinuteTime(int sunriseTomorrowMinuteTime) {
        this.sunriseTomorrowMinuteTime = sunriseTomorrowMinuteTime;
    }

    public int getWindDescResId() {
        return windDescResId;
    }

    public void setWindDescResId(int windDescResId) {
        this.windDescResId = windDescResId;
    }

    public int getWindIconResId() {
        return windIconResId;
    }

    public void setWindIconResId(int windIconResId) {
        this.windIconResId = windIconResId;
    }

    public int getWindDescResIdFull() {
        return windDescResIdFull;
    }

    public void setWindDescResIdFull(int windDescResIdFull) {
        this.windDescResIdFull = windDescResIdFull;
    }

    public boolean getFeelTemperatureValid() {
        return feelTemperatureValid;
    }

    public void setFeelTemperatureValid(boolean feelTemperatureValid) {
        this.feelTemperatureValid = feelTemperatureValid;
    }

    public String getSomatosensoryTemperature() {
        return somatosensoryTemperature;
    }

    public void setSomatosensoryTemperature(String somatosensoryTemperature) {
        this.somatosensoryTemperature = somatosensoryTemperature;
    }

    public int getPressureIconResId() {
        return pressureIconResId;
    }

    public void setPressureIconResId(int pressureIconResId) {
        this.pressureIconResId = pressureIconResId;
    }

    public int getPressure() {
        return pressure;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public boolean isAQIDateValid() {
        return aQIDateValid;
    }

    public void setAQIDateValid(boolean aQIDateValid) {
        this.aQIDateValid = aQIDateValid;
    }

    public int getWeatherType() {
        return weatherType;
    }

    public void setWeatherType(int weatherType) {
        this.weatherType = weatherType;
    }

    /** The weather icon; day and night share the placeholder art. */
    public int getIconResId(boolean night, boolean small) {
        return R.drawable.weather_icon_placeholder;
    }

    public int getSomatosensoryResId(int style) {
        return R.drawable.weather_icon_placeholder;
    }

    public int getSomatosensoryEmptyResId(int style) {
        return R.drawable.weather_icon_placeholder;
    }

    public String getSomatosensoryTemperatureWithUnit(Context context) {
        return somatosensoryTemperature + context.getString(R.string.temperature_unit);
    }
}

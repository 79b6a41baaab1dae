/*
 * Holds weather values as the caller sets them and derives a few on read. Temperatures are stored
 * as text, and getTemperature and getSomatosensoryTemperature parse them to their first integer;
 * getTemperatureWithoutUnit falls back to that parse. The icon getters return one placeholder
 * drawable whatever their arguments. Some setters also reach another field: setAqiLevel marks AQI
 * valid, setWindSpeed writes windStrength, and setSunTime writes three times at once.
 */
package com.miui.clock.module;

import android.content.Context;

import com.miui.clock.R;

/**
 * Weather of the current city as the weather-showing clocks (classic plus, pad exclusive, aesthetics)
 * read it; filled by com.miui.clock.utils.DataUtils.
 */
public class WeatherBean {
    /**
     * Text fields stay null until set, numeric ones stay 0 and booleans stay false.
     */
    private String description;
    /**
     * Raw text, possibly with a unit such as "28℃", read back only as a number or through
     * getTemperatureWithoutUnit.
     */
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
    private int humidity;
    /**
     * The high and low temperatures are plain ints, with no unit and no parsing.
     */
    private int highestTemperature;
    private int lowestTemperature;
    /**
     * The rainProbability text and rainProbabilityInt are set separately, and neither is derived
     * from the other.
     */
    private String rainProbability;
    private int rainProbabilityInt;
    private int sunriseTomorrowMinuteTime;
    private int windDescResId;
    private int windIconResId;
    private int windDescResIdFull;
    /**
     * Set only by setFeelTemperatureValid, and getSomatosensoryTemperature does not check it.
     */
    private boolean feelTemperatureValid;
    private String somatosensoryTemperature;
    private int pressureIconResId;
    private int pressure;
    private boolean aQIDateValid;
    private int weatherType;
    private float windAngel;
    /**
     * Defaults to the Celsius value, so a bean never given a unit reads as Celsius.
     */
    private int temperatureUnit = 1;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The temperature's number ("28℃" gives 28); 0 when there is none. */
    public int getTemperature() {
        return leadingInt(temperature);
    }

    /**
     * Shared by both temperature getters, and null gives 0 without running the regex.
     */
    private static int leadingInt(String text) {
        if (text == null) {
            return 0;
        }
        // Finds the first run of digits, with a minus sign directly before it: "-5℃" gives -5,
        // "28~31" gives 28 and "℃" gives 0. A run too long for an int makes parseInt throw
        // NumberFormatException.
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("-?\\d+").matcher(text);
        return matcher.find() ? Integer.parseInt(matcher.group()) : 0;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getTemperatureWithoutUnit() {
        // Derives "28" from "28℃" when no unitless text was set; text without digits derives "0",
        // and with both fields null the result is null.
        if (temperatureWithoutUnit == null && temperature != null) {
            return String.valueOf(getTemperature());
        }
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

    /**
     * Set only through setTemperatureValid, and getTemperature does not check it.
     */
    public boolean getTemperatureValid() {
        return temperatureValid;
    }

    public void setTemperatureValid(boolean temperatureValid) {
        this.temperatureValid = temperatureValid;
    }

    /**
     * Returns the level as text, "0" until set; AQI also has the int getter getAqiLevel, but UVI
     * has only this string form.
     */
    public String getUVILevel() {
        return String.valueOf(uVILevel);
    }

    public void setUVILevel(int uVILevel) {
        this.uVILevel = uVILevel;
    }

    /**
     * Same AQI value as getAqiLevel, but as text.
     */
    public String getAQILevel() {
        return String.valueOf(aQILevel);
    }

    public void setAQILevel(int aQILevel) {
        this.aQILevel = aQILevel;
    }

    public int getSunriseMinuteTime() {
        return sunriseMinuteTime;
    }

    /**
     * Writes one time whatever its validity, unlike setSunTime.
     */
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

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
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

    /**
     * Parsed like getTemperature: "26" and "26℃" both give 26, and null gives 0.
     */
    public int getSomatosensoryTemperature() {
        return leadingInt(somatosensoryTemperature);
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
        // Both flags are ignored, and every call gives the same drawable.
        return R.drawable.weather_icon_placeholder;
    }

    /**
     * style is ignored, as in getSomatosensoryEmptyResId.
     */
    public int getSomatosensoryResId(int style) {
        return R.drawable.weather_icon_placeholder;
    }

    public static int getSomatosensoryEmptyResId(int style) {
        return R.drawable.weather_icon_placeholder;
    }

    public String getSomatosensoryTemperatureWithUnit(Context context) {
        // Uses the stored text as it is rather than the parsed number, followed by the
        // temperature_unit string from resources.
        return somatosensoryTemperature + context.getString(R.string.temperature_unit);
    }

    public int getAqiLevel() {
        return aQILevel;
    }

    public void setAqiLevel(int aqiLevel) {
        // Unlike setAQILevel, which writes the same field, this also marks the AQI data valid.
        aQILevel = aqiLevel;
        aQIDateValid = true;
    }

    /** Today's sunrise and sunset and tomorrow's sunrise, in minutes of the day. */
    public void setSunTime(int sunrise, int sunset, int sunriseTomorrow, boolean valid) {
        // When valid is false, all three stored times stay as they were; 06:30 would be passed as
        // 390.
        if (valid) {
            sunriseMinuteTime = sunrise;
            sunsetMinuteTime = sunset;
            sunriseTomorrowMinuteTime = sunriseTomorrow;
        }
    }

    public void setWindSpeed(String windSpeed) {
        // Writes windStrength, the same field as setWindStrength and getWindStrength.
        windStrength = windSpeed;
    }

    /**
     * Stored and returned as given, with no range check.
     */
    public void setWindAngel(float windAngel) {
        this.windAngel = windAngel;
    }

    public float getWindAngel() {
        return windAngel;
    }

    /** 1 Celsius, 0 Fahrenheit. */
    public void setTemperatureUnit(int temperatureUnit) {
        // Any int is stored, and nothing here converts the temperatures when the unit changes.
        this.temperatureUnit = temperatureUnit;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }
}

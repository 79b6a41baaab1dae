/*
 * Gson-mapped description of an installed theme and the base class that every bean in this package
 * extends, directly or through a subclass. ThemeUtils picks the subclass from theme_type, fills
 * the fields from the theme's description file, then overwrites the identity, folder name and
 * temporary flag itself and serializes the bean for storage. The localized getters resolve the
 * i18n maps against the default locale and fall back to the plain name or description. Two beans
 * count as the same theme only when their identities match.
 */
package com.miui.aod.theme.beans;

import com.google.gson.annotations.SerializedName;

/** 主题格式为zip压缩包, 内部结构如下<br>
 * |-aod_description.xml <br>
 * |-drawable/
 */
public class ThemeBean {
    @SerializedName("theme_name")
    public String mThemeName;
    /**
     * Filled by addNewTheme with the random folder name the zip was extracted into, not with a
     * value from the file; all image and MAML paths are built from it.
     */
    @SerializedName("theme_dir_name")
    public String mThemeDirName;
    @SerializedName("theme_type")
    public String mThemeType;
    /**
     * Replaced by addNewTheme with the caller's theme id, which makes it the only key used by
     * isSameTheme and by the stored-record lookup.
     */
    @SerializedName("theme_identity")
    public String mIdentity;
    @SerializedName("theme_description")
    public String mThemeDescription;
    @SerializedName("notification_enable")
    public int mNotificationEnable;
    @SerializedName("battery_enable")
    public int mBatteryEnable;
    @SerializedName("lunar_calendar_enable")
    public int mLunarCalendarEnable;
    @SerializedName("support_notification")
    public int mSupportNotification;
    @SerializedName("support_battery")
    public int mSupportBattery;
    @SerializedName("support_lunar_calendar")
    public int mSupportLunarCalendar;
    /**
     * addNewTheme overwrites this with 1 for temporary themes and 0 otherwise before storing the
     * JSON.
     */
    @SerializedName("temporary_theme")
    public int mTemporaryTheme;
    @SerializedName("date_battery_color")
    public String mDateAndBatteryColor;
    @SerializedName("duration_expected")
    public int mDurationExpected;
    /**
     * Keys are full locale strings, bare language codes or "fallback"; ThemeUtils.parseI18nMap
     * fills these maps from the meta file, and a map is left null when no usable entries exist.
     */
    @SerializedName("i18n_theme_name")
    public java.util.Map<String, String> mI18nThemeName;
    @SerializedName("i18n_theme_description")
    public java.util.Map<String, String> mI18nThemeDescription;

    /**
     * 获取与本地语言对应的标题
     */
    public String getLocalizedThemeName() {
        return resolveLocalized(mI18nThemeName, mThemeName);
    }

    /**
     * 获取与本地语言对应的描述
     */
    public String getLocalizedThemeDescription() {
        return resolveLocalized(mI18nThemeDescription, mThemeDescription);
    }

    /**
     * Lookup order is the full locale string, then the language alone, then the "fallback" key,
     * then the plain field, and empty values are skipped at each step. For example, with locale
     * en_US and map {en=Hello, fallback=Hi}, "en_US" is missing, so "en" returns Hello. A null or
     * empty map goes straight to the plain field.
     */
    private static String resolveLocalized(java.util.Map<String, String> map, String fallback) {
        if (map != null && !map.isEmpty()) {
            java.util.Locale locale = java.util.Locale.getDefault();
            String v1 = map.get(locale.toString());
            if (!android.text.TextUtils.isEmpty(v1)) return v1;
            String v2 = map.get(locale.getLanguage());
            if (!android.text.TextUtils.isEmpty(v2)) return v2;
            String vFallback = map.get("fallback");
            if (!android.text.TextUtils.isEmpty(vFallback)) return vFallback;
        }
        return fallback;
    }

    /**
     * Returns false for a null argument or a null own identity; otherwise compares identities
     * only, so two beans with different names but the same id are equal.
     */
    public boolean isSameTheme(ThemeBean bean) {
        if (bean == null) {
            return false;
        }
        return mIdentity != null && mIdentity.equals(bean.mIdentity);
    }

    /**
     * History records are matched by the same identity rule as isSameTheme.
     */
    public boolean isSameHistoryRecord(ThemeBean themeBean) {
        return isSameTheme(themeBean);
    }
}

/*
 * Sorts integer style ids into families by range: 200 to 212 are large dates, 300 to 305 are
 * times, 400 to 409 are weather and 500 to 508 are health. Each nested class tests one family, and
 * the top-level methods combine these tests with fixed id lists to answer per-style flags.
 */
package com.miui.clock.module;

public class ClassicContentStyle {

    public static class LargeDate {
        public static boolean isLargeDateType(int style) {
            // Both ends are inclusive, so 200 and 212 qualify and 213 does not.
            return style >= 200 && style <= 212;
        }

        public static boolean needSwitchStyle(int style) {
            // Any id not listed returns false, including ids outside the large-date range.
            switch (style) {
                case 201:
                case 203:
                case 204:
                case 206:
                case 207:
                case 208:
                    return true;
            }
            return false;
        }
    }

    public static class SmallDate {

    }

    public static class Time {
        public static boolean isTimeType(int style) {
            return style >= 300 && style <= 305;
        }

        public static boolean isHalfNumber(int style) {
            // needOpenTextSameWidth returns true for these two ids whatever its flag is.
            return style == 302 || style == 303;
        }
    }

    public static class Weather {
        public static boolean isWeatherType(int style) {
            return style >= 400 && style <= 409;
        }
    }

    public static class Health {
        public static boolean isHealthType(int style) {
            return style >= 500 && style <= 508;
        }
    }

    public static class TimeTypesetting {

    }

    public static class FontStyle {

    }

    /**
     * Half-number times return true before checkTimeConfig is read. Any other id needs
     * checkTimeConfig true and a match in the list: 300 with true gives true, 301 with true gives
     * false, and 300 with false gives false.
     */
    public static boolean needOpenTextSameWidth(int locate, boolean checkTimeConfig) {
        if (Time.isHalfNumber(locate)) {
            return true;
        }

        if (!checkTimeConfig) {
            return false;
        }
        switch (locate) {
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 208:
            case 209:
            case 210:
            case 300:
            case 400:
            case 401:
            case 402:
            case 405:
            case 406:
            case 409:
            case 500:
            case 502:
            case 504:
            case 508:
                return true;
        }
        return false;
    }

    public static boolean isNeedPointIcon(int styleId) {
        // For example, 409 and 508 give true, while 410 and 300 give false.
        return Weather.isWeatherType(styleId) || Health.isHealthType(styleId);
    }
}

/*
 * Names the parts of a clock view, such as digits, date, battery and containers, so getIClockView
 * can return the matching view.
 */
package com.miui.clock.tiny.model;

/**
 * 时钟View类型，用于多态适配View
 *
 */
public enum TinyClockViewType {
    DATE,
    WEEK,
    TIME,
    BATTERY,
    COLON, // :
    SPLICING,

    THREED,

    CLASSIC,
    DOODLE,
    THIS,

    HOUR1,
    HOUR2,
    MIN1,
    MIN2,
    TIME_CONTAINER,

    HOUR1_AOD,
    HOUR2_AOD,
    MIN1_AOD,
    MIN2_AOD,

    NOTIFICATION_DATE_WEEK,
    NOTIFICATION_BATTERY,
    IMAGE_CONTAINER,
    TIME_ACCESSIBILITY,
}

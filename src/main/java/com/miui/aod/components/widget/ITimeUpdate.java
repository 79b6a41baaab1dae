/*
 * Callback for refreshing shown time or switching 12/24-hour format.
 */
package com.miui.aod.components.widget;

public interface ITimeUpdate {
    /**
     * 更新时间或者对应时间格式，时间时间更新的接口
     */
    void handleUpdateTime(boolean is24HourFormat);
}

/*
 * Gson-mapped image names for clock-panel themes: dial panel, panel center, hour hand and minute
 * hand.
 */
package com.miui.aod.theme.beans;

import com.google.gson.annotations.SerializedName;

public class ClockStyleBean extends ThemeBean {
    @SerializedName("panel_img")
    public String mPanelImg;
    @SerializedName("panel_center_img")
    public String mPanelCenterImg;
    /**
     * Description files must use the key hou_hand_img to fill this field.
     */
    @SerializedName("hou_hand_img")
    public String mHourHandImg;
    @SerializedName("min_hand_img")
    public String mMinHandImg;
}

/*
 * Single-image theme bean that adds an integer read from info_position.
 */
package com.miui.aod.theme.beans;

import com.google.gson.annotations.SerializedName;

public class CustomImageStyleBean extends ImageStyleBean {
    @SerializedName("info_position")
    public int mInfoPosition;
}

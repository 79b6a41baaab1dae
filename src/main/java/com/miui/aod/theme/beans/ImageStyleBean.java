/*
 * Gson bean for single-image themes, adding one image field.
 */
package com.miui.aod.theme.beans;

import com.google.gson.annotations.SerializedName;

/**
 * 单图风格
 */
public class ImageStyleBean extends ThemeBean {
    @SerializedName("image")
    public String mImg;

}

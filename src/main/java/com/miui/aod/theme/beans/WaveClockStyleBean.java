package com.miui.aod.theme.beans;

import com.google.gson.annotations.SerializedName;

/** 动画风格 */
public class WaveClockStyleBean extends ClockStyleBean {
  /**
   * Gson reads this key in addition to all the ClockStyleBean fields.
   */
  @SerializedName("panel_array_drawable_dir")
  public String mPanelImageArraysDir;
}

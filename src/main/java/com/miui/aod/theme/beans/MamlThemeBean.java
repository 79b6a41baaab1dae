/*
 * MAML theme bean; addNewTheme may set its thumbnail from a copied preview.
 */
package com.miui.aod.theme.beans;

import com.google.gson.annotations.SerializedName;

/** Maml主题 */
public class MamlThemeBean extends ThemeBean {

  @SerializedName("maml_thumbnail")
  public String mMamlThumbnail;
}

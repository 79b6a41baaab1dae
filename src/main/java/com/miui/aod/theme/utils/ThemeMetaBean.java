/*
 * Gson target for a theme's meta JSON, of which addNewTheme reads only titles and descriptions.
 * Each holds a fallback string and a zh_CN string, and addNewTheme takes zh_CN when it is
 * non-empty, else fallback. The remaining nested classes declare no fields.
 */
package com.miui.aod.theme.utils;

public class ThemeMetaBean {

  /**
   * Filled reflectively by Gson from the "descriptions" key; the field names match the JSON keys
   * because no SerializedName is given.
   */
  private DescriptionsBean descriptions;


  private TitlesBean titles;


  public TitlesBean getTitles() {
    return this.titles;
  }

  public DescriptionsBean getDescriptions() {
    return this.descriptions;
  }

  public static class ParentResourcesBean {

    public static class ExtraMetaBeanX {
    }
  }

  public static class TitlesBean {

    private String fallback;
    /**
     * Read from the JSON key "zh_CN" by field name.
     */
    private String zh_CN;

    public String getFallback() {
      return fallback;
    }

    public String getZh_CN() {
      return zh_CN;
    }
  }

  public static class DescriptionsBean {

    private String fallback;
    private String zh_CN;

    public String getFallback() {
      return fallback;
    }

    public String getZh_CN() {
      return zh_CN;
    }
  }

  public static class DesignersBean {

  }

  public static class AuthorsBean {

  }

  public static class BuiltInPreviewsBean {

  }

  public static class BuiltInThumbnailsBean {

  }

  public static class ExtraMetaBean {

  }
}

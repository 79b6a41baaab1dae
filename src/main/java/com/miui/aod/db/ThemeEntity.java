package com.miui.aod.db;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * Theme Db Entity
 */

@SuppressWarnings("ALL")
@Entity
public class ThemeEntity {
    @Id(autoincrement = true)
    private Long id;
    @Unique
    @SerializedName("name")
    private String name;
    @SerializedName("typeName")
    private String typeName;
    @SerializedName("jsonParameter")
    private String jsonParameter;

    @SerializedName("themeDirName")
    private String themeDirName;

    @SerializedName("themeName")
    private String themeName;

    @SerializedName("themeDescription")
    private String themeDescription;

    @Generated(hash = 89883721)
    public ThemeEntity(Long id, String name, String typeName, String jsonParameter,
            String themeDirName, String themeName, String themeDescription) {
        this.id = id;
        this.name = name;
        this.typeName = typeName;
        this.jsonParameter = jsonParameter;
        this.themeDirName = themeDirName;
        this.themeName = themeName;
        this.themeDescription = themeDescription;
    }

    @Generated(hash = 598821931)
    public ThemeEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getJsonParameter() {
        return jsonParameter;
    }

    public void setJsonParameter(String jsonParameter) {
        this.jsonParameter = jsonParameter;
    }

    public String getThemeDirName() {
        return themeDirName;
    }

    public void setThemeDirName(String themeDirName) {
        this.themeDirName = themeDirName;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getThemeDescription() {
        return themeDescription;
    }

    public void setThemeDescription(String themeDescription) {
        this.themeDescription = themeDescription;
    }

    public ContentValues translateToContentValues() {
        ContentValues values = new ContentValues();
        values.put("NAME", name);
        values.put("TYPE_NAME", typeName);
        values.put("JSON_PARAMETER", jsonParameter);
        values.put("THEME_DIR_NAME", themeDirName);
        values.put("THEME_NAME", themeName);
        values.put("THEME_DESCRIPTION", themeDescription);

        return values;
    }

    /**
     * 将传递过来的ContentValues，重新转换为ThemeEntity对象
     */

    public static ThemeEntity  translateToThemeEntity(ContentValues values) {
        String name = values.getAsString("NAME");
        String typeName = values.getAsString("TYPE_NAME");
        String jsonParameter = values.getAsString("JSON_PARAMETER");
        String themeDirName = values.getAsString("THEME_DIR_NAME");
        String themeName = values.getAsString("THEME_NAME");
        String themeDescription = values.getAsString("THEME_DESCRIPTION");

        return new ThemeEntity(null, name, typeName, jsonParameter, themeDirName, themeName,
            themeDescription);
    }

}

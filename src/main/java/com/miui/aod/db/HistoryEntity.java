/*
 * Plain record for one history row: generated id, timestamp, category name and a JSON parameter
 * string. The Gson names equal the field names. It converts to and from ContentValues, and from a
 * cursor, by looking up column names from HistoryEntityDao.Properties, whereas the DAO's
 * readEntity reads by position.
 */
package com.miui.aod.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class HistoryEntity {
    @SerializedName("id")
    private Long id;

    @SerializedName("timeStamp")
    private Long timeStamp;

    @SerializedName("cateName")
    private String cateName;

    @SerializedName("jsonParameter")
    private String jsonParameter;

    /**
     * A null id marks an entity that has not been stored yet; insert fills it in.
     */
    public HistoryEntity(Long id, Long timeStamp, String cateName,
            String jsonParameter) {
        this.id = id;
        this.timeStamp = timeStamp;
        this.cateName = cateName;
        this.jsonParameter = jsonParameter;
    }

    public HistoryEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTimeStamp() {
        return this.timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getJsonParameter() {
        return this.jsonParameter;
    }

    public void setJsonParameter(String jsonParameter) {
        this.jsonParameter = jsonParameter;
    }

    public String getCateName() {
        return this.cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    /**
     * The id is left out so the database assigns one on insert; null fields are put as null
     * values.
     */
    public ContentValues translateToContentValues(){
        ContentValues cv = new ContentValues();
        cv.put(HistoryEntityDao.Properties.TimeStamp.columnName,timeStamp);
        cv.put(HistoryEntityDao.Properties.CateName.columnName,cateName);
        cv.put(HistoryEntityDao.Properties.JsonParameter.columnName,jsonParameter);
        return cv;
    }

    /**
     * The id is always null, so the result counts as a new record; keys missing from cv give null
     * fields.
     */
    public static HistoryEntity translateToThemeEntity(ContentValues cv){
        Long timeStamp = cv.getAsLong(HistoryEntityDao.Properties.TimeStamp.columnName);
        String cateName = cv.getAsString(HistoryEntityDao.Properties.CateName.columnName);
        String jsonParameter = cv.getAsString(HistoryEntityDao.Properties.JsonParameter.columnName);
        return new HistoryEntity(null,timeStamp,cateName,jsonParameter);
    }

    /**
     * Looks columns up by name, so any projection containing all four columns works, while a
     * missing column throws IllegalArgumentException. NULL values are not checked with isNull and
     * so are not mapped to null as they are in readEntity.
     */
    public static HistoryEntity translateFromCursor(Cursor cursor){
        Long id = cursor.getLong(cursor.getColumnIndexOrThrow(HistoryEntityDao.Properties.Id.columnName));
        Long timeStamp = cursor.getLong(cursor.getColumnIndexOrThrow(HistoryEntityDao.Properties.TimeStamp.columnName));
        String cateName = cursor.getString(cursor.getColumnIndexOrThrow(HistoryEntityDao.Properties.CateName.columnName));
        String jsonParameter = cursor.getString(cursor.getColumnIndexOrThrow(HistoryEntityDao.Properties.JsonParameter.columnName));
        return new HistoryEntity(id,timeStamp,cateName,jsonParameter);
    }

    /** 如果两个实体的类型和json参数都一样就返回true */
    public boolean isContentSame(HistoryEntity entity){
        if(!this.cateName.equals(entity.cateName)){
            return false;
        }
        if(!this.jsonParameter.equals(entity.jsonParameter)){
            return false;
        }
        return true;
    }
}

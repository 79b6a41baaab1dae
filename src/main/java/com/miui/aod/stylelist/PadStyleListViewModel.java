/*
 * Builds the data list for the pad style screen. A SettingsType entry always comes first, and the
 * first loadStyleListData call appends the categories parsed from mCateListJson.
 * JsonStringBinder.bind runs in the constructor, before any parsing reads that field. Titles from
 * a string array resource are copied onto the first category's styles.
 */
package com.miui.aod.stylelist;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.miui.aod.AODApplication;
import com.miui.aod.R;
import com.miui.aod.aodannotation.JsonStringBinder;
import com.miui.aod.category.BigTimeCategoryInfo;
import com.miui.aod.category.CategoriesItemInfo;
import com.miui.aod.category.CategoryFactory;

import java.util.ArrayList;
import java.util.List;

public class PadStyleListViewModel {
    String mCateListJson;
    private List mCategoriesInfoList;
    private List mStyleListData;
    private String[] titleArray;
    private final SettingsType mSettingsType = new SettingsType();

    /**
     * Entry for the settings row: its view type 125 makes PadStyleListAdapter inflate a
     * PadSettingsView for it.
     */
    public static class SettingsType implements StyleListViewModel.StyleListType {
        @Override
        public int getViewType() {
            return 125;
        }

        @Override
        public String getListType() {
            return "SettingsType";
        }
    }

    private PadStyleListViewModel(Context context) {
        JsonStringBinder.bind(this);
        mStyleListData = new ArrayList<>();
        mStyleListData.add(mSettingsType);
    }

    public static PadStyleListViewModel newInstance(Context context) {
        return new PadStyleListViewModel(context);
    }

    public List loadStyleListData() {
        if (titleArray == null) {
            titleArray = AODApplication.sInstance.getResources().getStringArray(R.array.pad_clock_title_array);
        }
        // Parses only once; later calls return the same list without appending the categories
        // again.
        if (mCategoriesInfoList == null) {
            List list = (List) CategoryFactory.getCategoriesGson()
                    .fromJson(mCateListJson, 
                            new TypeToken<List<CategoriesItemInfo>>() {}.getType());
            mCategoriesInfoList = list;
            if (list != null && list.size() > 0) {
                CategoriesItemInfo categoriesItemInfo = (CategoriesItemInfo) mCategoriesInfoList.get(0);
                if (categoriesItemInfo != null) {
                    List styleInfos = categoriesItemInfo.getStyleInfos();
                    String[] titles = titleArray;
                    if (titles != null && titles.length > 0 && styleInfos != null && styleInfos.size() > 0) {
                        // Pairs titles and styles by index up to the shorter of the two: 4 titles
                        // with 3 styles sets 3 titles and leaves the last title unused. Each style
                        // has to be a BigTimeCategoryInfo for the cast to succeed.
                        for (int i = 0; i < titleArray.length && i < styleInfos.size(); i++) {
                            ((BigTimeCategoryInfo) styleInfos.get(i)).setTitle(titleArray[i]);
                        }
                    }
                }
            }
            mStyleListData.addAll(mCategoriesInfoList);
        }
        return mStyleListData;
    }
}

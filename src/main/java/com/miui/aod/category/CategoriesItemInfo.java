/*
 * Holds one category of style entries for the style list, as read from the serialized
 * "categories", "categoryname" and "needPlus" fields, and supplies the adapter, count text and
 * view type the list uses for that row. The big_time category gets a PadStyleCategoryAdapter; any
 * other gets a StyleCategoryAdapter that also receives the needPlus flag.
 */
package com.miui.aod.category;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.annotations.SerializedName;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.stylelist.PadStyleCategoryAdapter;
import com.miui.aod.stylelist.StyleCategoryAdapter;
import com.miui.aod.stylelist.StyleListViewModel;

import java.util.List;

public class CategoriesItemInfo implements StyleListViewModel.StyleListType {
    public CategoriesItemInfo() {

    }

    @SerializedName("categories")
    private List<StyleInfo> mCategoryInfos;

    @SerializedName("categoryname")
    private String mCateroryName;

    @SerializedName("needPlus")
    private boolean mNeedPlus;

    public String getCateroryName() {
        return mCateroryName;
    }

    public List<StyleInfo> getStyleInfos() {
        return mCategoryInfos;
    }

    //StyleListType
    public String getListType() {
        return mCateroryName;
    }

    @Override
    public RecyclerView.Adapter<?> createAdapter(Context context, LifecycleOwner lifecycleOwner) {
        if (CategoryConstants.CATEGORY_BIG_TIME.equals(mCateroryName)) {
            return new PadStyleCategoryAdapter(context, getStyleInfos());
        }
        return new StyleCategoryAdapter(context, getStyleInfos(), mNeedPlus);
    }

    @Override
    public String getValueRight() {
        // A null list is shown as "0" instead of throwing.
        return mCategoryInfos == null ?
                "0" : String.valueOf(mCategoryInfos.size());
    }

    @Override
    public int getViewType() {
        // Every category row reports the same view type, 123.
        return 123;
    }
}

/*
 * Presents one online bean as a style-list row. The title is the list type, the product count is
 * the right-hand value, and the row's adapter is an OnLineStyleAdapter over the same bean.
 */
package com.miui.aod.theme;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.aod.stylelist.StyleListViewModel;
import com.miui.aod.theme.beans.OnLineAodBean;

import java.util.List;

public class OnLineAodListType implements StyleListViewModel.StyleListType {
    private final OnLineAodBean mOnLineAodBean;

    public OnLineAodListType(OnLineAodBean aodBean) {
        mOnLineAodBean = aodBean;
    }

    @Override
    public String getListType() {
        return mOnLineAodBean.getTitle();
    }

    @Override
    public String getValueRight() {
        List<OnLineAodBean.ProductsBean> productsBeans = mOnLineAodBean.getProducts();
        // A null product list reads as "0". The count covers products only, not the adapter's
        // trailing "more" tile.
        return String.valueOf(productsBeans == null ? 0 : productsBeans.size());
    }

    @Override
    public RecyclerView.Adapter createAdapter(Context context, LifecycleOwner lifecycleOwner) {
        return new OnLineStyleAdapter(context, mOnLineAodBean);
    }

    @Override
    public int getViewType() {
        return 123;
    }

    /**
     * Static factory with the same effect as the constructor.
     */
    public static StyleListViewModel.StyleListType createStyleListType(OnLineAodBean onLineAodBean) {
        return new OnLineAodListType(onLineAodBean);
    }
}

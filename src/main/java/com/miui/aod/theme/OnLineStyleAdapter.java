/*
 * Shows an online bean's products as fixed-size image tiles in a RecyclerView, followed by a
 * trailing "more" tile on non-fold devices. Tile width comes from Utils.getSmallViewWidth, and the
 * height is 1.2 times the width. Product tiles load their images through ThemeImageLoader. A click
 * posts a ClickEvent on the default EventBus, carrying the product for a product tile or the whole
 * bean for the "more" tile. Glide requests are cleared when views are recycled.
 */
package com.miui.aod.theme;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.resource.DrawableCache;
import com.miui.aod.theme.beans.OnLineAodBean;
import com.miui.aod.util.MiAnimUtils;
import com.miui.keyguard.editor.view.RoundOutlineProvider;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OnLineStyleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;

    private int mItemWidth;
    private int mItemHeight;

    private final OnLineAodBean mOnLineAodBean;

    /**
     * Filled once in the constructor with OnlineData entries. An entry with a null product marks
     * the "more" tile, and it is always last.
     */
    private final List mDataList;

    public OnLineStyleAdapter(Context context, OnLineAodBean onLineAodBean) {
        mContext = context.getApplicationContext();
        setItemWidth(Utils.getSmallViewWidth(context));

        mDataList = new ArrayList();
        mOnLineAodBean = onLineAodBean;

        if (mOnLineAodBean.getProducts() != null) {
            for (OnLineAodBean.ProductsBean product : mOnLineAodBean.getProducts()) {
                mDataList.add(new OnlineData(product));
            }
        }
        // trailing "more" entry, not shown on fold devices
        if (!Utils.isFoldDevice()) {
            mDataList.add(new OnlineData(null));
        }
    }

    private void setItemWidth(int width) {
        mItemWidth = width;
        // Rounds up. For example, width 301 gives 361.2, so the height is 362.
        mItemHeight = (int) Math.ceil(width * 1.2);
    }

    /**
     * Wraps one product for the data list. A null product stands for the "more" tile.
     */
    static class OnlineData {
        public final OnLineAodBean.ProductsBean mProductsBean;

        public OnlineData(OnLineAodBean.ProductsBean productsBean) {
            mProductsBean = productsBean;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        OnlineImageView imageView = new OnlineImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(mItemWidth, mItemHeight));

        RecyclerView.ViewHolder viewHolder = new OnlineViewHolder(imageView);

        // Both holder types wrap the same view. The OnlineViewHolder built first has already
        // applied its scale style and click listener. The "more" holder then sets its own
        // listener, which replaces the earlier one.
        if (22 == viewType) {
            viewHolder = new OnlineMoreViewHolder(imageView);
        }
        imageView.setBackgroundResource(R.drawable.theme_shape_rect_color_outline);
        imageView.setOutlineProvider(new RoundOutlineProvider(mContext.getResources().getDimensionPixelSize(R.dimen.theme_outline_cornor_radius)));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // "More" holders set their image and description in their constructor and need no binding.
        if (holder instanceof OnlineViewHolder) {
            ((OnlineViewHolder) holder).bind(((OnlineData) mDataList.get(position)).mProductsBean);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // On fold devices no "more" entry exists, so every position is a product. Otherwise only
        // the last position is the "more" tile. For example, 4 products give 5 items, and position
        // 4 is type 22.
        if (Utils.isFoldDevice()) {
            return 23;
        }
        return position == mDataList.size() - 1 ? 22 : 23;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {
        // Cancels any Glide load still pending for this view, so an old image does not land on a
        // reused tile.
        Glide.with(mContext).clear(viewHolder.itemView);
        super.onViewRecycled(viewHolder);
    }


    /**
     * Exactly one payload is set per constructor, and the other stays null: the product for
     * product tiles, the whole bean for the "more" tile.
     */
    public static class ClickEvent {
        public final int mPosition;
        public final OnLineAodBean.ProductsBean mData;

        public final OnLineAodBean mAodBean;

        public ClickEvent(int position, OnLineAodBean.ProductsBean data) {
            mPosition = position;
            mData = data;
            mAodBean = null;
        }

        public ClickEvent(int position, OnLineAodBean aodBean) {
            mPosition = position;
            mAodBean = aodBean;
            mData = null;
        }
    }

    public class OnlineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView mImageView;

        OnlineViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView;
            MiAnimUtils.applyScaleStyle(itemView);
            itemView.setOnClickListener(this);
        }

        void bind(OnLineAodBean.ProductsBean productsBean) {
            ThemeImageLoader.getInstance(mContext).loadImage(mImageView, productsBean.getImageUrl(), productsBean.getProductUuid());
            String name = productsBean.getName();
            if (!TextUtils.isEmpty(name)) {
                // An empty or null name leaves the description the view already had.
                itemView.setContentDescription(name);
            }
        }

        @Override
        public void onClick(View view) {
            // getBindingAdapterPosition returns -1 when the holder is not bound to this adapter,
            // so the range check drops such clicks.
            int position = getBindingAdapterPosition();
            if (position >= 0 && position < mDataList.size()) {
                EventBus.getDefault().post(new ClickEvent(position, ((OnlineData) mDataList.get(position)).mProductsBean));
            }
        }
    }

    public class OnlineMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnlineMoreViewHolder(@NonNull View itemView) {
            super(itemView);

            ImageView imageView = (ImageView) itemView;
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            MiAnimUtils.applyPressedTintAndScaleStyle(imageView);
            imageView.setImageDrawable(DrawableCache.getInstance(mContext).getDrawable(R.drawable.theme_btn_more_normal, 1));
            imageView.setContentDescription(mContext.getResources().getString(R.string.theme_style_list_more));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getBindingAdapterPosition();
            // The position is posted without a range check. Receivers get the whole bean rather
            // than a single product.
            EventBus.getDefault().post(new ClickEvent(position, mOnLineAodBean));
        }
    }

}

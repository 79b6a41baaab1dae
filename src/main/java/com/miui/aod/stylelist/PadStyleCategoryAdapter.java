/*
 * A grid adapter for tablet style previews. It wraps each StyleInfo in a CategoryData, sizes each
 * cell to one third of the usable width, and draws each preview through one shared
 * AODStyleController. The row whose label matches mSelectLabel gets a highlight background. On a
 * click, the switch settings of the big-time style currently in use are copied into the tapped
 * style, the result is saved as the active big_time category, and the listener is told the
 * position.
 */
package com.miui.aod.stylelist;

import android.content.Context;
import android.content.res.Configuration;
import android.text.format.DateFormat;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.miui.aod.AODStyleController;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.aodannotation.JsonStringBinder;
import com.miui.aod.category.BigTimeCategoryInfo;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.view.AodContainerView;
import com.miui.aod.util.MiAnimUtils;
import com.miui.aod.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class PadStyleCategoryAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final Context mContext;
    private AODStyleController mAODStyleController;
    private final List mStyleInfoList;
    private int mItemWidth;
    private String mSelectLabel = "";
    private int mItemHeight;
    private OnAodItemClickListener mListener;

    /**
     * Each element is cast to StyleInfo as it is copied, so an element of any other type throws.
     * setItemWidth runs last because it needs mContext.
     */
    public PadStyleCategoryAdapter(Context context, List styleInfoList) {
        JsonStringBinder.bind(this);
        mStyleInfoList = new ArrayList();
        for (Object styleInfo : styleInfoList) {
            mStyleInfoList.add(new StyleCategoryAdapter.CategoryData((StyleInfo) styleInfo));
        }
        this.mContext = context;
        setItemWidth();
    }

    public void setAodItemClickListener(OnAodItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Starts from the window width and, in rotation 0 only, subtracts the width of the cutout's
     * right bounding rectangle. Landscape uses its own padding and height resources. The width is
     * then split into three columns by integer division.
     */
    private void setItemWidth() {
        WindowUtils windowUtils = WindowUtils.INSTANCE;
        int viewWidth = windowUtils.getWidthPixel(mContext);
        DisplayCutout displayCutout = mContext.getDisplay().getCutout();
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.category_grid_left_right_padding);
        if (displayCutout != null && mContext.getDisplay().getRotation() == Surface.ROTATION_0) {
            viewWidth = viewWidth - displayCutout.getBoundingRectRight().width();
        }

        mItemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.category_item_width);

        if (Configuration.ORIENTATION_LANDSCAPE == mContext.getResources().getConfiguration().orientation) {
            padding = mContext.getResources().getDimensionPixelSize(R.dimen.category_grid_horizontal_left_right_padding);
            mItemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.category_horizontal_item_width);
        }

        // For example, a width of 1600 with a padding of 40 gives (1600 - 80) / 3 = 506 pixels.
        mItemWidth = (viewWidth - padding * 2) / 3;
    }

    public List getData() {
        return mStyleInfoList;
    }

    /**
     * This only stores the label; rows pick it up the next time they are bound.
     */
    public void setSelect(String label) {
        mSelectLabel = label;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // 23 is the only type getItemViewType returns; any other value throws.
        if (viewType == 23) {
            View rootView = inflater.inflate(R.layout.aod_category_container_pad, parent, false);
            rootView.getLayoutParams().width = mItemWidth;
            rootView.getLayoutParams().height = mItemHeight;
            holder = new ViewHolder(rootView);
        } else {
            throw new IllegalArgumentException("wrong viewType");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        StyleInfo info = ((StyleCategoryAdapter.CategoryData) mStyleInfoList.get(position)).mProductsBean;
        ((ViewHolder) holder).bind(info);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position,
                                 @NonNull List payloads) {
        // A bind with a non-empty payload does nothing, so partial updates leave the holder as it
        // is.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mStyleInfoList.size();
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        // Releases the preview's drawable when a row is recycled, before the view is reused for
        // another item.
        if (holder.itemView instanceof AodContainerView) {
            ((AodContainerView) holder.itemView).releaseDrawable();
        }
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemViewType(int position) {
        return 23;
    }

    class ViewHolder extends BaseViewHolder implements View.OnClickListener {
        View rootView;
        AodContainerView aodContainerView;

        ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.delete_container);
            aodContainerView = itemView.findViewById(R.id.aod_container_view);
            MiAnimUtils.applyScaleStyle(aodContainerView);
            if (aodContainerView != null) {
                aodContainerView.setNeedDrawEdge(true);
                aodContainerView.setOnClickListener(this);
            }
        }

        void bind(StyleInfo info) {
            // The controller is created once, with size SMALL, and is shared by every holder. Each
            // bind reinflates the preview into this holder's container and sets the time format
            // from the device's 24-hour setting.
            if (mAODStyleController == null) {
                mAODStyleController = new AODStyleController(CategoryConstants.SMALL);
            }
            if (info.getLabel().equals(mSelectLabel)) {
                // The selected row's background depends on whether AOD is enabled; every other row
                // has its background cleared.
                if (Utils.isAodEnable(mContext)) {
                    rootView.setBackgroundResource(R.drawable.category_using_bg);
                } else {
                    rootView.setBackgroundResource(R.drawable.category_using_bg_close);
                }
            } else {
                rootView.setBackground(null);
            }
            if (info instanceof BigTimeCategoryInfo) {
                aodContainerView.setContentDescription(
                        ((BigTimeCategoryInfo) info).getTitle());
            }
            mAODStyleController.inflateView(aodContainerView, info);
            boolean is24HourFormat = DateFormat.is24HourFormat(aodContainerView.getContext());
            mAODStyleController.handleUpdateTime(is24HourFormat);
            mAODStyleController.updateAodBgGravitiy();
        }

        @Override
        public void onClick(View v) {
            // Clicks do nothing while AOD settings are disabled. Otherwise the highlight is set at
            // once, before the position is checked.
            if (!Utils.isAodSettingsEnabled(mContext)) {
                return;
            }
            rootView.setBackgroundResource(R.drawable.category_using_bg);

            int position = getBindingAdapterPosition();

            // The range check drops clicks from a holder with no current position (-1) or a
            // position outside the list.
            if (position >= 0 && position < mStyleInfoList.size()) {

                StyleInfo info =
                        ((StyleCategoryAdapter.CategoryData) mStyleInfoList.get(position)).mProductsBean;
                // The cast requires the clicked item to be a BigTimeCategoryInfo.
                setStyleInfo((BigTimeCategoryInfo) info);

                if (mListener != null) {
                    mListener.onAodItemClick(position);
                }
            }
        }

        /**
         * Reads the JSON of the big_time style in use. If it parses to null, for example when
         * nothing is stored, nothing is saved. Otherwise the notification, battery, date-and-time
         * and lunar switches are copied into the tapped style, which is then saved as the category
         * name and its parameters.
         */
        private void setStyleInfo(StyleInfo info) {
            String json = Utils.getAodUsingCategoryParam(mContext, "big_time");
            Gson gson = new Gson();
            BigTimeCategoryInfo ainfo = gson.fromJson(json, BigTimeCategoryInfo.class);
            if (ainfo != null) {
                info.switchOnNotificationIcon(ainfo.isNotificationSwitchOn());
                info.switchOnBatteryIcon(ainfo.isBatterySwitchOn());
                info.switchOnDateAndTime(ainfo.isDateAndTimeSwitchOn());
                info.setLunarSwitchOn(ainfo.isLunarSwitchOn(mContext));
                Gson gsonInfo = new Gson();
                String infoJson = gsonInfo.toJson(info);
                Utils.setAodUsingCategoryName(mContext, "big_time");
                Utils.setAodUsingCategory(mContext, "big_time", infoJson);
            }
        }
    }

    public interface OnAodItemClickListener {
        void onAodItemClick(int position);
    }
}

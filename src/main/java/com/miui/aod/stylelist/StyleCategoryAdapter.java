/*
 * Shows a list of style previews, each StyleInfo wrapped in a CategoryData, with an optional plus
 * cell at index 0. Cells are sized from Utils.getSmallViewWidth, with the height derived from the
 * width. ViewHolder.bind renders a style through one AODStyleController shared by all holders. A
 * click posts a ClickEvent carrying the position, the view and the style to the default EventBus,
 * and recycled container cells release their drawables.
 */
package com.miui.aod.stylelist;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.aod.AODStyleController;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.category.CategoryInfo;
import com.miui.aod.category.OnelineCategoryInfo;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.view.AodContainerView;
import com.miui.aod.util.MiAnimUtils;
import com.miui.keyguard.editor.view.RoundOutlineProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class StyleCategoryAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Created lazily on the first bind and shared by every holder; each bind re-inflates its own
     * style into that holder's view.
     */
    private AODStyleController mAODStyleController;
    private final Context mContext;
    /**
     * Set only when the plus cell is added. Together with mNeedPlus, it decides whether index 0
     * uses view type 22.
     */
    private CategoryInfo mImageSelectInfo;
    private int mItemHeight;
    private int mItemWidth;
    private final boolean mNeedPlus;
    private final List mStyleInfoList = new ArrayList<>();
    String mCateListJson;

    class ViewHolder extends BaseViewHolder implements View.OnClickListener {
        ViewHolder(View view) {
            super(view);
            MiAnimUtils.applyScaleStyle(view);
            // Container views draw an edge. Every cell is clickable, gets the inner background,
            // and gets a rounded outline with the item radius.
            if (view instanceof AodContainerView) {
                ((AodContainerView) view).setNeedDrawEdge(true);
            }
            view.setOnClickListener(this);
            view.setBackgroundResource(R.drawable.item_inner_bg);
            view.setOutlineProvider(new RoundOutlineProvider(
                    mContext.getResources().getDimensionPixelSize(R.dimen.item_view_round_rect_radius)));
        }

        /**
         * A null style leaves the cell as it was.
         */
        void bind(StyleInfo styleInfo) {
            if (styleInfo == null) {
                return;
            }
            if (mAODStyleController == null) {
                mAODStyleController = new AODStyleController(CategoryConstants.SMALL);
            }
            String fullTitle = styleInfo.getFullTitle();
            if (!TextUtils.isEmpty(fullTitle)) {
                itemView.setContentDescription(fullTitle);
            }
            // The style is inflated first, then the clock is set to the device's 12- or 24-hour
            // setting, then the background gravity is updated.
            mAODStyleController.inflateView(itemView, styleInfo);
            boolean is24HourFormat = DateFormat.is24HourFormat(itemView.getContext());
            mAODStyleController.handleUpdateTime(is24HourFormat);
            mAODStyleController.updateAodBgGravitiy();
        }

        @Override
        public void onClick(View view) {
            // The bounds check skips clicks from holders with no valid bound position, such as
            // NO_POSITION (-1). A click on the plus cell posts an event that carries the plus
            // info.
            int position = getBindingAdapterPosition();
            if (position >= 0 && position < mStyleInfoList.size()) {
                EventBus.getDefault()
                        .post(new ClickEvent(position, view, ((CategoryData) mStyleInfoList.get(position)).mProductsBean));
            }
        }
    }

    /**
     * When needPlus is true, the plus entry goes in before the given styles and shifts each
     * style's index by one: with three styles the list holds four items.
     */
    public StyleCategoryAdapter(Context context, List list, boolean needPlus) {
        mNeedPlus = needPlus;
        if (needPlus) {
            OnelineCategoryInfo plusCategoryInfo = OnelineCategoryInfo.newPlusCategoryInfo();
            mImageSelectInfo = plusCategoryInfo;
            mStyleInfoList.add(new CategoryData(plusCategoryInfo));
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            mStyleInfoList.add(new CategoryData((StyleInfo) it.next()));
        }
        mContext = context;
        setItemWidth(Utils.getSmallViewWidth(context));
    }

    // Item height is 1.2 times the width, rounded up.
    private void setItemWidth(int itemWidth) {
        mItemWidth = itemWidth;
        // Example: a width of 301 px gives 361.2, which is rounded up to 362.
        mItemHeight = (int) Math.ceil(mItemWidth * 1.2);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view;
        switch (viewType) {
            // Both cell types get the same computed width and height before their holder is
            // created.
            case 22:
                view = inflater.inflate(R.layout.item_category_detail_plus, viewGroup, false);
                view.getLayoutParams().width = mItemWidth;
                view.getLayoutParams().height = mItemHeight;
                return new PlusViewHolder(view);
            case 23:
                view = inflater.inflate(R.layout.item_category_detail, viewGroup, false);
                view.getLayoutParams().width = mItemWidth;
                view.getLayoutParams().height = mItemHeight;
                return new ViewHolder(view);
            default:
                throw new IllegalArgumentException("wrong viewType");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 22 is used only for index 0 when the plus cell exists; every other case is 23.
        return (!mNeedPlus || mImageSelectInfo == null || position != 0) ?
                23 : 22;
    }

    /**
     * The cast to ViewHolder works for both cell types because PlusViewHolder extends it, and the
     * plus cell's bind does nothing.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder baseViewHolder, int position) {
        ((ViewHolder) baseViewHolder)
                .bind(((CategoryData) mStyleInfoList.get(position)).mProductsBean);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder baseViewHolder, int position, @NonNull List payloads) {
        // Non-empty payloads cause no rebinding here.
        if (payloads.isEmpty()) {
            onBindViewHolder(baseViewHolder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mStyleInfoList.size();
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder baseViewHolder) {
        // Drawables are released before the base recycle call.
        View view = baseViewHolder.itemView;
        if (view instanceof AodContainerView) {
            ((AodContainerView) view).releaseDrawable();
        }
        super.onViewRecycled(baseViewHolder);
    }

    public static class CategoryData {
        public final StyleInfo mProductsBean;

        public CategoryData(StyleInfo styleInfo) {
            mProductsBean = styleInfo;
        }
    }

    /**
     * Posted to EventBus on click. The view is held through a WeakReference, so an event that is
     * kept around does not keep the view alive. mType stays null when the three-argument
     * constructor is used.
     */
    public static class ClickEvent {
        public final WeakReference mView;

        public final int mPosition;

        public final StyleInfo mData;
        public String mType;

        public ClickEvent(int position, View view, StyleInfo styleInfo) {
            this(position, view, styleInfo, null);
        }

        public ClickEvent(int position, View view, StyleInfo styleInfo, String type) {
            mPosition = position;
            mView = new WeakReference(view);
            mData = styleInfo;
            mType = type;
        }
    }

    public class PlusViewHolder extends ViewHolder {
        PlusViewHolder(View view) {
            super(view);
            TextView textView = view.findViewById(R.id.add_style);
            // Under a Chinese default locale, the add label's width is capped at three times its
            // text size.
            if (Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage())) {
                textView.setMaxWidth((int) (textView.getTextSize() * 3.0f));
            }
        }

        /**
         * An empty bind leaves the plus cell's inflated content unchanged.
         */
        @Override
        void bind(StyleInfo styleInfo) {
        }
    }
}

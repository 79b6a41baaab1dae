/*
 * Horizontal list of image thumbnails that highlights one selected item with a frame foreground.
 * setDrawableData replaces the images and picks the gap between items by whether there are more
 * than COUNT_FACTOR of them; the same count also gives holders created afterwards a smaller square
 * size. Clicks select the tapped item and report it to the OnItemClickListener, while
 * setItemSelected and smoothScrollToPosition ignore out-of-range positions. Change animations are
 * off, so a selection change redraws items in place.
 */
package com.miui.aod.components.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.miui.aod.R;
import com.miui.aod.components.DrawableData;
import com.miui.aod.util.HapticUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ImageSelectView extends RecyclerView implements View.OnClickListener {
    /**
     * Item-count threshold: with more than 3 items the list uses the smaller clock gap and the
     * fixed digital image size.
     */
    public static final int COUNT_FACTOR = 3;
    private final List<DrawableData> mDrawables = new ArrayList<>();

    private final Adapter<ColorHolder> mAdapter = new ColorSelectAdapter();
    private int mCurrentSelection;
    private OnItemClickListener mItemClickListener;
    LinearLayoutManager mLayoutManager;
    private SpacesItemDecoration mSpacesItemDecoration;

    /**
     * Start-snapping scroller that moves at 0.16 ms per pixel.
     */
    SmoothScroller mSmoothScroller = new LinearSmoothScroller(getContext()) {
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return 0.16f;
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return -1;
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                    int snapPreference) {
            // Adds the full little_window_recycle_margin_start to the snap-to-start distance, so
            // the target lands that far past its decorated start. The dimension is read from
            // resources on each call.
            return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference)
                    + getResources().getDimensionPixelSize(R.dimen.little_window_recycle_margin_start);
        }
    };

    public ImageSelectView(Context context) {
        this(context, null);
    }

    public ImageSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With change animations off, notifyItemChanged rebinds the same holder instead of
        // cross-fading two copies, so the selection frame switches at once.
        ItemAnimator itemAnimator = getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(mLayoutManager);
        // No item decoration is added here; setDrawableData adds the first SpacesItemDecoration.
        setAdapter(mAdapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        HapticUtils.setClickHapticFeedback(v);
        int position = getChildAdapterPosition(v);
        if (position == NO_POSITION) {
            return;
        }
        setItemSelected(position);
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(position, mDrawables.get(position));
        }
    }

    public void setItemSelected(int selection) {
        // Out-of-range or repeated selections are ignored, so on an empty list mCurrentSelection
        // never changes.
        if (selection >= 0 && selection < mAdapter.getItemCount() && selection != mCurrentSelection) {
            int previous = mCurrentSelection;
            mCurrentSelection = selection;
            mAdapter.notifyItemChanged(previous);
            mAdapter.notifyItemChanged(selection);
        }
    }

    public int getSelection() {
        return mCurrentSelection;
    }

    public void smoothScrollToPosition(int position) {
        // Any valid index scrolls, including 0.
        if (position >= 0 && position < mAdapter.getItemCount()) {
            mSmoothScroller.setTargetPosition(position);
            mLayoutManager.startSmoothScroll(mSmoothScroller);
        }
    }

    public void setDrawableData(Collection<DrawableData> data) {
        mDrawables.clear();
        mDrawables.addAll(data);
        // For example, 4 images use little_clock_recycle_item_margin, while 3 or fewer use
        // little_window_recycle_item_margin.
        if (mDrawables.size() > COUNT_FACTOR) {
            setDivider(getResources().getDimensionPixelSize(R.dimen.little_clock_recycle_item_margin));
        } else {
            setDivider(getResources().getDimensionPixelSize(R.dimen.little_window_recycle_item_margin));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The previous decoration is removed before the new one is added, so gaps do not add up across
     * calls.
     */
    public void setDivider(int divider) {
        removeItemDecoration(mSpacesItemDecoration);
        mSpacesItemDecoration = new SpacesItemDecoration(divider);
        addItemDecoration(mSpacesItemDecoration);
    }

    /**
     * Non-static so it can read resources and the adapter's current item count.
     */
    public class SpacesItemDecoration extends ItemDecoration {

        private final int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, @NonNull View view,
                                   RecyclerView parent, @NonNull State state) {
            // Every item gets the divider on its left; the first replaces it with the start
            // padding, and the last adds the padding on its right. With three items, divider 8 and
            // padding 20, the lefts are 20, 8 and 8, and only the last item has a right of 20.
            outRect.left = space;
            int padding = getResources().
                    getDimensionPixelSize(R.dimen.little_window_recycle_margin_start);
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = padding;
            } else if (parent.getChildLayoutPosition(view) == mAdapter.getItemCount() - 1) {
                outRect.right = padding;
            }
        }
    }

    /**
     * Holder for one thumbnail: the image sits at end_image, and selection is shown as the item
     * view's foreground.
     */
    private static class ColorHolder extends ViewHolder {
        private final ImageView mIcon;

        public ColorHolder(View root) {
            super(root);
            mIcon = root.findViewById(R.id.end_image);
            if (mIcon instanceof RoundCornerImageView) {
                int radius = mIcon.getResources().getDimensionPixelSize(
                        R.dimen.aod_clock_frame_round_radius);
                ((RoundCornerImageView) mIcon).setRectRoundRadius(radius);
            }
        }

        public void bindDrawable(DrawableData data, boolean selected) {
            mIcon.setImageResource(data.mResId);
            // A null foreground on unselected items clears a frame left from an earlier bind of a
            // recycled holder.
            int id = selected ? R.drawable.clock_style_item_select : 0;
            Drawable drawable = id > 0 ? ResourcesCompat.getDrawable(
                    itemView.getResources(), id, null) : null;
            itemView.setForeground(drawable);
        }
    }

    private class ColorSelectAdapter extends Adapter<ColorHolder> {

        @Override
        public @NonNull
        ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.aod_preference_viewstub, parent, false);

            // The size is chosen when a holder is created, from the item count at that moment;
            // existing holders keep their size.
            if (getItemCount() > COUNT_FACTOR) {
                // Inflating with a parent gives the root layout params, which are resized in place
                // here.
                ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
                layoutParams.height = layoutParams.width =
                        getResources().getDimensionPixelSize(R.dimen.aod_clock_select_little_window_digital_img_size);
                root.setLayoutParams(layoutParams);
            }
            root.setOnClickListener(ImageSelectView.this);
            return new ColorHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
            if (position >= 0 && position < mDrawables.size()) {
                holder.bindDrawable(mDrawables.get(position), position == mCurrentSelection);
            }
        }

        @Override
        public int getItemCount() {
            return mDrawables.size();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, DrawableData data);
    }
}

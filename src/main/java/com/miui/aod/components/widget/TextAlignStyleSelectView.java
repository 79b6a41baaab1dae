/*
 * Shows a horizontal row of text-alignment choices, each an image bound from a DrawableGravityData
 * list, with one index marked selected. Item views send taps to onClick, which gives haptic
 * feedback, moves the selection with setItemSelected and then tells the OnItemClickListener.
 * Callers can also set or read the selection directly and scroll with an animated scroller that
 * snaps to the start. Spacing comes from a 16 dp divider set in the constructor plus edge padding
 * at both ends.
 */
package com.miui.aod.components.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.miui.aod.AODApplication;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.components.DrawableGravityData;
import com.miui.aod.util.HapticUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import miuix.animation.Folme;
import miuix.recyclerview.widget.RecyclerView;

public class TextAlignStyleSelectView extends RecyclerView implements View.OnClickListener {
    private final List<DrawableGravityData> mDrawables = new ArrayList<>();
    private final Adapter<TextAlignStyleSelectView.TextStyleHolder> mAdapter = new TextStyleSelectAdapter();
    private OnItemClickListener mItemClickListener;
    private int mCurrentSelection;
    private SpacesItemDecoration mSpacesItemDecoration;
    LinearLayoutManager mLayoutManager;

    /**
     * Built during field initialization, which runs after the super constructor, so getContext()
     * is already available. The target item is scrolled to the start edge, with the distance
     * shifted by the text_color_item_margin dimension so it stops that many pixels in from the
     * edge.
     */
    SmoothScroller mSmoothScroller = new LinearSmoothScroller(getContext()) {
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference) + TextAlignStyleSelectView.this.getResources().getDimensionPixelSize(R.dimen.text_color_item_margin);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel, so a 500 px scroll takes about 80 ms regardless of screen
            // density.
            return 0.16f;
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return SNAP_TO_START;
        }
    };

    public TextAlignStyleSelectView(Context context) {
        this(context, null);
    }

    public TextAlignStyleSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextAlignStyleSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Change animations are off so the selected state moves between items without a
        // cross-fade.
        androidx.recyclerview.widget.RecyclerView.ItemAnimator itemAnimator = getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(mLayoutManager);
        setAdapter(mAdapter);

        setDivider(Utils.dp2Px(16));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Feedback is given before the position check, so a tap on an unbound view still vibrates
        // but changes nothing.
        HapticUtils.setClickHapticFeedback(v);
        int position = getChildAdapterPosition(v);
        // NO_POSITION means the view is not bound to an adapter item, which must be caught before
        // indexing mDrawables.
        if (position == NO_POSITION) {
            return;
        }
        setItemSelected(position);
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(position, mDrawables.get(position));
        }
    }

    /**
     * Out-of-range or already selected positions are ignored; otherwise the old and new items are
     * rebound so their selected state updates, without any scrolling.
     */
    public void setItemSelected(int position) {
        if (position >= 0 && position < mAdapter.getItemCount()) {
            if (position != mCurrentSelection) {
                int oldSelection = mCurrentSelection;
                mCurrentSelection = position;
                mAdapter.notifyItemChanged(oldSelection);
                mAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Returns the selected index, which is 0 until something else is chosen, even when the list is
     * empty.
     */
    public int getSelection() {
        return mCurrentSelection;
    }


    @Override
    public void smoothScrollToPosition(int position) {
        // The single scroller instance is retargeted on each call and handed to the layout
        // manager.
        if (position >= 0 && position < mAdapter.getItemCount()) {
            mSmoothScroller.setTargetPosition(position);
            mLayoutManager.startSmoothScroll(mSmoothScroller);
        }
    }

    public void setDrawableData(Collection<DrawableGravityData> drawableDatas) {
        mDrawables.clear();
        mDrawables.addAll(drawableDatas);
        // The selection index is kept, so the same position stays marked after the list is
        // replaced.
        mAdapter.notifyDataSetChanged();
    }

    public void setDivider(int spaces) {
        removeItemDecoration(mSpacesItemDecoration);
        mSpacesItemDecoration = new SpacesItemDecoration(spaces);
        addItemDecoration(mSpacesItemDecoration);
    }

    private class TextStyleSelectAdapter extends Adapter<TextAlignStyleSelectView.TextStyleHolder> {
        @Override
        @NonNull
        public TextStyleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View iconView = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_style_item, parent, false);
            iconView.setOnClickListener(TextAlignStyleSelectView.this);
            return new TextStyleHolder(iconView);
        }

        @Override
        public void onBindViewHolder(@NonNull TextStyleHolder holder, int position) {
            if (position >= 0 && position < mDrawables.size()) {
                holder.bindDrawable(mDrawables.get(position), position == mCurrentSelection);
            }
        }

        @Override
        public int getItemCount() {
            return mDrawables.size();
        }
    }

    private static class TextStyleHolder extends ViewHolder {
        private final ImageView mIcon;

        public TextStyleHolder(View itemView) {
            super(itemView);
            // The item layout's root must itself be the ImageView, because the whole item view is
            // cast to one.
            mIcon = (ImageView) itemView;
            Folme.useAt(itemView).touch().handleTouchOf(itemView);
        }

        public void bindDrawable(DrawableGravityData drawable, boolean selected) {
            // Selection is shown only through the view's selected state; the description text
            // comes from the application instance's resources.
            mIcon.setSelected(selected);
            mIcon.setImageResource(drawable.mResId);
            mIcon.setContentDescription(AODApplication.sInstance.getResources().getString(drawable.mDescriptionId));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, DrawableGravityData drawable);
    }

    public class SpacesItemDecoration extends androidx.recyclerview.widget.RecyclerView.ItemDecoration {
        private final int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull androidx.recyclerview.widget.RecyclerView parent, @NonNull State state) {
            // Every item starts with space on its left. The first and last items get the
            // text_align_list_edge_padding on their outer side instead, which in right-to-left
            // layouts means the right side of the first item and the left side of the last. With
            // space S and padding P in left-to-right order, three items get left offsets P, S, S,
            // and the last also gets right P.
            outRect.left = space;
            int padding = getResources().getDimensionPixelSize(R.dimen.text_align_list_edge_padding);
            if (parent.getChildLayoutPosition(view) == 0) {
                if (!Utils.isLayoutRtl()) {
                    outRect.left = padding;
                } else {
                    outRect.right = padding;
                }
            } else if (parent.getChildLayoutPosition(view) == mAdapter.getItemCount() - 1) {
                if (!Utils.isLayoutRtl()) {
                    outRect.right = padding;
                } else {
                    outRect.left = padding;
                }
            }
        }
    }
}

/*
 * Horizontal row of colour swatches fed by setDrawableData. Each DrawableData supplies an icon
 * resource and a name or accessibility string, and one index marks the selected swatch with a
 * visible check image. Clicks are ignored while the view is disabled; otherwise they move the
 * selection through setItemSelected and then report the position and data to the
 * OnItemClickListener. Spacing comes from MarginItemDecoration, and smoothScrollToPosition uses a
 * start-snapping scroller offset by the same start margin.
 */
package com.miui.aod.components.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;

import com.miui.aod.R;
import com.miui.aod.components.DrawableData;
import com.miui.aod.util.HapticUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import miuix.animation.Folme;
import miuix.recyclerview.widget.RecyclerView;

public class ColorSelectView extends RecyclerView implements View.OnClickListener {
    /**
     * Backing list for the adapter. getData returns this same list, so changes made through it
     * send no adapter notifications.
     */
    private final List<DrawableData> mColors = new ArrayList<>();

    private final Adapter<ColorHolder> mAdapter = new ColorSelectAdapter();
    /**
     * Selected index, 0 until set; getSelection exposes it.
     */
    private int mCurrentSelection;
    private OnItemClickListener mItemClickListener;
    LinearLayoutManager mLayoutManager;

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
            // The decorated start already holds the mItemMargin gap, so adding mItemMarginStart -
            // mItemMargin leaves the target swatch mItemMarginStart from the edge.
            return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference)
                    + mItemMarginStart - mItemMargin;
        }
    };
    /**
     * Assigned in the constructor after super(); the scroller reads them only when a scroll runs,
     * and by then they are set.
     */
    private final int mItemMarginStart;
    private final int mItemMargin;

    public ColorSelectView(Context context) {
        this(context, null);
    }

    public ColorSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSelectView(
            Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(mLayoutManager);
        mItemMarginStart = getResources().getDimensionPixelSize(R.dimen.little_window_recycle_margin_start);
        // The gap between swatches uses little_window_item_margin.
        mItemMargin = getResources().getDimensionPixelSize(R.dimen.little_window_item_margin);
        addItemDecoration(new MarginItemDecoration(mItemMarginStart, mItemMargin));
        setAdapter(mAdapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Item roots keep their own click listeners, so a disabled list is enforced here: no
        // haptic, no selection change and no callback.
        if (!isEnabled()) {
            return;
        }
        HapticUtils.setClickHapticFeedback(v);
        int position = getChildAdapterPosition(v);
        // A negative position covers NO_POSITION (-1).
        if (position < 0) {
            return;
        }
        setItemSelected(position);
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(position, mColors.get(position));
        }
    }

    public void setItemSelected(int selection) {
        // An unchanged selection does nothing; otherwise the old and new rows are rebound so the
        // check image moves.
        if (selection != mCurrentSelection) {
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
        // Positions 0 and 1 do not scroll; positions from 2 up to the last index do.
        if (position >= 2 && position < mAdapter.getItemCount()) {
            mSmoothScroller.setTargetPosition(position);
            mLayoutManager.startSmoothScroll(mSmoothScroller);
        }
    }

    /**
     * Replaces the whole list and rebinds; the selection index is kept unchanged.
     */
    public void setDrawableData(Collection<DrawableData> data) {
        mColors.clear();
        mColors.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    public List<DrawableData> getData() {
        return mColors;
    }

    public interface OnItemClickListener {

        void onItemClick(int position, DrawableData data);
    }

    private static class ColorHolder extends ViewHolder {
        private final ImageView mIcon;
        private final ImageView mSelectView;

        public ColorHolder(View root) {
            super(root);
            mIcon = root.findViewById(R.id.icon);
            mSelectView = root.findViewById(R.id.select);
        }

        public void bindDrawable(DrawableData data, boolean selected) {
            mIcon.setImageResource(data.mResId);
            // INVISIBLE rather than GONE keeps the check image's layout space while it is hidden.
            mSelectView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            Folme.useAt(itemView).touch().handleTouchOf(itemView);
            String name;
            // A non-zero accessibility string resource takes precedence over the plain name.
            if (data.mAccessibilityDescriptionResId != 0) {
                name = itemView.getContext().getString(data.mAccessibilityDescriptionResId);
            } else {
                name = data.mName;
            }
            // Selected swatches read as the checked-state text, a full-width comma, then the name.
            if (selected) {
                itemView.setContentDescription(itemView.getContext().getString(
                        miuix.mgl.R.string.mtrl_checkbox_state_description_checked) + "，" + name);
            } else {
                itemView.setContentDescription(name);
            }
        }
    }

    private class ColorSelectAdapter extends Adapter<ColorHolder> {

        @Override
        public @NonNull
        ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each root forwards clicks to ColorSelectView.onClick, which maps the view back to
            // its adapter position.
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.aod_little_window_item_color, parent, false);
            root.setOnClickListener(ColorSelectView.this);
            return new ColorHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
            if (position >= 0 && position < mColors.size()) {
                holder.bindDrawable(mColors.get(position), position == mCurrentSelection);
            }
        }

        @Override
        public int getItemCount() {
            return mColors.size();
        }
    }
}

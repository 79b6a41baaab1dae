/*
 * Shows a horizontal, scrollable row of notification animation choices, each an icon bound from a
 * DrawableData list, with one index highlighted as the current selection. Callers fill the row
 * with setDrawableData and may preselect by name with setItemSelected(String). Taps reach onClick
 * through the listener each item view gets in the adapter; onClick updates mCurrentSelection,
 * rebinds the old and new items and then reports the choice to the OnItemClickListener. Wave items
 * can instead be refused with a toast, and onDestroyView cancels any toast still showing.
 */
package com.miui.aod.components.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.components.DrawableData;
import com.miui.aod.resource.DrawableCache;
import com.miui.aod.util.MiAnimUtils;
import com.miui.aod.util.ToastUtils;
import com.miui.aod.widget.notification.NotificationStyleManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import miuix.internal.util.ViewUtils;
import miuix.recyclerview.widget.RecyclerView;

public class NotificationAnimationSelectView extends RecyclerView implements View.OnClickListener {
    private final List<DrawableData> mDrawables = new ArrayList<>();
    private final androidx.recyclerview.widget.RecyclerView.Adapter<ColorHolder> mAdapter = new ColorSelectAdapter();
    private OnItemClickListener mItemClickListener;
    /**
     * Adapter index of the highlighted item; it starts at 0 and is not reset when the data is
     * replaced.
     */
    private int mCurrentSelection;
    private final ToastUtils mToastUtils = new ToastUtils();
    private SpacesItemDecoration mSpacesItemDecoration;
    LinearLayoutManager mLayoutManager;

    public NotificationAnimationSelectView(Context context) {
        this(context, null);
    }

    public NotificationAnimationSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationAnimationSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Change animations are turned off so that rebinding the old and new selection swaps the
        // highlight at once instead of cross-fading the two items.
        androidx.recyclerview.widget.RecyclerView.ItemAnimator itemAnimator = getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(mLayoutManager);
        setAdapter(mAdapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        int position = getChildAdapterPosition(v);
        // When both Utils checks pass and the tapped item is a wave drawable, the tap only shows
        // the wave_hint toast; the selection stays put and the listener is not called.
        if (Utils.isAodEnable(v.getContext()) && Utils.isFsAodSameToLock(v.getContext())) {
            if (position >= 0 && position < mDrawables.size() && NotificationStyleManager.isWaveDrawable(mDrawables.get(position))) {
                mToastUtils.showToast(v.getContext(), v.getContext().getResources().getString(R.string.wave_hint), 0);
                return;
            }
        }
        // A position of NO_POSITION (-1) from a view that is no longer bound fails the range
        // checks here and below, so such a tap does nothing.
        setItemSelected(position);
        if (mItemClickListener != null && position >= 0 && position < mDrawables.size()) {
            mItemClickListener.onItemClick(position, mDrawables.get(position));
        }
    }

    public void onDestroyView() {
        if (mToastUtils != null) {
            mToastUtils.cancelToast();
        }
    }

    private void setItemSelected(int position) {
        if (position >= 0 && position < mAdapter.getItemCount()) {
            // Both rows are notified so the old one drops the foreground overlay and the new one
            // gains it; moving from 2 to 5 rebinds exactly items 2 and 5.
            if (position != mCurrentSelection) {
                int oldSelection = mCurrentSelection;
                mCurrentSelection = position;
                mAdapter.notifyItemChanged(oldSelection);
                mAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Selects the first item whose mName equals text and scrolls it into view; an empty or null
     * text, an unknown name or the already selected item leave the view unchanged.
     */
    public void setItemSelected(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        for (int i = 0, N = mDrawables.size(); i < N; i++) {
            if (mDrawables.get(i).mName.equals(text)) {
                if (mCurrentSelection != i) {
                    setItemSelected(i);
                    smoothScrollToPosition(i);
                }
                break;
            }
        }
    }

    @Override
    public void smoothScrollToPosition(int position) {
        if (position >= 0 && position < mAdapter.getItemCount()) {
            scrollToPosition(position);
        }
    }

    public void setDrawableData(Collection<DrawableData> drawableDatas) {
        mDrawables.clear();
        mDrawables.addAll(drawableDatas);
        // The divider is reset to 0 on every data change, so any spacing set earlier with
        // setDivider is dropped.
        setDivider(0);
        mAdapter.notifyDataSetChanged();
    }

    public void setDivider(int spaces) {
        // The previous decoration is removed before the new one is added, so spacing never stacks
        // when this is called repeatedly.
        removeItemDecoration(mSpacesItemDecoration);
        mSpacesItemDecoration = new SpacesItemDecoration(spaces);
        addItemDecoration(mSpacesItemDecoration);
    }

    private class ColorSelectAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<ColorHolder> {

        @NonNull
        @Override
        public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View iconView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_widget_item, parent, false);
            // Every item view routes its clicks to the outer view's onClick, which looks the
            // position up from the view.
            iconView.setOnClickListener(NotificationAnimationSelectView.this);
            return new ColorHolder(iconView, mToastUtils);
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

    private static class ColorHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        private final View mIconContainer;
        private final ImageView mIcon;

        private final ToastUtils mToast;

        public ColorHolder(View itemView, ToastUtils toastUtils) {
            super(itemView);
            MiAnimUtils.applyPressedTintAndScaleStyle(itemView);
            mIconContainer = itemView.findViewById(R.id.bg_icon_container);
            mIcon = itemView.findViewById(R.id.item_image);
            if (mIcon instanceof RoundCornerImageView) {
                int selectRadius = mIcon.getResources().getDimensionPixelSize(R.dimen.c_item_select_radius);
                ((RoundCornerImageView) mIcon).setRectRoundRadius(selectRadius);
            }
            mToast = toastUtils;
        }

        public void bindDrawable(DrawableData drawable, boolean selected) {
            mIcon.setImageResource(drawable.mResId);
            // The none and screen_on entries are centred without stretching; every other image is
            // stretched to fill the icon bounds.
            if ("none".equals(drawable.mName) || "screen_on".equals(drawable.mName)) {
                mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                mIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            // Selection is shown by the item_wallpaper_foreground overlay on the whole item, taken
            // from DrawableCache; unselected items clear it because holders are recycled.
            if (selected) {
                Drawable foreground = DrawableCache.getInstance(mIcon.getContext()).getDrawable(R.drawable.item_wallpaper_foreground);
                itemView.setForeground(foreground);
            } else {
                itemView.setForeground(null);
            }
            itemView.setContentDescription(NotificationStyleManager.getDrawableTitle(itemView.getContext(), drawable));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, DrawableData drawable);
    }

    public class SpacesItemDecoration extends androidx.recyclerview.widget.RecyclerView.ItemDecoration {
        private final int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull androidx.recyclerview.widget.RecyclerView parent, @NonNull RecyclerView.State state) {
            // Every item gets space on its left; the first item instead gets the
            // notification_recyclerview_margin padding on its left, and the last gets it on its
            // right. With space 0 and padding P, a three-item row gets left offsets P, 0, 0 and
            // right offset P on the last; a one-item list matches only the first branch.
            outRect.left = space;
            int padding = getResources().getDimensionPixelSize(R.dimen.notification_recyclerview_margin);
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = padding;
            } else if (parent.getChildLayoutPosition(view) == mAdapter.getItemCount() - 1) {
                outRect.right = padding;
            }
            // In right-to-left layouts the two sides are swapped, so the edge padding lands on the
            // leading and trailing edges of the row.
            if (ViewUtils.isLayoutRtl(NotificationAnimationSelectView.this)) {
                int tempSpace = outRect.left;
                outRect.left = outRect.right;
                outRect.right = tempSpace;
            }
        }
    }
}

/*
 * A titled row that holds a horizontal RecyclerView of style items. The header shows a title and a
 * right-hand value, and the arrow's parent view takes row clicks. StyleListAdapter sets the header
 * and swaps the inner adapter in on bind and out on recycle. Time-format updates reach the inner
 * item views that implement ITimeUpdate, both when asked through handleUpdateTime and after each
 * scroll comes to rest. Every view lookup happens in onFinishInflate, so the row must be inflated
 * from XML before any setter is called.
 */
package com.miui.aod.stylelist;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.components.widget.ITimeUpdate;
import com.miui.aod.util.DeviceInfo;

import miuix.recyclerview.widget.RecyclerView;

public class StyleListItemView extends LinearLayout implements ITimeUpdate {
    private TextView mTitle;
    private TextView mCount;
    private ImageView mArrow;
    private RecyclerView mRecyclerView;

    public StyleListItemView(Context context) {
        this(context, null);
    }

    public StyleListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StyleListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mTitle = this.findViewById(miuix.mgl.R.id.title);
        // The title gravity follows the layout direction: right in RTL, left otherwise.
        this.mTitle.setGravity(Utils.isLayoutRtl() ? Gravity.RIGHT : Gravity.LEFT);
        this.mCount = this.findViewById(R.id.count);
        this.mArrow = this.findViewById(R.id.arrow);
        this.mRecyclerView = this.findViewById(R.id.recycler_view);
        // On low-memory devices, views of inner type 23 are never pooled for reuse.
        if (DeviceInfo.isLowMemDevice()) {
            mRecyclerView.getRecycledViewPool().setMaxRecycledViews(23, 0);
        }
        androidx.recyclerview.widget.LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        this.mRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.mRecyclerView.addOnScrollListener(new androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            /**
             * 滚动停止后更新完全可见条目的时间显示
             */
            public void onScrollStateChanged(androidx.recyclerview.widget.RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    // Only completely visible items are refreshed here. Items that are partly
                    // off-screen are left as they were.
                    for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder != null && holder.itemView instanceof ITimeUpdate) {
                            ((ITimeUpdate) holder.itemView).handleUpdateTime(DateFormat.is24HourFormat(getContext().getApplicationContext()));
                        }
                    }
                }

            }
        });
        // SpacesItemDecoration supplies the spacing, and StyleListAdapter can ask for it to be
        // measured again through notifyUpdateItemDecoration.
        this.mRecyclerView.addItemDecoration(new SpacesItemDecoration(this.getContext()));
    }

    public void setAnimator(androidx.recyclerview.widget.RecyclerView.ItemAnimator animator) {
        this.mRecyclerView.setItemAnimator(animator);
    }

    public void setAdapter(androidx.recyclerview.widget.RecyclerView.Adapter<?> adapter) {
        this.mRecyclerView.setAdapter(adapter);
    }

    public androidx.recyclerview.widget.RecyclerView.Adapter<?> getAdapter() {
        return this.mRecyclerView.getAdapter();
    }

    public void notifyUpdateItemDecoration() {
        mRecyclerView.invalidateItemDecorations();
    }

    public void setTitle(String title) {
        this.mTitle.setText(title);
    }

    public void setRightValue(String count) {
        this.mCount.setText(count);
    }

    public void setArrowClickListener(OnClickListener listener) {
        // The arrow's parent, not the arrow itself, receives the click. A null listener hides the
        // arrow and makes the parent non-clickable.
        this.mArrow.setVisibility(listener == null ? GONE : VISIBLE);
        if (listener != null) {
            ((View) this.mArrow.getParent()).setClickable(true);
            ((View) this.mArrow.getParent()).setOnClickListener(listener);
        } else {
            ((View) this.mArrow.getParent()).setClickable(false);
        }

    }

    public void handleUpdateTime(boolean is24Hour) {
        // Walks only the children currently attached to the inner list. Pooled views are not
        // updated.
        int childCount = this.mRecyclerView.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = this.mRecyclerView.getChildAt(i);
            if (child instanceof ITimeUpdate) {
                ((ITimeUpdate) child).handleUpdateTime(is24Hour);
            }
        }
    }

    public void recycle() {
        // Drops the row's click listener and detaches the inner adapter. The adapter itself
        // remains cached in StyleListAdapter for the next bind.
        if (((View) this.mArrow.getParent()).hasOnClickListeners()) {
            ((View) this.mArrow.getParent()).setOnClickListener((OnClickListener) null);
        }
        this.mRecyclerView.setAdapter(null);
    }
}

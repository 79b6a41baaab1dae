/*
 * Horizontal picker of clock-panel styles. setDate supplies a category name and a list of JSON
 * parameter strings, and the adapter inflates one live thumbnail per string through an
 * AODStyleController. A tap marks that item selected and reports its position, category and
 * parameter to the OnItemClickListener. One selection index is shared by the click handler,
 * setItemSelected and the binder, which draws a highlight foreground and a checked accessibility
 * suffix on the matching item. updateTime sends a Boolean payload, so bound thumbnails refresh
 * their clock text without being inflated again.
 */
package com.miui.aod.components.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;

import com.miui.aod.AODStyleController;
import com.miui.aod.R;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.category.ClockPanelCategoryInfo;
import com.miui.aod.components.view.AodContainerView;
import com.miui.aod.util.HapticUtils;

import java.util.ArrayList;
import java.util.List;

import miuix.animation.Folme;
import miuix.recyclerview.widget.RecyclerView;

import org.json.JSONException;
import org.json.JSONObject;

public class ClockPanelSelectView extends RecyclerView implements View.OnClickListener {
    /**
     * Raw parameter strings, one per item, indexed by adapter position; onClick passes the string
     * at the clicked position to the listener.
     */
    private final List<String> mParameters = new ArrayList<>();
    private String mCateName;
    /**
     * Read once from DateFormat.is24HourFormat when the view is built and final afterwards; both
     * full binds and updateTime use this value.
     */
    private final boolean mIs24Format;
    private final Adapter<ColorHolder> mAdapter = new ColorSelectAdapter();
    /**
     * Index of the highlighted item. It starts at 0, so the first item is drawn selected until
     * setItemSelected is called.
     */
    private int mCurrentSelection;
    private OnItemClickListener mItemClickListener;
    LinearLayoutManager mLayoutManager;

    /**
     * Scroller used by smoothScrollToPosition: it snaps the target to the start edge, then shifts
     * it so it lines up with the first item's start padding.
     */
    SmoothScroller mSmoothScroller = new LinearSmoothScroller(getContext()) {

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel, so a 500 px scroll takes about 80 ms.
            return 0.16f;
        }

        @Override
        protected int getHorizontalSnapPreference() {
            // -1 is LinearSmoothScroller.SNAP_TO_START, so the target's start edge is aligned with
            // the list's start.
            return -1;
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                int snapPreference) {
            // The decorated start already includes the mItemMargin gap from MarginItemDecoration.
            // Adding mItemMarginStart - mItemMargin moves the item so its content sits
            // mItemMarginStart from the edge, matching the first item. With a 20 px start and an 8
            // px gap, dt grows by 12 px.
            return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference)
                    + mItemMarginStart - mItemMargin;
        }
    };

    /**
     * Field initializers run after the RecyclerView super constructor returns, so getResources()
     * works here. Both values are set before the constructor body passes them to
     * MarginItemDecoration.
     */
    private final int mItemMarginStart =
            getResources().getDimensionPixelSize(R.dimen.little_window_recycle_margin_start);
    private final int mItemMargin =
            getResources().getDimensionPixelSize(R.dimen.little_window_recycle_item_margin);

    public ClockPanelSelectView(Context context) {
        this(context, null);
    }

    public ClockPanelSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockPanelSelectView(
            Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mIs24Format = DateFormat.is24HourFormat(context);
        // The same manager is kept in a field so smoothScrollToPosition can start scrolls on it.
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(mLayoutManager);
        addItemDecoration(new MarginItemDecoration(mItemMarginStart, mItemMargin));
        setAdapter(mAdapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * 用于修改时间变化时，修改时间数值。
     */
    public void updateTime() {
        // Sends mIs24Format as a payload for every position. The payload overload of
        // onBindViewHolder sees the Boolean and calls only ColorHolder.updateTime, so the inflated
        // panel is kept.
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), mIs24Format);
    }

    /**
     * Adds data after any strings already held, then rebinds everything. The category name goes
     * both to AODStyleController.inflateView and to the click listener.
     */
    public void setDate(String cateName, List<String> data) {
        mCateName = cateName;
        mParameters.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        HapticUtils.setClickHapticFeedback(v);
        // NO_POSITION comes back when the view is not bound to an adapter item, for example while
        // a layout change is pending; the click is then dropped after the haptic feedback.
        int position = getChildAdapterPosition(v);
        if (position == NO_POSITION) {
            return;
        }
        // The highlight moves before the listener is notified.
        setItemSelected(position);
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(position, mCateName, mParameters.get(position));
        }
    }

    public void setItemSelected(int selection) {
        // Acts only on a change. It rebinds the old and new positions with no payload, which takes
        // the full bind path and redraws their highlight and description.
        if (selection != mCurrentSelection) {
            int previous = mCurrentSelection;
            mCurrentSelection = selection;
            mAdapter.notifyItemChanged(previous);
            mAdapter.notifyItemChanged(selection);
        }
    }

    @Override
    public void smoothScrollToPosition(int position) {
        // Positions 0 to 2 and indexes past the end do not scroll; only position 3 onward starts a
        // scroll.
        if (position > 2 && position < mAdapter.getItemCount()) {
            mSmoothScroller.setTargetPosition(position);
            mLayoutManager.startSmoothScroll(mSmoothScroller);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(int position, String cateName, String parameter);
    }

    /**
     * Turns one parameter string into a live AOD preview. Each holder owns its own
     * AODStyleController in thumbnail mode, so a recycled row inflates again into the same
     * controller.
     */
    private class ColorHolder extends ViewHolder {
        private final AODStyleController mAodStyleController;

        public ColorHolder(View root) {
            super(root);
            mAodStyleController = new AODStyleController(CategoryConstants.THUMBNAIL);
            ImageView endImageView = root.findViewById(R.id.end_image);
            // The corner radius is applied only when the layout supplies a RoundCornerImageView at
            // end_image.
            if (endImageView instanceof RoundCornerImageView) {
                int radius = endImageView.getResources().getDimensionPixelSize(
                        R.dimen.aod_clock_frame_round_radius);
                ((RoundCornerImageView) endImageView).setRectRoundRadius(radius);
            }
        }

        public void bindDrawable(String parameter, boolean selected) {
            String panelStyle = extractPanelStyle(parameter);
            // Maps the derived style key to an accessibility string. Unknown keys, including the
            // empty key returned for unparsable JSON, fall back to R.string.unkown_style.
            int accessibilityResId = ClockPanelCategoryInfo.ACCESSIBILITY_NAME_MAP
                    .getOrDefault(panelStyle, R.string.unkown_style);
            String styleName = itemView.getContext().getString(accessibilityResId);
            // Selected items get the checked-state text appended after the style name.
            String description = selected
                    ? styleName + itemView.getContext().getString(
                            miuix.mgl.R.string.mtrl_checkbox_state_description_checked)
                    : styleName;
            itemView.setContentDescription(description);
            Log.d("cong", "parameter " + parameter + " selected " + selected);
            // Builds the preview for this category and parameter, then sets its clock to the
            // captured hour format.
            mAodStyleController.inflateView(itemView, mCateName, parameter);
            mAodStyleController.handleUpdateTime(mIs24Format);
            // Hiding runs after inflateView on every bind; hideViewById ignores ids that are
            // missing from the inflated panel.
            hideViewById(itemView, R.id.battery_image);
            hideViewById(itemView, R.id.battery_info);
            hideViewById(itemView, R.id.device_state_image);
            // The cast assumes the item layout's root is an AodContainerView; any other root
            // throws ClassCastException here.
            AodContainerView container = (AodContainerView) itemView;
            container.showBatteryIcon(false);
            // 0 means no highlight. The foreground is then set to null, so a recycled holder does
            // not keep an earlier selection frame.
            int id = selected ? R.drawable.clock_style_item_select : 0;
            Drawable drawable = id > 0 ? ResourcesCompat.getDrawable(
                    itemView.getResources(), id, null) : null;
            itemView.setForeground(drawable);
            // Touch feedback is attached again on every bind.
            Folme.useAt(itemView).touch().handleTouchOf(itemView);
        }

        private void hideViewById(View parent, int id) {
            if (parent != null) {
                View view = parent.findViewById(id);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Derives the accessibility key from the JSON by checking keys in a fixed order:
         * is_vertical, then is_left_gravity, then style (prefixed with style_), then the panel
         * value. For {"style":"2"} it returns style_2, and unparsable input returns an empty
         * string.
         */
        private String extractPanelStyle(String parameter) {
            try {
                JSONObject jsonObject = new JSONObject(parameter);

                if (jsonObject.has("is_vertical")) {
                    return "is_vertical";
                }

                if (jsonObject.has("is_left_gravity")) {
                    return "is_left_gravity";
                }

                if (jsonObject.has("style")) {
                    return "style_" + jsonObject.getString("style");
                }

                // optString yields an empty string when panel is absent.
                return jsonObject.optString("panel", "");
            } catch (JSONException ignore) {
                return "";
            }
        }

        public void updateTime(boolean is24Hour) {
            mAodStyleController.handleUpdateTime(is24Hour);
        }
    }

    private class ColorSelectAdapter extends Adapter<ColorHolder> {

        @Override
        public @NonNull
        ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item root is inflated without being attached, and each root routes its clicks to
            // the enclosing view's onClick.
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.aod_little_window_item_preference, parent, false);
            root.setOnClickListener(ClockPanelSelectView.this);
            return new ColorHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
            // Positions outside the parameter list are skipped, so nothing is bound for them.
            if (position >= 0 && position < mParameters.size()) {
                holder.bindDrawable(mParameters.get(position), position == mCurrentSelection);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position, @NonNull List<Object> payloads) {
            // A non-empty payload list is handled only if it holds a Boolean, and only the first
            // Boolean is used; other payloads do nothing. An empty payload list means a full bind,
            // which is what setItemSelected's notifyItemChanged calls produce.
            if (!payloads.isEmpty()) {
                for (Object o : payloads) {
                    if (o instanceof Boolean) {
                        holder.updateTime((Boolean) o);
                        return;
                    }
                }
            } else {
                onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            return mParameters.size();
        }
    }
}

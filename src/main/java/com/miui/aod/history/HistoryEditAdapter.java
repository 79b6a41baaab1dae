/*
 * RecyclerView adapter for the history grid. Each item shows a scaled-down AOD preview plus a
 * checkbox for edit mode. New data from the observed LiveData is diffed off the main thread
 * against the last snapshot and then applied on the main thread. Partial updates travel as
 * payloads: a Boolean means a time-format refresh and a Bundle means edit or selection state.
 * Taps, long presses and checkbox changes are posted as EventBus events and do not change the list
 * here.
 */
package com.miui.aod.history;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.aod.AODStyleController;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.components.widget.ITimeUpdate;
import com.miui.aod.util.MiAnimUtils;
import com.miui.aod.util.WindowUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.observers.DefaultObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import miuix.animation.Folme;

import org.greenrobot.eventbus.EventBus;

public class HistoryEditAdapter extends RecyclerView.Adapter<HistoryEditAdapter.HistoryViewHolder> implements
        Observer<List<HistoryEditViewModel.HistoryEditData>> {
    private final Context mContext;

    /**
     * The list the UI reads. It is replaced only on the main thread in onNext, so positions
     * checked against it match what RecyclerView was last told.
     */
    private volatile List mDataList;
    private final float mScale;

    /**
     * Snapshot of the previous diff. It is read and written only inside the emitter, which runs on
     * Schedulers.single(), so diffs run one after another.
     */
    private volatile List mOldDataList;
    private boolean mEditMode;
    private int mItemWidth;
    private int mItemHeight;
    private final AODStyleController mAODStyleController;

    /**
     * Gap sizes in pixels, 20 and 23 dp on large screens or 10 and 13 dp otherwise. They are also
     * used to size items here.
     */
    public final int itemSpace;
    public final int firstItemSpace;

    private static class HistoryDiffResult {
        final List newList;
        final DiffUtil.DiffResult diffResult;

        HistoryDiffResult(DiffUtil.DiffResult result, List list) {
            diffResult = result;
            newList = list;
        }
    }

    public HistoryEditAdapter(Context context) {
        mContext = context.getApplicationContext();
        mDataList = new ArrayList();
        itemSpace = Utils.dp2Px(Utils.inLargeScreen(mContext) ? 20 : 10);
        firstItemSpace = Utils.dp2Px(Utils.inLargeScreen(mContext) ? 23 : 13);
        // On large screens an item is as wide as the small AOD view, which makes mScale 1.
        // Otherwise three items share the screen width.
        setItemWidth(Utils.inLargeScreen(mContext) ? Utils.getSmallViewWidth(context) : getItemViewWidth(context));
        // Ratio from the real small AOD view width to the item width. onCreateViewHolder uses it
        // to lay the preview out at full size and shrink it.
        mScale = Utils.getSmallViewWidth(context) * 1.0f / mItemWidth;
        mAODStyleController = new AODStyleController(CategoryConstants.SMALL);
    }

    private int getItemViewWidth(Context context) {
        // Screen width minus two outer gaps and two inner gaps, split over three columns. For
        // example, a 1080 px width with 39 px and 30 px gaps gives (1080 - 78 - 60) / 3 = 314.
        return (WindowUtils.INSTANCE.getWidthPixel(context) - this.firstItemSpace * 2 - this.itemSpace * 2) / 3;
    }

    public void onTimeTick() {
        boolean is24Hour = android.text.format.DateFormat.is24HourFormat(mContext);
        // A Boolean payload routes every visible holder to handleUpdateTime instead of a full
        // rebind.
        notifyItemRangeChanged(0, getItemCount(), is24Hour);
    }

    @Override
    public void onChanged(List<HistoryEditViewModel.HistoryEditData> histories) {
        // Each item is stored as data.copy(), and the diff compares that against the previous
        // snapshot. The old snapshot is replaced before emitting, so the next diff starts from
        // this list.
        Observable.create((ObservableOnSubscribe<HistoryDiffResult>) emitter -> {
            List newList = new ArrayList();
            if (histories != null) {
                for (HistoryEditViewModel.HistoryEditData data : histories) {
                    newList.add(data.copy());
                }
            }
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new HistoryEditDataDiffUtilCallback(mOldDataList, newList), false);
            mOldDataList = newList;
            emitter.onNext(new HistoryDiffResult(result, newList));
            emitter.onComplete();
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<HistoryDiffResult>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable throwable) {
                Log.i("HistoryEditAdapter", "onError: " + throwable.getMessage());
            }

            @Override
            public void onNext(HistoryDiffResult result) {
                if (result != null) {
                    // The list is swapped right before dispatching, so notify calls and later
                    // getItemCount see the new size.
                    mDataList = result.newList;
                    result.diffResult.dispatchUpdatesTo(new ListUpdateCallback() {
                        @Override
                        public void onChanged(int start, int pos, Object o) {
                            notifyItemRangeChanged(start, pos, o);
                        }

                        @Override
                        public void onInserted(int pos, int cnt) {
                            notifyItemRangeInserted(pos, cnt);
                        }

                        @Override
                        public void onMoved(int from, int to) {
                            notifyItemMoved(from, from);
                        }

                        @Override
                        public void onRemoved(int pos, int cnt) {
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    private void setItemWidth(int itemWidth) {
        mItemWidth = itemWidth;
        // Height is 1.2 times the width, rounded up, so a width of 314 gives ceil(376.8) = 377.
        mItemHeight = (int) Math.ceil(itemWidth * 1.2d);
    }

    public void switchEditMode(final boolean enterEditMode) {
        if (enterEditMode != mEditMode) {
            mEditMode = enterEditMode;
            // An empty Bundle payload makes every holder run updateState instead of rebinding its
            // preview.
            notifyItemRangeChanged(0, getItemCount(), new Bundle());
        }
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item_view, parent,
                false);
        float scale = mScale;
        // item root
        v.getLayoutParams().width = mItemWidth;
        v.getLayoutParams().height = mItemHeight;
        // item aod align center，放大缩小和位移
        View fgHostView = v.findViewById(R.id.fg_host);
        // The preview host is laid out at the small AOD view's real size, so the item width times
        // the scale.
        fgHostView.getLayoutParams().width = (int) (mItemWidth * scale);
        fgHostView.getLayoutParams().height = (int) (mItemHeight * scale);
        // Scaling by 1/scale happens around the view's center. These offsets move the shrunk view
        // back to the item's top-left corner. Example: item 314, scale 1.5 gives host 471, which
        // shrinks to 314 centered at 235.5; a shift of -78.5 puts it at 0 to 314. RTL mirrors the
        // x shift.
        float widthDiff = -mItemWidth * (scale - 1) / 2;
        float heightDiff = -mItemHeight * (scale - 1) / 2;
        float translateX = Utils.isLayoutRtl() ? -widthDiff : widthDiff;
        fgHostView.setTranslationX(translateX);
        fgHostView.setTranslationY(heightDiff);
        float inverseScale = 1 / scale;
        fgHostView.setScaleX(inverseScale);
        fgHostView.setScaleY(inverseScale);
        return new HistoryViewHolder((HistoryItemView) v);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        holder.bind();
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position, List payloads) {
        // No payload means a full bind. Otherwise each payload applies only its part, and unknown
        // payload types are ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object payload : payloads) {
                if (payload instanceof Boolean) {
                    holder.handleUpdateTime((Boolean) payload);
                } else if (payload instanceof Bundle) {
                    holder.updateState(((Bundle) payload));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder implements ITimeUpdate,
            View.OnLongClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        private final HistoryItemView mHistoryItemView;
        private final View mAodView;

        HistoryViewHolder(HistoryItemView itemView) {
            super(itemView);
            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
            mHistoryItemView = itemView;
            mHistoryItemView.setOnCheckedChangeListener(this);
            mAodView = itemView.findViewById(R.id.fg_host);
        }

        @Override
        public boolean onLongClick(View v) {
            // Edit mode is requested before the selection, so the pressed item becomes the first
            // selected one.
            EventBus.getDefault().post(new HistoryEditViewModel.SwitchModeEvent(true));
            EventBus.getDefault().post(new HistoryEditViewModel.SelectEvent(getBindingAdapterPosition(), true));
            return true;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int pos = getBindingAdapterPosition();
            // Checks against the current list, because the binding position can be -1 or stale
            // while a diff is being applied.
            if (pos >= 0 && (pos < mDataList.size())) {
                EventBus.getDefault().post(new HistoryEditViewModel.SelectEvent(pos, isChecked));
            }
        }

        @Override
        public void onClick(View v) {
            int pos = getBindingAdapterPosition();
            if (pos >= 0 && (pos < mDataList.size())) {
                // The view is held weakly, so a pending event does not keep a recycled item view
                // alive.
                EventBus.getDefault().post(new ClickEvent(pos, v, (HistoryEditViewModel.HistoryEditData) mDataList.get(pos)));
            }
        }

        void bind() {
            int pos = getBindingAdapterPosition();
            if (pos < 0 || (pos >= mDataList.size())) {
                return;
            }
            HistoryEditViewModel.HistoryEditData data = (HistoryEditViewModel.HistoryEditData) mDataList.get(pos);
            // Holders are recycled, so earlier Folme animation state is cleared before the scale
            // style is applied again.
            Folme.clean(itemView);
            MiAnimUtils.applyScaleStyle(itemView);
            String desc = data.getCategoryInfo().getFullTitle();
            if (!TextUtils.isEmpty(desc)) {
                mHistoryItemView.setContentDescription(desc);
            }
            // set edit mode
            mHistoryItemView.setEditMode(mEditMode, true);
            // set select state
            mHistoryItemView.setCheckBoxState(data.isSelected());
            //update item view content
            mAODStyleController.inflateView(mAodView, data.getCategoryInfo());
            mAODStyleController.handleUpdateTime(DateFormat.is24HourFormat(mAodView.getContext()));
            mAODStyleController.updateAodBgGravitiy();
        }

        /**
         * Light refresh for Bundle payloads. It updates only the edit mode and checkbox, without
         * inflating the preview again.
         */
        void updateState(Bundle bundle) {
            int pos = getBindingAdapterPosition();
            if (pos < 0 || (pos >= mDataList.size())) {
                return;
            }
            HistoryEditViewModel.HistoryEditData data = (HistoryEditViewModel.HistoryEditData) mDataList.get(pos);
            // set edit mode
            mHistoryItemView.setEditMode(mEditMode, true);
            // set select state
            mHistoryItemView.setCheckBoxState(data.isSelected());
        }

        @Override
        public void handleUpdateTime(boolean is24HourFormat) {
            // Forwarded only when the preview host itself implements ITimeUpdate; otherwise the
            // tick does nothing for this item.
            if (mAodView instanceof ITimeUpdate) {
                ((ITimeUpdate) mAodView).handleUpdateTime(is24HourFormat);
            }
        }
    }

    public static class ClickEvent {
        public final HistoryEditViewModel.HistoryEditData mData;
        public final int mPosition;
        public final WeakReference mView;

        ClickEvent(int position, View v, HistoryEditViewModel.HistoryEditData data) {
            mPosition = position;
            mView = new WeakReference(v);
            mData = data;
        }
    }
}

/*
 * Turns the history list delivered by HistoryViewModel into selectable HistoryEditData rows and
 * pushes them to UI observers. observe hooks this object into the owner's lifecycle, stores the UI
 * observer in a set and subscribes to HistoryViewModel, whose lists arrive in onChanged. onChanged
 * builds the rows on a background thread and marks the entry matching the category and parameters
 * now in use as not deletable. It then replaces mDataList on the main thread. The selection
 * methods flip flags on those rows and call notifyChange, while delete passes the selected
 * deletable entities to HistoryProviderHelper without touching mDataList.
 */
package com.miui.aod.history;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.miui.aod.Utils;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.category.CategoryFactory;
import com.miui.aod.category.CategoryInfo;
import com.miui.aod.category.ImageSelectorCategoryInfo;
import com.miui.aod.db.HistoryEntity;
import com.miui.aod.db.HistoryProviderHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DefaultObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class HistoryEditViewModel implements Observer<List<HistoryEntity>>, DefaultLifecycleObserver {

    private final HistoryViewModel mHistoryViewModel;
    private final Context mContext;
    /**
     * Rows shown to observers, all HistoryEditData. onChanged replaces its contents on the main
     * thread, and observers receive this same list object, so they see any later change to it.
     */
    private final List mDataList = new ArrayList<>();
    /**
     * UI observers, created lazily on the first observe call; as a set, registering the same
     * observer twice keeps one entry.
     */
    private Collection mObservers;

    private HistoryEditViewModel(Context context) {
        mContext = context;
        mHistoryViewModel = HistoryViewModel.newInstance(context);
    }

    public static HistoryEditViewModel newInstance(Context context) {
        return new HistoryEditViewModel(context);
    }

    /**
     * Each call also subscribes this object to HistoryViewModel for the owner, so new history
     * lists flow into onChanged and from there to every stored observer.
     */
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer observer) {
        owner.getLifecycle().addObserver(HistoryEditViewModel.this);
        if (mObservers == null) {
            mObservers = new HashSet<>();
        }
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
        mHistoryViewModel.observe(owner, this);
    }

    public void switchSelectState(int position) {
        // Out-of-range positions are ignored and send no notification.
        if (position < 0 || position >= mDataList.size()) {
            return;
        }
        HistoryEditData editData = (HistoryEditData) mDataList.get(position);
        editData.setSelected(!editData.isSelected());
        notifyChange();
    }

    public void selectData(int position, boolean isSelected) {
        // A negative position means every row: it goes through selectAll, which notifies, and
        // observers are then notified a second time.
        if (position < 0) {
            selectAll(isSelected);
            notifyChange();
            return;
        }
        if (position >= mDataList.size()) {
            return;
        }
        HistoryEditData editData = (HistoryEditData) mDataList.get(position);
        editData.setSelected(isSelected);
        notifyChange();
    }

    public void selectAll(boolean isSelected) {
        for (Object item : mDataList) {
            HistoryEditData editData = (HistoryEditData) item;
            editData.setSelected(isSelected);
        }
        notifyChange();
    }

    public void delete() {
        List<HistoryEntity> list = new ArrayList<>();
        for (Object item : mDataList) {
            HistoryEditData editData = (HistoryEditData) item;
            // Only rows that are both selected and deletable are kept, so the entry in use
            // survives even when select-all ticked it; if none qualify, an empty list is still
            // passed on.
            if (editData.isSelected() && editData.canBeDelete()) {
                list.add(editData.mEntity);
            }
        }
        // mDataList is left unchanged here; rows change only when HistoryViewModel delivers a new
        // list to onChanged.
        HistoryProviderHelper.getInstance(mContext).delete(list);
    }

    private void notifyChange() {
        if (mObservers != null) {
            for (Object observer : mObservers) {
                ((Observer) observer).onChanged(mDataList);
            }
        }
        // A NoDataEvent is posted on the default EventBus at every notification while the list is
        // empty, including after onChanged receives a null or empty list.
        if (mDataList.size() == 0) {
            EventBus.getDefault().post(new NoDataEvent());
        }
    }

    @Override
    public void onChanged(List datas) {
        Observable.<List<HistoryEditData>>create(emitter -> {
            // Runs on the RxJava single scheduler, so successive rebuilds run one after another on
            // one thread.
            String categoryName = Utils.getAodUsingCategoryName(mContext);
            // An empty name or dual_clock is treated as animate_clock_panel, so with dual clock in
            // use the animate_clock_panel entry with matching parameters is the one kept
            // undeletable.
            if (TextUtils.isEmpty(categoryName)
                    || TextUtils.equals(categoryName, "dual_clock")) {
                categoryName = "animate_clock_panel";
            }
            String categoryParam = Utils.getAodUsingCategoryParam(mContext, categoryName);
            List list = new ArrayList<>();
            if (datas != null) {
                for (Object item : datas) {
                    HistoryEntity entity = (HistoryEntity) item;
                    HistoryEditData editData = new HistoryEditData(entity);
                    editData.createCategoryInfo(mContext);
                    // Deletable unless both the category name and the stored JSON text equal the
                    // ones in use; the strings are compared exactly, so an entry of the used
                    // category whose parameter text differs in any character is deletable.
                    editData.setCanBeDelete(!(categoryName.equals(editData.mEntity.getCateName())
                            && categoryParam.equals(editData.mEntity.getJsonParameter())));
                    list.add(editData);
                }
            }
            emitter.onNext(list);
            emitter.onComplete();
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<List<HistoryEditData>>() {
                    @Override
                    public void onNext(List datas) {
                        // Clear followed by addAll keeps the list object that observers already
                        // hold.
                        mDataList.clear();
                        mDataList.addAll(datas);
                        notifyChange();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception while building rows ends here and is only logged;
                        // mDataList keeps its previous rows and no notification is sent.
                        Log.i("HistoryEditViewModel", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // Drops every UI observer; HistoryViewModel, registered on the same owner, tears itself
        // down in its own onDestroy.
        if (mObservers != null) {
            mObservers.clear();
        }
        owner.getLifecycle().removeObserver(HistoryEditViewModel.this);
    }


    /**
     * One row: the stored entity, its parsed CategoryInfo, and selection and deletable flags that
     * start false until the view model sets them.
     */
    public static class HistoryEditData {
        final HistoryEntity mEntity;
        private CategoryInfo mCategoryInfo;
        private boolean mSelected;
        private boolean mCanBeDelete;

        HistoryEditData(HistoryEntity entity) {
            mEntity = entity;
            mSelected = false;
            mCanBeDelete = false;
        }

        private void createCategoryInfo(Context context) {
            String cateName;
            String param;
            // Parsed only once; later calls keep the first result.
            if (mCategoryInfo == null) {
                cateName = mEntity.getCateName();
                param = mEntity.getJsonParameter();
                final Map map = CategoryFactory.sCategoryMap;
                // An unknown category falls back to the default category with empty JSON
                // parameters, so Gson builds that class without reading anything from the entry.
                if (!map.containsKey(cateName)) {
                    cateName = CategoryConstants.getDefaultCategoryName(context);
                    param = "{}";
                }
                // Gson builds an instance of the class mapped to the name, filled from the JSON
                // parameter text.
                mCategoryInfo = (CategoryInfo) new Gson().fromJson(param, (Class) map.get(cateName));
            }
        }

        public CategoryInfo getCategoryInfo() {
            return mCategoryInfo;
        }

        private void setSelected(boolean selected) {
            mSelected = selected;
        }

        boolean isSelected() {
            return mSelected;
        }

        private void setCanBeDelete(boolean canBeDelete) {
            mCanBeDelete = canBeDelete;
        }

        boolean canBeDelete() {
            return mCanBeDelete;
        }

        /**
         * Only rows whose parsed info is an ImageSelectorCategoryInfo count as shareable.
         */
        public boolean canBeShare() {
            return mCategoryInfo instanceof ImageSelectorCategoryInfo;
        }

        @Override
        public boolean equals(@Nullable Object o) {
            // Two rows are equal only when selection, deletability and entity id all agree;
            // category info is ignored, so the same entry counts as different once its selection
            // flips.
            if (!(o instanceof HistoryEditData)) {
                return false;
            }
            HistoryEditData data = (HistoryEditData) o;
            if (isSelected() != data.isSelected()) {
                return false;
            }
            if (canBeDelete() != data.canBeDelete()) {
                return false;
            }
            return mEntity.getId().equals(data.mEntity.getId());
        }

        public HistoryEditData copy() {
            // The copy shares the entity and CategoryInfo objects but holds its own flags, so
            // selecting one leaves the other unchanged.
            HistoryEditData data = new HistoryEditData(mEntity);
            data.mCategoryInfo = mCategoryInfo;
            data.mSelected = mSelected;
            data.mCanBeDelete = mCanBeDelete;
            return data;
        }
    }


    public static class SelectEvent {
        public final int mPosition;
        public final boolean mChecked;

        public SelectEvent(int position, boolean checked) {
            mPosition = position;
            mChecked = checked;
        }
    }

    public static class DeleteEvent {}

    public static class NoDataEvent {}

    public static class SwitchModeEvent {
        public final boolean mEnterEditMode;

        SwitchModeEvent(boolean enterEditMode) {
            mEnterEditMode = enterEditMode;
        }
    }
}

/*
 * Feeds a RecyclerView of AOD style cards: an optional super wallpaper card, then the Linkage
 * card, then one card per history record. onChanged builds two index-aligned lists on a background
 * thread: StyleInfo objects for display and MyStyleData keys for diffing. It diffs the keys
 * against the previous key list, then on the main thread dispatches the result, may notify the
 * DataChangedCallback and swaps in the new display list. View holders draw each card through one
 * shared AODStyleController and post clicks to EventBus as StyleCategoryAdapter.ClickEvent.
 * removeSuperWallpaperItem trims a leading super wallpaper entry from both lists in step.
 */
package com.miui.aod.history;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.miui.aod.AODApplication;
import com.miui.aod.AODStyleController;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.aodannotation.JsonStringBinder;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.category.CategoryFactory;
import com.miui.aod.category.CategoryInfo;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.view.AodContainerView;
import com.miui.aod.db.HistoryEntity;
import com.miui.aod.stylelist.BaseViewHolder;
import com.miui.aod.stylelist.DataChangedCallback;
import com.miui.aod.stylelist.StyleCategoryAdapter;
import com.miui.aod.util.MiAnimUtils;
import com.miui.keyguard.editor.view.RoundOutlineProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.observers.DefaultObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyStyleAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private static final String TAG = "MyStyleAdapter";

    /**
     * Category names compared with CategoryInfo.getName() to recognise the super wallpaper and
     * Linkage entries at the head of the list.
     */
    private static final String SUPER_WALLPAPER = "super_wallpaper";
    private static final String LINKAGE = "Linkage";

    /**
     * The only view types getItemViewType returns; onCreateViewHolder throws for any other value.
     */
    private static final int VIEW_TYPE_HISTORY = 23;
    private static final int VIEW_TYPE_SUPER_WALLPAPER = 24;

    private final Context mContext;

    /**
     * Display list of StyleInfo objects in row order, aligned index by index with mEntityDataList;
     * getItemCount and every holder read it, and it is replaced on the main thread after each
     * diff.
     */
    private List mDataList;
    /**
     * Keys for the shown rows, used as the old side of the next diff; volatile because onChanged
     * writes it on the background thread while removeSuperWallpaperItem reads and replaces it on
     * the main thread.
     */
    private volatile List mEntityDataList;
    /**
     * Last data applied on the main thread; isNeedChanged compares it by reference.
     */
    private HistorySubViewModel.HistorySubData mHistorySubData;

    /**
     * Created lazily by the first bind and shared by all holders, each bind re-inflating its own
     * itemView through it.
     */
    private AODStyleController mAODStyleController;
    private int mItemWidth;
    private int mItemHeight;
    private DataChangedCallback mDataChangedCallback;
    String mCateListJson;

    public MyStyleAdapter(Context context) {
        JsonStringBinder.bind(this);
        mContext = context.getApplicationContext();
        // Starting empty makes getItemCount return 0 until the first onChanged result is applied.
        mDataList = new ArrayList();
        setItemWidth(Utils.getSmallViewWidth(context));
    }

    /**
     * Rebuilds both lists from the given data, or from the preset entries alone when data is null,
     * and applies them asynchronously; all calls share one single-threaded scheduler, so diffs run
     * one after another and each starts from the key list the previous one stored.
     */
    public void onChanged(HistorySubViewModel.HistorySubData data) {
        Observable.create(
                        (ObservableEmitter<HistoryDiffResult> emitter) -> {
                            List<StyleInfo> cateInfoList = new ArrayList<>();
                            List<MyStyleData> myStyleDataList = new ArrayList<>();
                            Gson gson = CategoryFactory.getCategoriesGson();
                            // The super wallpaper entry goes first, which is why getItemViewType
                            // treats position 0 as that card while the style is in use.
                            if (Utils.isUsingSuperWallpaperStyle(mContext)) {
                                String cateName =
                                        Utils.getAodUsingCategoryName(mContext);
                                CategoryInfo superWallpaperInfo =
                                        (CategoryInfo)
                                                CategoryFactory.createStyleInfo(
                                                        mContext, cateName);
                                cateInfoList.add(superWallpaperInfo);
                                myStyleDataList.add(new MyStyleData(null, superWallpaperInfo));
                            }
                            // Linkage is added on every call, right after the optional super
                            // wallpaper entry.
                            CategoryInfo customInfo =
                                    (CategoryInfo)
                                            CategoryFactory.createStyleInfo(
                                                    mContext, LINKAGE);
                            cateInfoList.add(customInfo);
                            myStyleDataList.add(new MyStyleData(null, customInfo));

                            if (data != null) {
                                for (HistoryEntity entity : (List<HistoryEntity>) data.mList) {
                                    String cateName = entity.getCateName();
                                    String jsonParameter = entity.getJsonParameter();
                                    // unknown categories fall back to the default one with empty parameters
                                    if (!CategoryFactory.sCategoryMap.containsKey(cateName)) {
                                        cateName =
                                                CategoryConstants.getDefaultCategoryName(mContext);
                                        jsonParameter = "{}";
                                    }
                                    Class<? extends CategoryInfo> clz =
                                            (Class<? extends CategoryInfo>) CategoryFactory.sCategoryMap.get(cateName);
                                    // Each record is decoded from its stored JSON into the
                                    // CategoryInfo subclass registered for its category, while its
                                    // key holds only the entity so the diff compares records by
                                    // content.
                                    cateInfoList.add(gson.fromJson(jsonParameter, clz));
                                    myStyleDataList.add(new MyStyleData(entity, null));
                                }
                            }
                            // On the first call the old list is null, which the callback treats as
                            // empty, so every row comes out as an insertion; moves are not
                            // detected.
                            DiffUtil.DiffResult result =
                                    DiffUtil.calculateDiff(
                                            new MyStyleDiffUtilCallback(
                                                    mEntityDataList, myStyleDataList),
                                            false);
                            // Stored before emitting so the next queued diff starts from this
                            // list.
                            mEntityDataList = myStyleDataList;
                            emitter.onNext(new HistoryDiffResult(result, cateInfoList));
                            emitter.onComplete();
                        })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new DefaultObserver<HistoryDiffResult>() {
                            @Override
                            public void onNext(HistoryDiffResult result) {
                                if (result != null) {
                                    // Updates are dispatched while mDataList still holds the old
                                    // list; the new list is swapped in a few lines below.
                                    result.diffResult.dispatchUpdatesTo(MyStyleAdapter.this);
                                    if (mDataChangedCallback != null) {
                                        // Checked before mDataList and mHistorySubData are
                                        // replaced, since isNeedChanged and
                                        // isRemoveSuperWallpaperStyle compare the new rows against
                                        // the previous ones.
                                        if (isNeedChanged(mDataList, result.newList, data)) {
                                            Log.d(TAG, "mDataChangedCallback.onDataChanged");
                                            mDataChangedCallback.onDataChanged(
                                                    1, isRemoveSuperWallpaperStyle(result.newList));
                                        }
                                    }
                                    mDataList = result.newList;
                                    mHistorySubData = data;
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failure while building the lists is only logged, and the
                                // adapter keeps showing the old rows.
                                Log.i(TAG, "onError: " + e.getMessage());
                            }

                            @Override
                            public void onComplete() {}
                        });
    }
    /**
     * True only when the shown list starts with the super wallpaper entry and the new list starts
     * with Linkage, meaning the super wallpaper card is being dropped; an empty or null list on
     * either side gives false.
     */
    private boolean isRemoveSuperWallpaperStyle(List data) {
        if (mDataList == null || mDataList.isEmpty() || mDataList.get(0) == null) {
            return false;
        }
        if (data != null && !data.isEmpty()) {
            CategoryInfo curList = (CategoryInfo) data.get(0);
            CategoryInfo dataInfo = (CategoryInfo) mDataList.get(0);
            return curList != null
                    && LINKAGE.equals(curList.getName())
                    && SUPER_WALLPAPER.equals(dataInfo.getName());
        }
        return false;
    }

    private void setItemWidth(int itemWidth) {
        mItemWidth = itemWidth;
        // Cards are 1.2 times as tall as wide, rounded up: a width of 300 gives 360, and 301 gives
        // ceil(361.2) = 362.
        mItemHeight = (int) Math.ceil(mItemWidth * 1.2);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Both view types inflate the same layout at the same size and differ only in the holder
        // class that binds and handles clicks.
        switch (viewType) {
            case VIEW_TYPE_SUPER_WALLPAPER:
                {
                    final View view =
                            inflater.inflate(
                                    R.layout.item_history_layout, parent, false);
                    view.getLayoutParams().width = mItemWidth;
                    view.getLayoutParams().height = mItemHeight;
                    return new SuperWallpaperViewHolder(view);
                }
            case VIEW_TYPE_HISTORY:
                {
                    final View view =
                            inflater.inflate(
                                    R.layout.item_history_layout, parent, false);
                    view.getLayoutParams().width = mItemWidth;
                    view.getLayoutParams().height = mItemHeight;
                    return new HistoryViewHolder(view);
                }
            default:
                throw new IllegalArgumentException("wrong viewType");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // SuperWallpaperViewHolder extends HistoryViewHolder, so the cast holds for both types and
        // the overridden bind is the one called.
        final HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;
        historyViewHolder.bind();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Decided from the current setting rather than from the list contents.
        if (Utils.isUsingSuperWallpaperStyle(mContext) && position == 0) {
            return VIEW_TYPE_SUPER_WALLPAPER;
        }
        return VIEW_TYPE_HISTORY;
    }

    public void setDataChangedCallback(DataChangedCallback callback) {
        mDataChangedCallback = callback;
    }

    /**
     * Returns the live wallpaper's metadata "title", or the super wallpaper string resource when
     * there is no wallpaper info, service info, metadata or title; returns null only when no
     * WallpaperManager is available.
     */
    private String getSuperWallpaperTitle() {
        final WallpaperManager wallpaperManager =
                (WallpaperManager) AODApplication.sInstance.getSystemService(Context.WALLPAPER_SERVICE);

        if (wallpaperManager == null) {
            Log.i(TAG, "mWallpaperManager == null");
            return null;
        }
        final WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        if (wallpaperInfo != null
                && wallpaperInfo.getServiceInfo() != null
                && wallpaperInfo.getServiceInfo().metaData != null) {
            return wallpaperInfo.getServiceInfo().metaData
                    .getString(
                            "title",
                            AODApplication.sInstance
                                    .getString(R.string.super_wall_paper_style));
        } else {
            return AODApplication.sInstance.getString(R.string.super_wall_paper_style);
        }
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        View view = holder.itemView;
        // Cards are AodContainerView instances, which release their drawable before the holder is
        // reused.
        if (view instanceof AodContainerView) {
            ((AodContainerView) view).releaseDrawable();
        }
        super.onViewRecycled(holder);
    }

    /**
     * False on the first result, while the old list is empty or no earlier data was applied;
     * afterwards true when the row count changes or a different HistorySubData object arrives, so
     * 3 old rows and 4 new rows gives true.
     */
    private boolean isNeedChanged(List oldData, List newData, HistorySubViewModel.HistorySubData data) {
        if (oldData.isEmpty() || mHistorySubData == null) {
            return false;
        }
        return oldData.size() != newData.size() || mHistorySubData != data;
    }

    public class HistoryViewHolder extends BaseViewHolder implements View.OnClickListener {

        /**
         * Sets up each card once: scale animation, edge drawing, this holder as click listener, a
         * background, and an outline rounded by item_card_radius.
         */
        HistoryViewHolder(View itemView) {
            super(itemView);
            MiAnimUtils.applyScaleStyle(itemView);
            if (itemView instanceof AodContainerView) {
                ((AodContainerView) itemView).setNeedDrawEdge(true);
            }
            itemView.setOnClickListener(this);
            itemView.setBackgroundResource(R.drawable.aod_common_item_background);
            itemView.setOutlineProvider(
                new RoundOutlineProvider(
                        mContext.getResources()
                            .getDimensionPixelSize(R.dimen.item_card_radius)));
        }

        void bind() {
            int position = getBindingAdapterPosition();

            // The binding position is negative while the holder is unbound and can point past a
            // list that has since shrunk; both cases skip binding.
            if (position < 0 || position >= mDataList.size()) {
                return;
            }
            StyleInfo styleInfo = (StyleInfo) mDataList.get(position);
            String title = styleInfo.getFullTitle();
            if (!TextUtils.isEmpty(title)) {
                itemView.setContentDescription(title);
            }
            if (mAODStyleController == null) {
                mAODStyleController = new AODStyleController(CategoryConstants.SMALL);
            }
            mAODStyleController.inflateView(itemView, styleInfo);
            // The clock follows the system 12/24-hour setting as read at bind time.
            boolean is24HourFormat = DateFormat.is24HourFormat(itemView.getContext());
            mAODStyleController.handleUpdateTime(is24HourFormat);
            mAODStyleController.updateAodBgGravitiy();
        }

        @Override
        public void onClick(View view) {
            int position = getBindingAdapterPosition();

            if (position < 0 || position >= mDataList.size()) {
                return;
            }

            String type = "";
            // The Linkage entry is reported as "my_theme_custom" and every other position as
            // "my_theme". Linkage follows the super wallpaper entry when that entry is shown.
            int linkagePosition =
                    SUPER_WALLPAPER.equals(((CategoryInfo) mDataList.get(0)).getName()) ? 1 : 0;
            if (position == linkagePosition) {
                type = "my_theme_custom";
            } else {
                type = "my_theme";
            }

            // Subscribers receive the position, the clicked view, the row's StyleInfo and the
            // reporting type.
            EventBus.getDefault()
                    .post(
                            new StyleCategoryAdapter.ClickEvent(
                                    position, view, (StyleInfo) mDataList.get(position), type));
        }
    }

    public class SuperWallpaperViewHolder extends HistoryViewHolder {
        SuperWallpaperViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind() {
            if (mAODStyleController == null) {
                mAODStyleController = new AODStyleController(CategoryConstants.SMALL);
            }
            // Draws the style info from AODStyleController.getStyleInfo instead of the list entry
            // at position 0, and takes its accessibility text from the wallpaper metadata.
            StyleInfo superWallPaperInfo = AODStyleController.getStyleInfo(mContext);
            itemView.setContentDescription(getSuperWallpaperTitle());
            mAODStyleController.inflateView(itemView, superWallPaperInfo);
            boolean is24HourFormat = DateFormat.is24HourFormat(itemView.getContext());
            mAODStyleController.handleUpdateTime(is24HourFormat);
        }

        @Override
        public void onClick(View view) {
            // Always reports position 0 and the first list entry with the type
            // "my_super_wallpaper", without the position checks the history holder makes.
            EventBus.getDefault()
                .post(
                    new StyleCategoryAdapter.ClickEvent(
                        0,
                        view,
                        (StyleInfo) mDataList.get(0),
                        "my_super_wallpaper"));
        }
    }

    /**
     * Diff key for one row: a history row carries only its entity and a preset row only its
     * CategoryInfo; isHistory tells them apart.
     */
    public static class MyStyleData {
        final HistoryEntity mEntity;
        final CategoryInfo mCateInfo;

        public MyStyleData(HistoryEntity entity, CategoryInfo cateInfo) {
            mEntity = entity;
            mCateInfo = cateInfo;
        }

        public boolean isHistory() {
            return mEntity != null;
        }
    }

    /**
     * Carries the diff and the new display list from the background thread to the main thread.
     */
    private static class HistoryDiffResult {
        final DiffUtil.DiffResult diffResult;
        final List newList;

        HistoryDiffResult(DiffUtil.DiffResult result, List list) {
            this.diffResult = result;
            this.newList = list;
        }
    }

    /**
     * Drops a leading super wallpaper entry and shortens the key list to match before notifying
     * removal of position 0; does nothing when the list is empty or starts with any other entry.
     */
    public void removeSuperWallpaperItem() {
        if (mDataList == null || mDataList.isEmpty() || mDataList.get(0) == null) {
            return;
        }
        CategoryInfo dataInfo = (CategoryInfo) mDataList.get(0);
        if (SUPER_WALLPAPER.equals(dataInfo.getName())) {
            // The display list is shortened in place, so getItemCount already reflects the removal
            // when notifyItemRemoved runs.
            mDataList.remove(0);
            // A copy replaces the list, so a diff running on the background thread never sees it
            // change; a list that no longer starts with the super wallpaper is left alone.
            List entities = mEntityDataList;
            if (entities != null && !entities.isEmpty()
                    && ((MyStyleData) entities.get(0)).mCateInfo != null
                    && SUPER_WALLPAPER.equals(((MyStyleData) entities.get(0)).mCateInfo.getName())) {
                List copy = new ArrayList(entities);
                copy.remove(0);
                mEntityDataList = copy;
            }
            notifyItemRemoved(0);
            Log.i(TAG, "Super wallpaper item removed");
        }
    }
}

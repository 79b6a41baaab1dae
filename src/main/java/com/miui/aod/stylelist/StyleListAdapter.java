/*
 * Drives the style list screen. LiveData hands lists of StyleListType to onChanged, which diffs
 * each one against the previous list on a single background thread, then installs the new list and
 * dispatches the changes on the main thread. Each row's view type picks a holder: a horizontal
 * style row whose inner adapter is created once per list type and cached, a banner, a settings
 * view, or a preview that renders the current clock template. Clicks post the bound StyleListType
 * to the default EventBus. Inner adapters are created with the owner given to observeLifecycle, so
 * that owner is null until it runs.
 */
package com.miui.aod.stylelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.aod.AODApplication;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.CategoryFactory;
import com.miui.aod.components.widget.RoundCornerImageView;
import com.miui.aod.history.MyStyleAdapter;
import com.miui.aod.resource.DrawableCache;
import com.miui.aod.settings.SettingsView;
import com.miui.aod.stylelist.StyleListViewModel.PreviewType;
import com.miui.aod.stylelist.StyleListViewModel.StyleListType;
import com.miui.aod.template.CurrentTemplateApi;
import com.miui.aod.template.FullAodTemplateView;
import com.miui.aod.template.FullAodTemplateViewKt;
import com.miui.aod.template.data.template.base.ColorPickerCache;
import com.miui.aod.util.MiAnimUtils;
import com.miui.keyguard.editor.data.bean.TemplateConfig;
import com.miui.keyguard.editor.utils.DeviceUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DefaultObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import miuix.recyclerview.widget.MiuiDefaultItemAnimator;

import org.greenrobot.eventbus.EventBus;

public class StyleListAdapter extends RecyclerView.Adapter<StyleListAdapter.ViewHolder> implements Observer<List<StyleListType>>,
        DefaultLifecycleObserver {
    /**
     * The list that rows bind against and that getItemCount reports. The shown code only replaces
     * it whole, in the constructor and in onNext on the main thread, and never changes it in
     * place.
     */
    private volatile List mDataList;
    /**
     * The list the next diff is computed against. Only read and written on Schedulers.single().
     */
    private List mDiffBaseList;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private LifecycleOwner mLifecycleOwner;
    /**
     * Keyed by StyleListType.getListType(). A style row that is recycled and bound again gets back
     * the same inner adapter instead of a new one. A null adapter is never stored, so creating it
     * is tried again on the next bind.
     */
    private final Map mAdapterMap = new ArrayMap();
    /**
     * Makes observeLifecycle run only once. Nothing resets it, not even onDestroy, so a later
     * owner is ignored.
     */
    private boolean mHasObserved;

    /**
     * Besides feeding getShowType, it gates onChanged. While it is 1, a list whose second item has
     * view type 126 is dropped.
     */
    private int mLastType = -1;

    /**
     * Carries the diff together with the exact list it was computed for. The main thread installs
     * that list before dispatching, so the item count RecyclerView reads matches the changes it is
     * told about.
     */
    private static class StyleListDiffResult {
        final DiffUtil.DiffResult diffResult;
        final List newList;

        StyleListDiffResult(DiffUtil.DiffResult diffResult, List newList) {
            this.diffResult = diffResult;
            this.newList = newList;
        }
    }

    private StyleListAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mDataList = new ArrayList<>();
        // The diff base starts as the same empty list, so the first accepted list is dispatched as
        // pure insertions.
        mDiffBaseList = mDataList;
    }

    /**
     * Scans the cached inner adapters and returns the first MyStyleAdapter. It returns null if no
     * my-style row has been bound yet or if onDestroy cleared the cache.
     */
    public MyStyleAdapter getMyStyleAdapter() {
        Iterator iterator = mAdapterMap.values().iterator();

        while (iterator.hasNext()) {
            RecyclerView.Adapter recyclerView = (RecyclerView.Adapter) iterator.next();
            if (recyclerView instanceof MyStyleAdapter) {
                return (MyStyleAdapter) recyclerView;
            }
        }
        return null;
    }

    public void observeLifecycle(LifecycleOwner owner) {
        if (mHasObserved) {
            return;
        }
        mHasObserved = true;
        mLifecycleOwner = owner;
        owner.getLifecycle().addObserver(this);
    }

    public static StyleListAdapter newInstance(Context context) {
        return new StyleListAdapter(context);
    }

    @Override
    public void onChanged(List newList) {
        if (newList != null && newList.size() >= 2) {
            if (((StyleListType) newList.get(1)).getViewType() == 126 && mLastType == 1) {
                return;
            }

            if (((StyleListType) newList.get(1)).getViewType() == 123) {
                mLastType = 0;
            } else {
                mLastType = 1;
            }

            // Schedulers.single() runs the diffs one at a time in call order. Each diff therefore
            // reads the base left by the previous one without any locking.
            Observable.<StyleListDiffResult>create(emitter -> {
                List diffList = new ArrayList();
                if (newList != null) {
                    diffList.addAll(newList);
                }

                // Passing false turns off move detection, so a reordered row arrives as a removal
                // plus an insertion.
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new StyleListDiffUtilCallback(mDiffBaseList, diffList), false);
                // The base moves forward when the diff is computed, not when it is delivered. A
                // queued diff is then computed against the list that the earlier result will have
                // installed.
                mDiffBaseList = diffList;
                emitter.onNext(new StyleListDiffResult(diffResult, diffList));
                emitter.onComplete();
            }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<StyleListDiffResult>() {
                public void onNext(StyleListDiffResult result) {
                    if (result != null) {
                        // The new list must be in place before dispatchUpdatesTo, because
                        // dispatching makes RecyclerView read getItemCount and bind rows from
                        // mDataList.
                        mDataList = result.newList;
                        result.diffResult.dispatchUpdatesTo(StyleListAdapter.this);
                    }

                }

                // Failures are only logged, so the list on screen stays as it was.
                public void onError(Throwable e) {
                    Log.i("StyleListAdapter", "onError: " + e.getMessage());
                }

                public void onComplete() {
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 123:
                StyleListItemView styleListItemView = (StyleListItemView) mLayoutInflater.inflate(R.layout.style_list_items_view, parent, false);
                return new StyleListViewHolder(styleListItemView);
            case 124:
                View view = mLayoutInflater.inflate(R.layout.banner_layout, parent, false);
                // The cast relies on the inflated view carrying margin layout params from the
                // parent. Both side margins are set to setting_item_margin.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                int margin = this.mContext.getResources().getDimensionPixelSize(R.dimen.setting_item_margin);
                layoutParams.leftMargin = margin;
                layoutParams.rightMargin = margin;
                return new BannerViewHolder(view);
            case 125:
                SettingsView settingsView = (SettingsView) mLayoutInflater.inflate(R.layout.settings_layout, parent, false);
                return new ViewHolder(settingsView);
            case 126:
                View rootView = mLayoutInflater.inflate(R.layout.preview_layout, parent, false);
                return new PreviewViewHolder(rootView);
            default:
                // This also rejects the 0 that getItemViewType returns for positions out of range.
                throw new IllegalArgumentException("wrong viewType");
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The range check turns a bind for a position the current list lacks into a no-op instead
        // of an exception.
        if (position >= 0 && position < this.mDataList.size()) {
            holder.bind((StyleListType) this.mDataList.get(position));
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List payloads) {
        // Payloads that are present update only part of the row, and each payload is applied in
        // turn. A Boolean payload comes from StyleListDiffUtilCallback for the my_aod_style row
        // and refreshes only the header, keeping the inner adapter and its animation.
        if (payloads.isEmpty()) {
            this.onBindViewHolder(holder, position);
        } else {
            Iterator iterator = payloads.iterator();

            while (iterator.hasNext()) {
                Object payload = iterator.next();
                if (payload instanceof Boolean && holder instanceof StyleListViewHolder && position >= 0 && position < this.mDataList.size()) {
                    ((StyleListViewHolder) holder).bindTitleInfo((StyleListType) this.mDataList.get(position));
                }

                // An Integer payload refreshes the inner list of a style row without rebinding the
                // row itself.
                if (payload instanceof Integer && holder.itemView instanceof StyleListItemView) {
                    StyleListItemView styleListItemView = (StyleListItemView) holder.itemView;
                    RecyclerView.Adapter adapter = styleListItemView.getAdapter();
                    // When the inner adapter's first item has view type 24, items 0 and 1 are
                    // refreshed together. Otherwise only item 0 is refreshed.
                    if (adapter.getItemViewType(0) == 24) {
                        adapter.notifyItemRangeChanged(0, 2);
                    } else {
                        adapter.notifyItemChanged(0);
                    }

                    // A payload of 2 also invalidates the item decorations, so the spacing is
                    // measured again.
                    if ((Integer) payload == 2) {
                        styleListItemView.notifyUpdateItemDecoration();
                    }
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        return this.mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list map to 0, which onCreateViewHolder rejects.
        return position >= 0 && position < this.mDataList.size() ? ((StyleListType) this.mDataList.get(position)).getViewType() : 0;
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Clearing the cache releases the inner adapters created with this owner. mHasObserved
        // stays true, so observeLifecycle cannot register a new owner afterwards.
        mAdapterMap.clear();
        owner.getLifecycle().removeObserver(this);
    }

    /**
     * 获取当前显示类型：0 表示第二项为样式列表，1 表示其他，-1 表示尚未收到数据;
     */
    public int getShowType() {
        return mLastType;
    }

    /**
     * Source-retained with no elements, so it leaves nothing in the class file.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VIEW_TYPE {
    }

    /**
     * Returns the cached adapter for the item's list type, or creates one with the context and
     * lifecycle owner. Only a non-null result is cached, so a null may be returned again on later
     * calls.
     */
    private RecyclerView.Adapter getAdapter(StyleListType styleListType) {
        String type = styleListType.getListType();
        if (mAdapterMap.containsKey(type)) {
            return (RecyclerView.Adapter) mAdapterMap.get(type);
        } else {
            RecyclerView.Adapter adapter = styleListType.createAdapter(mContext, mLifecycleOwner);
            if (adapter != null) {
                mAdapterMap.put(type, adapter);
            }

            return adapter;
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof StyleListViewHolder) {
            StyleListViewHolder styleListViewHolder = (StyleListViewHolder) holder;
            styleListViewHolder.recycle();
        }
    }

    /**
     * 列表;
     */
    class StyleListViewHolder extends ViewHolder {
        private final StyleListItemView mItemView;

        StyleListViewHolder(StyleListItemView itemView) {
            super(itemView);
            this.mItemView = itemView;
        }

        /**
         * The title is the string resource in the first element of the
         * CategoryFactory.sCategoryNameMap pair when the list type is mapped there, and the raw
         * list type otherwise. The arrow appears, with this holder as its click handler, only when
         * the item is clickable.
         */
        void bind(StyleListType item) {
            if (CategoryFactory.sCategoryNameMap.containsKey(item.getListType())) {
                this.mItemView.setTitle(mContext.getString((Integer) ((Pair) CategoryFactory.sCategoryNameMap.get(item.getListType())).first));
            } else {
                this.mItemView.setTitle(item.getListType());
            }

            this.mItemView.setArrowClickListener(item.isClickEnable() ? this : null);
            this.mItemView.setRightValue(item.getValueRight());
            this.mItemView.setAdapter(StyleListAdapter.this.getAdapter(item));
            // Only the my_aod_style row gets an item animator and a data-changed callback that
            // refers back to this adapter.
            if ("my_aod_style".equals(item.getListType())) {
                this.mItemView.setAnimator(new MiuiDefaultItemAnimator());
                if (mItemView.getAdapter() instanceof MyStyleAdapter) {
                    ((MyStyleAdapter) this.mItemView.getAdapter()).setDataChangedCallback(new DataChangedCallback(StyleListAdapter.this));
                }
            }

        }

        /**
         * Repeats the header part of bind without touching the inner adapter. The Boolean payload
         * path uses it so the my-style row keeps its inner list.
         */
        void bindTitleInfo(StyleListType item) {
            if (CategoryFactory.sCategoryNameMap.containsKey(item.getListType())) {
                this.mItemView.setTitle(mContext.getString((Integer) ((Pair) CategoryFactory.sCategoryNameMap.get(item.getListType())).first));
            } else {
                this.mItemView.setTitle(item.getListType());
            }

            this.mItemView.setArrowClickListener(item.isClickEnable() ? this : null);
            this.mItemView.setRightValue(item.getValueRight());
        }

        public void recycle() {
            this.mItemView.recycle();
        }
    }

    /**
     * 为了规整点击事件做的统一处理；
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Does nothing by default. Banner and settings rows have no per-item state, so they keep
         * this version.
         */
        void bind(StyleListType item) {
        }

        public void onClick(View view) {
            // NO_POSITION (-1), returned while updates are pending, fails the range check, so such
            // a click posts nothing.
            int adapterPosition = this.getBindingAdapterPosition();
            if (adapterPosition >= 0 && adapterPosition < StyleListAdapter.this.mDataList.size()) {
                EventBus.getDefault().post(StyleListAdapter.this.mDataList.get(adapterPosition));
            }
        }
    }

    /**
     * All setup happens in the constructor because the banner's content does not depend on the
     * bound item.
     */
    class BannerViewHolder extends ViewHolder {
        Bitmap bitmap;

        BannerViewHolder(View itemView) {
            super(itemView);
            View bgView = itemView.findViewById(R.id.banner_bg_view);
            MiAnimUtils.applyPressedTintAndScaleStyle(bgView);
            bgView.setForeground(DrawableCache.getInstance(mContext).getDrawable(R.drawable.common_preference_item_fg));
            bgView.setOnClickListener(this);
            ImageView bannerImageView = itemView.findViewById(R.id.banner_iv);
            if (bannerImageView instanceof RoundCornerImageView) {
                int radius = mContext.getResources().getDimensionPixelSize(R.dimen.banner_corner_radius);
                ((RoundCornerImageView) bannerImageView).setRectRoundRadius(radius);
            }

            // Large screens use a different banner bitmap.
            if (Utils.inLargeScreen(mContext)) {
                bitmap = DrawableCache.getInstance(StyleListAdapter.this.mContext).getBitmap(R.drawable.pager_banner_iv, 1);
            } else {
                bitmap = DrawableCache.getInstance(StyleListAdapter.this.mContext).getBitmap(R.drawable.style_list_banner_new, 1);
            }
            bannerImageView.setImageBitmap(bitmap);

            ViewGroup.LayoutParams lp = bannerImageView.getLayoutParams();
            int margin = StyleListAdapter.this.mContext.getResources().getDimensionPixelSize(R.dimen.setting_item_margin);
            // The image spans the screen width minus both margins, and its height keeps the
            // bitmap's aspect ratio. Example: a 1080px screen with a 40px margin gives a width of
            // 1000. A 500x200 bitmap then gives a height of 1000 * 200 / 500 = 400.
            lp.width = itemView.getResources().getDisplayMetrics().widthPixels - margin * 2;
            lp.height = (int) (bitmap.getHeight() * lp.width * 1.0f / bitmap.getWidth());
        }
    }

    /**
     * 样式预览条目；
     */
    public class PreviewViewHolder extends ViewHolder {
        RoundCornerImageView mPreviewImg;
        FrameLayout mTemplateContainer;
        String lastTemplateId;
        /**
         * The template view currently in the container. It is removed before a replacement is
         * added, so only one preview template is shown.
         */
        FullAodTemplateView lastTemplateView;
        /**
         * Created lazily on the io thread and reused by later loads from this holder.
         */
        CurrentTemplateApi currentTemplateApi;

        PreviewViewHolder(View itemView) {
            super(itemView);
            mPreviewImg = itemView.findViewById(R.id.preview_img);
            int cornerRadius = StyleListAdapter.this.mContext.getResources().getDimensionPixelSize(R.dimen.style_list_icon_radius);
            mPreviewImg.setRectRound(cornerRadius, StyleListAdapter.this.mContext.getResources().getDimensionPixelSize(R.dimen.preview_item_img_radius));
            mTemplateContainer = itemView.findViewById(R.id.template_container);
        }

        void bind(StyleListType item) {
            super.bind(item);
            // Only PreviewType items start a template load, and every such bind starts a new one.
            if (item instanceof PreviewType) {
                showClockView();
            }
        }

        public void showClockView() {
            // Returns without loading when called off the main thread.
            if (!Looper.getMainLooper().isCurrentThread()) {
                return;
            }
            Observable.<TemplateConfig>create(emitter -> {
                if (currentTemplateApi == null) {
                    currentTemplateApi = new CurrentTemplateApi(AODApplication.aodSettingDensityContext);
                }
                emitter.onNext(currentTemplateApi.requireCurrentTemplate());
                emitter.onComplete();
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<TemplateConfig>() {
                public void onNext(TemplateConfig templateConfig) {
                    // Runs on the main thread with the config loaded on the io thread, and builds
                    // the view for the clock's template id.
                    createOrLoadTemplateView(templateConfig.getClockInfo().getTemplateId(), templateConfig);
                }

                public void onError(Throwable e) {
                    Log.i("StyleListAdapter", "requireCurrentTemplate error:", e);
                }

                public void onComplete() {
                }
            });
        }

        private void createOrLoadTemplateView(String templateId, TemplateConfig templateConfig) {
            // Nothing happens if there is no config, no display, or a display size that is not
            // positive.
            if (templateConfig != null) {
                FullAodTemplateView clockView;
                Point previewSize = new Point();
                if (mContext.getDisplay() == null) {
                    return;
                }
                mContext.getDisplay().getRealSize(previewSize);
                if (previewSize.x > 0 && previewSize.y > 0) {

                    // Before the first layout the item has width 0, so the display width is used
                    // instead.
                    int templateViewWidth = itemView.getWidth() > 0 ? itemView.getWidth() : previewSize.x;
                    // Scales the full-screen template down to the preview width. Example: a
                    // preview width of 300px and a template width of 1080 give a ratio of 0.278.
                    // With a 2400px display height, the image height is (int)(0.278 * 2400) = 666.
                    float scaleRatio = (float) mContext.getResources().getDimensionPixelSize(R.dimen.wallpaper_preview_width) / (float) templateViewWidth;
                    int imageViewHeight = (int) (scaleRatio * (float) previewSize.y);
                    ColorPickerCache.INSTANCE.cacheMyColorData(null);
                    // The template is laid out at its full width and the display height, then
                    // scaled by the same ratio on both axes. Its context uses the configuration
                    // from DeviceUtil.initialConfiguration.
                    clockView = FullAodTemplateViewKt.createScaledFullAodTemplateView(mContext.createConfigurationContext(DeviceUtil.INSTANCE.initialConfiguration(AODApplication.aodSettingDensityContext)), templateId, new FrameLayout.LayoutParams(templateViewWidth, previewSize.y), scaleRatio, scaleRatio, templateConfig);
                    ViewGroup.LayoutParams layoutParams = mPreviewImg.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.height = imageViewHeight;
                        mPreviewImg.setLayoutParams(layoutParams);
                    }

                    if (clockView != null) {
                        mTemplateContainer.removeView(lastTemplateView);
                        lastTemplateView = clockView;
                        mTemplateContainer.addView(clockView);
                        this.lastTemplateId = templateId;
                        clockView.loadData();
                        // When the wallpaper changes, the preview is rebuilt through
                        // showClockView. The null is just the listener's return value.
                        clockView.registerWallpaperListener(() -> {
                            this.lastTemplateId = null;
                            this.showClockView();
                            return null;
                        });
                        updatePreViewRootLayout(imageViewHeight);
                    }
                }
            }
        }

        private void updatePreViewRootLayout(int imageViewHeight) {
            // Runs only after the item has been measured and has layout params. Its height is the
            // image height plus twice preview_item_padding plus 2dp, plus the larger of the title
            // dimension and the title's measured height. Example: 666 + 2 * 24 + 6 = 720, then
            // with a title dimension of 60 and a measured title of 72 the height is 720 + 72 =
            // 792.
            if (itemView.getWidth() > 0 && itemView.getLayoutParams() != null) {
                int rootLayoutHeight = imageViewHeight + mContext.getResources().getDimensionPixelSize(R.dimen.preview_item_padding) * 2 + Utils.dp2Px(2);
                int titleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.preview_bottom_title_height);
                TextView title = itemView.findViewById(R.id.name_tv);
                if (title != null) {
                    titleHeight = Math.max(titleHeight, title.getHeight());
                }

                itemView.getLayoutParams().height = rootLayoutHeight + titleHeight;
            }
        }
    }
}

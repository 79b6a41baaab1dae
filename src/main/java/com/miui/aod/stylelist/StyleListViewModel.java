/*
 * Builds the ordered list of entries for the always-on display style screen and publishes it
 * through LiveData. Updates from the history view model and the online theme view model trigger a
 * rebuild after a 100 ms main-thread delay that merges rapid updates. Updates from the full-screen
 * lock preview trigger a rebuild immediately. Each rebuild runs on a single background scheduler,
 * starts with the settings entry, adds either the lock preview or the history, category and online
 * entries, and posts the list on the main thread. Nothing is registered until observe is called,
 * and only its first call has any effect.
 */
package com.miui.aod.stylelist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.miui.aod.AODApplication;
import com.miui.aod.Utils;
import com.miui.aod.aodannotation.JsonStringBinder;
import com.miui.aod.category.AnimateClockPanelCategoryInfo;
import com.miui.aod.category.CategoriesItemInfo;
import com.miui.aod.category.CategoryFactory;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.history.HistorySubViewModel;
import com.miui.aod.theme.OnLineAodListType;
import com.miui.aod.theme.OnlineAodViewModel;
import com.miui.aod.theme.beans.OnLineAodBean;
import com.miui.aod.theme.utils.ThemeUtils;
import com.miui.aod.widget.AODSettings;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DefaultObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import miui.os.Build;

public class StyleListViewModel implements DefaultLifecycleObserver, Observer<HistorySubViewModel.HistorySubData> {
    private static final String TAG = "StyleListViewModel";
    /**
     * What code identifies pending reloads, so scheduleLoadData can cancel one before queuing the
     * next.
     */
    private static final int MSG_REFRESH_STYLE_LIST_DATA = 713;
    private final SettingsType mSettingsType = new SettingsType();
    /**
     * A non-null preview replaces mPreviewType with a fresh instance, while a null one keeps the
     * previous value. Either way the list reloads at once, skipping the 100 ms delay.
     */
    private final Observer mPreviewObserver = preview -> {
        if (preview != null) {
            mPreviewType = new PreviewType();
        }
        loadStyleListData();
    };
    /**
     * Holds the latest online beans. It is replaced wholesale on each update and read by
     * loadNormalData when it builds the list.
     */
    private final List mOnlineList = new ArrayList();
    private final Observer<List<OnLineAodBean>> mOnLineObserver = onLineAodBeans -> {
        // Calls size() before anything else, so the emitted list is taken to be non-null.
        Log.i(TAG, "onLineAodBeans.size:" + onLineAodBeans.size());
        mOnlineList.clear();
        mOnlineList.addAll(onLineAodBeans);
        scheduleLoadData();
    };
    /**
     * Bound to the main looper, so delayed reloads start from the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_REFRESH_STYLE_LIST_DATA) {
                loadStyleListData();
            }
        }
    };
    /**
     * loadNormalData parses one of these two strings into the category list, using the
     * international one on international builds.
     */
    String mCateListJson;
    String mInternationalCateListJson;
    private final HistorySubViewModel mHistoryViewModel;
    private final MutableLiveData mStyleListData;
    private OnlineAodViewModel mOnlineAodViewModel;
    private FsAodViewModel mFsAodLockViewModel;
    private HistorySubViewModel.HistorySubData mHistorySubData;
    private PreviewType mPreviewType;
    private MyStyleListType myStyleListType;
    /**
     * Parsed categories, cached on the first normal load. Later loads reuse the cache, so the JSON
     * strings are not read again.
     */
    private List mCategoriesInfoList;
    private boolean mHasObserved;

    private StyleListViewModel(Context context) {
        JsonStringBinder.bind(this);
        mStyleListData = new MutableLiveData();
        mHistoryViewModel = HistorySubViewModel.newInstance(context, 12);
        // The online and full-screen view models may stay null, and observe checks both before
        // registering them.
        if (ThemeUtils.supportAodTheme(context)) {
            mOnlineAodViewModel = OnlineAodViewModel.newInstance();
        }
        if (Utils.isSupportFsAod()) {
            mFsAodLockViewModel = new FsAodViewModel(context);
        }
        mHasObserved = false;
    }

    public static StyleListViewModel newInstance(Context context) {
        return new StyleListViewModel(context);
    }

    /**
     * Hooks this object into the owner's lifecycle, subscribes to history, online and preview
     * updates, and routes the built list to the caller's observer. A second call returns
     * immediately, even with a different owner.
     */
    public void observe(final LifecycleOwner owner, final Observer observer) {
        if (mHasObserved) {
            return;
        }
        mHasObserved = true;
        owner.getLifecycle().addObserver(this);
        mHistoryViewModel.observe(owner, this);
        if (mOnlineAodViewModel != null) {
            mOnlineAodViewModel.observe(owner, null, mOnLineObserver);
        }
        mStyleListData.observe(owner, observer);
        if (mFsAodLockViewModel != null) {
            mFsAodLockViewModel.observe(owner, mPreviewObserver);
        }
    }

    /**
     * Errors are only logged, so the LiveData keeps its previous list. myStyleListType is created
     * lazily on the background thread the first time any load runs.
     */
    private void loadStyleListData() {
        Observable
                .create(emitter -> {
                    List list = new ArrayList();
                    if (myStyleListType == null) {
                        myStyleListType = new MyStyleListType();
                    }
                    list.add(mSettingsType);
                    // When full-screen AOD matches the lock screen, the list holds only the
                    // settings entry and, once a preview has arrived, the preview entry. History,
                    // categories and online items are left out.
                    if (Utils.isFsAodSameToLock(AODApplication.aodSettingDensityContext)) {
                        if (mPreviewType != null) {
                            list.add(mPreviewType);
                        }
                    } else {
                        loadNormalData(list);
                    }
                    emitter.onNext(list);
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver() {
                    @Override
                    public void onNext(Object o) {
                        if (mStyleListData != null) {
                            // setValue is allowed here because observeOn moves delivery to the
                            // main thread.
                            mStyleListData.setValue(o);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.i(TAG, "onError: " + throwable.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Appends the history entry, refreshed with the latest history data, then the categories, then
     * one entry per online bean, in that order.
     */
    private void loadNormalData(List list) {
        myStyleListType.updateData(mHistorySubData);
        list.add(myStyleListType);

        if (mCategoriesInfoList == null) {
            String json = Build.IS_INTERNATIONAL_BUILD? mInternationalCateListJson: mCateListJson;
            List categoryInfoList = CategoryFactory.getCategoriesGson()
                    .fromJson(json, new TypeToken<List<CategoriesItemInfo>>(){}.getType());
            // Without no-blanking support, the first style in the panel_clock category whose panel
            // is clock_panel_forth is removed. The break stops after that one removal. For
            // example, a panel_clock category with three styles, the second being
            // clock_panel_forth, ends up with two styles.
            boolean supportNoBlanking = AODSettings.isSupportNoBlanking();
            for (CategoriesItemInfo item: (List<CategoriesItemInfo>)categoryInfoList) {
                if (!supportNoBlanking && "panel_clock".equals(item.getCateroryName())) {
                    List<StyleInfo> styleInfoList = item.getStyleInfos();
                    if (styleInfoList != null) {
                        Iterator<StyleInfo> iterator = styleInfoList.listIterator();
                        while (iterator.hasNext()) {
                            StyleInfo styleInfo = iterator.next();
                            if (styleInfo instanceof AnimateClockPanelCategoryInfo) {
                                String panel = ((AnimateClockPanelCategoryInfo)styleInfo).getPanel();
                                if ("clock_panel_forth".equals(panel)) {
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // The category list is cached only after filtering, so the removal happens once per
            // instance.
            mCategoriesInfoList = categoryInfoList;
        }
        list.addAll(mCategoriesInfoList);
        for (OnLineAodBean bean: (List<OnLineAodBean>) mOnlineList) {
            list.add(OnLineAodListType.createStyleListType(bean));
        }
    }

    @Override
    public void onChanged(HistorySubViewModel.HistorySubData historySubData) {
        // Kept for the next loadNormalData, which pushes it into the history entry.
        mHistorySubData = historySubData;
        scheduleLoadData();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // Unregisters the list observers and this lifecycle observer when the owner is destroyed.
        mStyleListData.removeObservers(owner);
        owner.getLifecycle().removeObserver(this);
    }

    /**
     * Merges bursts of updates into one reload. For example, a history change at 0 ms and an
     * online update at 50 ms cancel the first message, and a single load runs at about 150 ms.
     */
    public void scheduleLoadData() {
        mHandler.removeMessages(MSG_REFRESH_STYLE_LIST_DATA);
        final Message message = mHandler.obtainMessage(MSG_REFRESH_STYLE_LIST_DATA);
        mHandler.sendMessageDelayed(message, 100);
    }

    /**
     * The settings entry, which every built list starts with.
     */
    public static class SettingsType implements StyleListType {
        @Override
        public String getListType() {
            return "SettingsType";
        }

        @Override
        public int getViewType() {
            return StyleListType.VIEW_TYPE_SETTINGS_ENTRY;
        }
    }

    /**
     * The full-screen lock preview entry. It is only constructed inside this class, and a new
     * instance is created for each non-null preview.
     */
    public static class PreviewType implements StyleListType {
        PreviewType() {}

        @Override
        public String getListType() {
            return PreviewType.class.getSimpleName();
        }

        @Override
        public int getViewType() {
            return StyleListType.VIEW_TYPE_FS_AOD_LOCK_PREVIEW;
        }
    }

    public static class ButtonType implements StyleListType {
        @Override
        public String getListType() {
            return ButtonType.class.getSimpleName();
        }

        @Override
        public int getViewType() {
            return StyleListType.VIEW_TYPE_BUTTON_CARD;
        }
    }

    /**
     * Each entry type reports a list type and one of the view-type codes below. By default the key
     * equals the list type, the right-side value is empty, clicks are disabled and no nested
     * adapter is created.
     */
    public interface StyleListType {
        int VIEW_TYPE_BUTTON_CARD = 124;
        int VIEW_TYPE_SETTINGS_ENTRY = 125;
        int VIEW_TYPE_FS_AOD_LOCK_PREVIEW = 126;

        String getListType();

        int getViewType();

        default String getValueRight(){
            return "";
        }

        default boolean isClickEnable() {
            return false;
        }

        default String getKey() {
            return getListType();
        }

        default RecyclerView.Adapter createAdapter(Context context, LifecycleOwner owner) {
            return null;
        }
    }
}

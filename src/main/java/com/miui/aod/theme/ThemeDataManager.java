/*
 * Imports an AOD theme from a directory and reports the resulting StyleInfo to a listener on the
 * main thread, doing the work on a lazily created single-thread scheduler. loadTheme takes a new
 * StyleInfo from ThemeUtils.addNewTheme or, when that throws ThemeExistException, finds the stored
 * theme in history by identity; either result may be applied as the in-use style.
 * mIsLoadingThemeStyle is set before the work starts and cleared by whichever callback ends the
 * stream.
 */
package com.miui.aod.theme;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.miui.aod.Utils;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.category.CategoryFactory;
import com.miui.aod.category.CategoryInfo;
import com.miui.aod.common.BackgroundThread;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.db.HistoryEntity;
import com.miui.aod.db.HistoryProviderHelper;
import com.miui.aod.db.ThemeEntity;
import com.miui.aod.theme.utils.ThemeUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.observers.DefaultObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ThemeDataManager {

    private static final String LOG_TAG = "ThemeDataManager";

    private final Context mContext;
    private final Gson mGson;
    private boolean mIsLoadingThemeStyle;
    private Scheduler mScheduler;
    private SoftReference<ThemeLoadListener> mThemeLoadListener;

    private static volatile ThemeDataManager sInstance;

    /**
     * Double-checked locking on the volatile field; the application context is kept, so the
     * singleton holds no caller Activity.
     */
    public static ThemeDataManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ThemeDataManager.class) {
                if (sInstance == null) {
                    sInstance = new ThemeDataManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private ThemeDataManager(Context context) {
        mContext = context;
        mIsLoadingThemeStyle = false;
        mGson = new Gson();
    }

    public boolean isLoadingTheme() {
        return mIsLoadingThemeStyle;
    }

    /**
     * Held only softly, so a listener with no other strong reference may be collected and then
     * hears nothing; null detaches the listener.
     */
    public void setThemeLoadListener(ThemeLoadListener themeLoadListener) {
        if (themeLoadListener != null) {
            mThemeLoadListener = new SoftReference<>(themeLoadListener);
        } else {
            mThemeLoadListener = null;
        }
    }

    /**
     * Does nothing, and leaves the loading flag untouched, when the path or identity is empty; for
     * a new theme, isTemporaryTheme stops it from being applied or written to history.
     */
    final void loadTheme(String originalThemeAodPath, String identity, String meta,
            List<String> previewImagePaths, boolean isTemporaryTheme,
            boolean hasLockScreen) {
        Log.i(LOG_TAG, "loadTheme: path " + originalThemeAodPath + " identity " + identity);
        if (!TextUtils.isEmpty(originalThemeAodPath) && !TextUtils.isEmpty(identity)) {
            mIsLoadingThemeStyle = true;
            // One executor is reused, so successive loads run one at a time in call order.
            if (mScheduler == null) {
                mScheduler = Schedulers.from(Executors.newSingleThreadExecutor());
            }
            Log.i(LOG_TAG, "executeLoadTheme: " + originalThemeAodPath);
            Observable.create((ObservableEmitter<StyleInfo> emitter) -> {
                try {
                    StyleInfo themeStyleInfo = null;
                    ThemeEntity existTheme = null;
                    try {
                        // A duplicate is signalled by ThemeExistException carrying the stored
                        // entity; any other exception reaches the outer catch.
                        themeStyleInfo = ThemeUtils.addNewTheme(mContext, originalThemeAodPath, identity,
                                meta, previewImagePaths, isTemporaryTheme);
                    } catch (ThemeExistException existException) {
                        existTheme = existException.mThemeEntity;
                    }
                    if (themeStyleInfo != null) {
                        // Serialized once so the maml check, the using-category setting and the
                        // history insert all see the same JSON.
                        String themeStyleInfoJson = mGson.toJson(themeStyleInfo);
                        // A permanent new theme is applied unless it is "maml_style" and its JSON
                        // lacks either "maml_thumbnail" or "small"; a missing bean or type counts
                        // as applicable. Example: "maml_style" JSON with "maml_thumbnail" but no
                        // "small" is imported but not applied.
                        if (!isTemporaryTheme
                                && (themeStyleInfo.getThemeBean() == null
                                || themeStyleInfo.getThemeBean().mThemeType == null
                                || !themeStyleInfo.getThemeBean().mThemeType.equals("maml_style")
                                || (themeStyleInfoJson.contains("maml_thumbnail")
                                        && themeStyleInfoJson.contains("small")))) {
                            Utils.setUsingSuperWallpaperStyleState(mContext, hasLockScreen);
                            Utils.setAodUsingStyleState(mContext, 2);
                            Utils.setAodUsingCategory(mContext, themeStyleInfo.getName(), themeStyleInfoJson);
                            // Effectively final copy for the lambda; the history insert runs on
                            // BackgroundThread and does not delay onNext.
                            StyleInfo insertedStyleInfo = themeStyleInfo;
                            BackgroundThread.post(() -> HistoryProviderHelper.getInstance(mContext).insert(
                                    insertedStyleInfo.getName(), themeStyleInfoJson));
                        }
                        // Emitted whether or not it was applied, so the listener sees every
                        // successful import.
                        emitter.onNext(themeStyleInfo);
                    } else if (existTheme != null) {
                        Log.w(LOG_TAG, "loadTheme: existTheme " + existTheme.getJsonParameter());
                        //already exist
                        StyleInfo exitStyle = null;
                        // Histories of the category mapped from the stored type are scanned for
                        // the first whose bean mIdentity equals the entity's name.
                        String cateName = ThemeUtils.getCateNameByThemeType(existTheme.getTypeName());
                        List<HistoryEntity> histories = HistoryProviderHelper.getInstance(mContext).getAllHistoriesWithCateName(cateName);
                        for (HistoryEntity history : histories) {
                            String cateNameH = history.getCateName();
                            Map<String, Class<?>> cateMap = CategoryFactory.sCategoryMap;
                            String jsonParameter = history.getJsonParameter();
                            // A category unknown to CategoryFactory is parsed as an empty object
                            // of the default category; cateName is overwritten, so later rows take
                            // this same path.
                            if (!cateMap.containsKey(cateName)) {
                                cateName = CategoryConstants.getDefaultCategoryName(mContext);
                                jsonParameter = "{}";
                            }
                            StyleInfo styleInfo = (StyleInfo) mGson.fromJson(jsonParameter,
                                    cateMap.get(cateName));
                            if (styleInfo.getThemeBean() != null && existTheme.getName().equals(
                                    styleInfo.getThemeBean().mIdentity)) {
                                // Same maml rule as for new themes, applied to the stored JSON;
                                // the row's own category name is what gets saved.
                                if (!"maml_style".equals(styleInfo.getThemeBean().mThemeType)
                                        || (jsonParameter.contains("maml_thumbnail")
                                        && jsonParameter.contains("small"))) {
                                    Utils.setUsingSuperWallpaperStyleState(mContext, hasLockScreen);
                                    Utils.setAodUsingStyleState(mContext, 2);
                                    Utils.setAodUsingCategory(mContext, cateNameH, jsonParameter);
                                }
                                exitStyle = styleInfo;
                                break;
                            }
                        }
                        // A stored theme with no matching history row reaches the listener only as
                        // an error.
                        if (exitStyle != null) {
                            Log.w(LOG_TAG, "loadTheme: exist theme int history");
                            emitter.onNext(exitStyle);
                        } else {
                            emitter.onError(new Exception("theme exist but cannot find styleInfo in history"));
                        }
                    } else {
                        emitter.onError(new Exception("styleInfo null"));
                    }
                    emitter.onComplete();
                } catch (Exception exception) {
                    // Failures from history lookups or Gson clear the flag and are forwarded as
                    // onError.
                    mIsLoadingThemeStyle = false;
                    Log.e(LOG_TAG, "loadTheme exception: " + exception.getMessage());
                    emitter.onError(exception);
                    Log.e(LOG_TAG, "error...", exception);
                }
            }).subscribeOn(mScheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new DefaultObserver<StyleInfo>() {

                        @Override
                        public void onNext(StyleInfo styleInfo) {
                            // Runs on the main thread because of observeOn; the flag is cleared
                            // after the listener returns, so isLoadingTheme still reads true
                            // inside the callback.
                            if (mThemeLoadListener != null && mThemeLoadListener.get() != null) {
                                mThemeLoadListener.get().onComplete(styleInfo);
                            }
                            mIsLoadingThemeStyle = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (mThemeLoadListener != null && mThemeLoadListener.get() != null) {
                                mThemeLoadListener.get().onError(e);
                            }
                            mIsLoadingThemeStyle = false;
                        }

                        @Override
                        public void onComplete() {
                            mIsLoadingThemeStyle = false;
                        }
                    });
        }
    }

    /**
     * Both callbacks default to no-ops, so implementers override only what they need.
     */
    public interface ThemeLoadListener {

        default void onComplete(StyleInfo styleInfo) {
        }

        default void onError(Throwable e) {
        }
    }
}

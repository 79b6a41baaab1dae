/*
 * Supplies a short preview of the history list and the total history count through LiveData,
 * refreshing both whenever the history content changes. observe attaches this object to the
 * owner's lifecycle and the caller's observer to the LiveData. onCreate then registers for
 * URI_HISTORY and runs the first load, and each change notification starts another. Loads run on
 * the io scheduler and publish a HistorySubData on the main thread, and onDestroy undoes the
 * registrations.
 */
package com.miui.aod.history;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.miui.aod.common.BackgroundThread;
import com.miui.aod.db.HistoryProviderHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DefaultObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class HistorySubViewModel extends ContentObserver implements DefaultLifecycleObserver {
    private final int mSubCount;
    private final MutableLiveData mHistoryData;
    private final Context mContext;

    private HistoryProviderHelper mHistoryProviderHelper;

    private HistorySubViewModel(Context context, int subCount) {
        // Change callbacks arrive on the BackgroundThread handler and only schedule a load.
        super(BackgroundThread.getHandler());
        // Zero or negative values become 1, so a count of 0 or -3 requests one entry.
        mSubCount = subCount <= 0 ? 1 : subCount;
        mContext = context;
        mHistoryData = new MutableLiveData();
    }

    public static HistorySubViewModel newInstance(Context context, int subCount) {
        return new HistorySubViewModel(context, subCount);
    }

    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer observer) {
        owner.getLifecycle().addObserver(HistorySubViewModel.this);
        mHistoryData.observe(owner, observer);
    }

    private void loadSubHistoryData() {
        Observable.<HistorySubData>create(emitter -> {
                    // The helper is fetched lazily on the io thread, during the first load.
                    if (mHistoryProviderHelper == null) {
                        mHistoryProviderHelper = HistoryProviderHelper.getInstance(mContext);
                    }
                    // The preview list and the count are read in the same task and delivered
                    // together as one HistorySubData.
                    List list = mHistoryProviderHelper.getPreHistories(mSubCount);
                    int count = mHistoryProviderHelper.getHistoryCount();
                    emitter.onNext(new HistorySubData(count, list));
                    emitter.onComplete();
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<HistorySubData>() {
                    @Override
                    public void onNext(HistorySubData data) {
                        if (mHistoryData != null) {
                            // setValue is allowed here because observeOn moved delivery to the
                            // main thread.
                            mHistoryData.setValue(data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged, and the LiveData keeps its previous value.
                        Log.i("HistorySubViewModel", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        loadSubHistoryData();
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // With notifyForDescendants false, only changes reported for this exact URI trigger
        // onChange.
        mContext.getContentResolver().registerContentObserver(
                HistoryProviderHelper.URI_HISTORY, false, HistorySubViewModel.this);
        loadSubHistoryData();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // A load already running is not disposed, so its result can still be set on the LiveData
        // after this.
        mContext.getContentResolver().unregisterContentObserver(HistorySubViewModel.this);
        mHistoryData.removeObservers(owner);
        owner.getLifecycle().removeObserver(HistorySubViewModel.this);
    }

    /**
     * Total history count together with the preview list, published as one value.
     */
    public static class HistorySubData {
        public final int mCount;
        public final List mList;

        public HistorySubData(int count, List list) {
            mCount = count;
            mList = list;
        }
    }
}

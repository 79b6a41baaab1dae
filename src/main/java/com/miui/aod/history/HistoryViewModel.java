/*
 * Loads every history entity through HistoryProviderHelper and publishes the list through
 * LiveData, reloading whenever URI_HISTORY reports a change. observe attaches this object to the
 * owner's lifecycle and the caller's observer to the LiveData. onCreate registers the content
 * observer and runs the first load, onChange repeats the load, and onDestroy undoes both.
 * HistoryEditViewModel builds its rows from the lists published here.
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
import com.miui.aod.db.HistoryEntity;
import com.miui.aod.db.HistoryProviderHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DefaultObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class HistoryViewModel extends ContentObserver implements DefaultLifecycleObserver {

    private final MutableLiveData mHistoryData;
    private final Context mContext;

    private HistoryProviderHelper mHistoryProviderHelper;

    public static HistoryViewModel newInstance(Context context) {
        return new HistoryViewModel(context);
    }

    private HistoryViewModel(Context context) {
        // Change callbacks run on the BackgroundThread handler and only schedule a load.
        super(BackgroundThread.getHandler());
        mContext = context;
        mHistoryData = new MutableLiveData();
    }

    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer observer) {
        owner.getLifecycle().addObserver(HistoryViewModel.this);
        mHistoryData.observe(owner, observer);
    }

    private void loadHistoryData() {
        Observable.<List<HistoryEntity>>create(emitter -> {
                    // Created lazily on the io thread during the first load.
                    if (mHistoryProviderHelper == null) {
                        mHistoryProviderHelper = HistoryProviderHelper.getInstance(mContext);
                    }
                    emitter.onNext(mHistoryProviderHelper.getAllHistories());
                    emitter.onComplete();
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<List<HistoryEntity>>() {
                    @Override
                    public void onNext(List list) {
                        if (mHistoryData != null) {
                            // Runs on the main thread, as setValue requires.
                            mHistoryData.setValue(list);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, and the last published list stays in place.
                        Log.i("HistoryViewModel", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        loadHistoryData();
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // Only this exact URI is watched, not its descendants.
        mContext.getContentResolver().registerContentObserver(
                HistoryProviderHelper.URI_HISTORY, false, HistoryViewModel.this);
        loadHistoryData();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        mContext.getContentResolver().unregisterContentObserver(HistoryViewModel.this);
        // Detaches this owner's observers from the LiveData before the lifecycle hook is removed.
        mHistoryData.removeObservers(owner);
        owner.getLifecycle().removeObserver(HistoryViewModel.this);
    }
}

/*
 * Reads a zone name from a content-provider URI on an RxJava IO thread and hands it to a listener
 * on the Android main thread. doTask builds a Single whose body runs the cursor query, then
 * subscribes so the observer's callbacks run on the main thread. Both observer paths call the
 * listener: onSuccess passes the name and onError passes null.
 */
package com.miui.aod.icu;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class GetZoneNameTask {
    private static final String TAG = "GetZoneNameTask";

    public interface OnGetZoneNameCompleteListener{
        void onComplete(String zoneName);
    }

    /**
     * Returns at once, before the query runs; the Disposable given to onSubscribe is not kept, so
     * the caller has no handle to cancel the work or stop the listener call.
     */
    public static void doTask(OnGetZoneNameCompleteListener listener, Context context, String uri){
        Single.<String>create(singleEmitter -> {
            String zoneName = null;

            // try-with-resources closes the cursor on every path; a null cursor from the resolver
            // skips the loop and leaves zoneName null.
            try(Cursor query = context.getContentResolver().query(Uri.parse(uri), null, null, null, null)){
                if (query != null) {
                    // Every row is visited and each row can overwrite zoneName, so the value set
                    // while reading the last row wins; with two rows holding "A" and "B", the
                    // result is "B".
                    while(query.moveToNext()) {
                        if (query.getColumnIndex("zone_timename") >= 0) {
                            zoneName = query.getString(query.getColumnIndex("zone_timename"));
                        }

                        // zone_displayname is read only when zone_timename gave null or empty,
                        // either because that column is missing or because its value is empty.
                        if (TextUtils.isEmpty(zoneName) && query.getColumnIndex("zone_displayname") >= 0) {
                            zoneName = query.getString(query.getColumnIndex("zone_displayname"));
                        }
                    }
                }
                Log.i(TAG, "get city name: " + zoneName + ", from: " + uri);
            } catch (Exception e) {
                // A failure part way through the rows keeps whatever zoneName earlier rows set,
                // and that value is still emitted below.
                Log.e(TAG, "get city from " + uri + " exception", e);
            }

            // Always emits, even after a caught exception; a null result is turned into an error,
            // and onError passes null to the listener.
            singleEmitter.onSuccess(zoneName);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onSuccess(String zoneName) {
                        listener.onComplete(zoneName);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        listener.onComplete(null);
                    }
                });
    }
}

// Stand-in for the outside UI framework's miuix.internal.util.AsyncLayoutInflater: inflates layouts on a background
// thread and hands each view to its listener on the main thread.
package miuix.internal.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncLayoutInflater {

    public interface OnInflateFinishedListener {
        void onInflateFinished(View view, int resId, ViewGroup parent);
    }

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private final LayoutInflater mInflater;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AsyncLayoutInflater(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void inflate(int resId, ViewGroup parent, OnInflateFinishedListener callback) {
        sExecutor.execute(() -> {
            View view;
            try {
                view = mInflater.inflate(resId, parent, false);
            } catch (RuntimeException e) {
                view = null;
            }
            final View inflated = view;
            mHandler.post(() -> callback.onInflateFinished(
                    inflated != null ? inflated : mInflater.inflate(resId, parent, false), resId, parent));
        });
    }
}

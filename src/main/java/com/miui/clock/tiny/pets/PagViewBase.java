/*
 * Provides a base PAG image view that holds the current composition, cached view size and display
 * rotation for its subclasses. Its flush() wraps the library flush with a size guard that runs
 * only when the context is the system UI, and it records the width of the last successful flush.
 * flushRunnable logs and calls flush() only when both the library composition and mComposition are
 * set. A static handler on the main looper lets subclasses post such work onto the UI thread.
 */
package com.miui.clock.tiny.pets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.miui.clock.utils.DateFormatUtils;
import com.miui.clock.tiny.utils.DeviceConfig;

import org.libpag.PAGComposition;
import org.libpag.PAGFile;
import org.libpag.PAGImageView;

public abstract class PagViewBase extends PAGImageView {
    protected static final Handler mHandler = new Handler(Looper.getMainLooper());
    protected Context mContext;
    protected volatile PAGComposition mComposition;
    private volatile int viewHeight;
    private volatile int viewWidth;
    private int mModeType = 0;
    protected volatile boolean mLoading = false;
    protected float endStopProgress = 1f;
    private final WindowManager mWindowManager;
    protected volatile int mRotation;
    private boolean mHasAttachedToWindow = false;
    protected PAGFile.LoadListener listener = new PagViewBaseLoadListener(this);
    /**
     * Returns early unless both getComposition() from PAGImageView and the local mComposition
     * field are non-null, so flush() never runs without a composition.
     */
    private final Runnable flushRunnable = () -> {
        Log.d("PetsPagViewBase", "asyncFlush: " + mComposition + ", width: " + viewWidth);

        if (getComposition() == null) {
            return;
        }
        if (mComposition == null) {
            return;
        }
        Log.d("PetsPagViewBase", "asyncFlush: " + flush() + ", width: " + viewWidth);
    };

    @Override
    public boolean flush() {
        // The size guard applies only in the system UI; in any other process the library flush
        // runs without this check.
        if (isSystemUI) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            float density = displayMetrics.density;
            int maxScreenLongEdgeDp = (int) (Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) / density);
            int maxViewLongEdgeDp = (int) (Math.max(viewWidth, viewHeight) / density);
            // If the cached view size is still zero or below, the screen's long edge is used
            // instead. For example, with density 3 and a 0x0 view on a 1080x2400 screen, the long
            // edge is 2400/3 = 800dp, which is above 670, so flush returns false.
            int maxLongEdgeDp = maxViewLongEdgeDp <= 0 ? Math.max(maxScreenLongEdgeDp, maxViewLongEdgeDp) : maxViewLongEdgeDp;
            if (maxLongEdgeDp > 670) {
                Log.d("PetsPagViewBase", "flush error in phone，screenLongEdgeDp " + maxScreenLongEdgeDp + ", viewScreenLongEdgeDp " + maxViewLongEdgeDp);
                return false;
            }
        }
        boolean success = super.flush();
        // After a successful system UI flush, flushWidth is set to the current view width, unless
        // that width is 0 or the same as before. Because of this, flushWidth keeps the last
        // non-zero width that was flushed.
        if (isSystemUI && success) {
            int localWidth = flushWidth;
            int viewWidth = this.viewWidth;
            if (viewWidth != 0 && viewWidth != localWidth) {
                flushWidth = viewWidth;
                Log.d("PetsPagViewBase", "successful flush width change : " + localWidth + " to " + viewWidth);
            }
        }
        return success;
    }

    private volatile int flushWidth;
    private final boolean isSystemUI;

    public interface SizeChangedCallback {
    }

    public interface ILoadCallback {
    }

    public PagViewBase(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        mWindowManager = context.getSystemService(WindowManager.class);
        // mComposition is non-null from construction, built from a handle of 0L.
        mComposition = new PAGComposition(0L);
        isSystemUI = DateFormatUtils.isSystemUI(mContext);
        // Rotation is read once here; subclasses such as ChargePagView use this value in their own
        // constructors.
        mRotation = DeviceConfig.getRotationInCutout(mContext);
        Log.d("PetsPagViewBase", "init rotation: " + mRotation + " --> " + this);
    }
}

/*
 * Finishes an asynchronous PAG file load for one PagViewBase by writing straight into its fields.
 * Both outcomes clear mLoading and end with flush() to redraw. Failure detaches any attached
 * composition, while success reads the cutout rotation, resets progress, flips the view if needed
 * and attaches mComposition. The view must have set mComposition before success is reported,
 * because onSucceed attaches whatever that field holds.
 */
package com.miui.clock.tiny.pets;

import android.util.Log;

import com.miui.clock.tiny.utils.DeviceConfig;

import org.libpag.PAGComposition;
import org.libpag.PAGFile;

public final class PagViewBaseLoadListener implements PAGFile.LoadListener {
    /**
     * Fixed at construction, so each listener serves exactly one view.
     */
    public final PagViewBase pagView;

    public PagViewBaseLoadListener(PagViewBase pagViewBase) {
        this.pagView = pagViewBase;
    }

    /**
     * Clear mLoading and detach any composition before flushing, so the view does not keep drawing
     * old content.
     */
    public final void onFailed(int errCode) {
        Log.e("PetsPagViewBase", "Load error " + errCode);
        // mLoading is cleared on both paths, so after either callback the view no longer reads as
        // loading.
        pagView.mLoading = false;
        if (pagView.getComposition() != null) {
            pagView.setComposition((PAGComposition) null);
        }
        pagView.flush();
    }

    public final void onSucceed() {
        this.pagView.mLoading = false;
        // A null mComposition is only logged, and loading carries on with it.
        if (this.pagView.mComposition == null) {
            Log.e("PetsPagViewBase", "Load error " + this.pagView.mComposition);
        }
        // The rotation is re-read on every successful load and stored in the view, so the flip
        // below follows the cutout rotation at the time of that load.
        this.pagView.mRotation = DeviceConfig.getRotationInCutout(this.pagView.mContext);
        Log.d("PetsPagViewBase", "init rotation: " + this.pagView.mRotation + " --> " + this.pagView);
        // Progress is reset before attaching, so playback starts at frame zero. Rotation 2 flips
        // the view by 180 degrees, and any other value leaves it upright.
        this.pagView.setProgress(0.0d);
        this.pagView.setRotation(this.pagView.mRotation == 2 ? 180.0f : 0.0f);
        this.pagView.setComposition(this.pagView.mComposition);
        this.pagView.flush();
    }
}

package com.miui.clock.tiny.pets;

import android.util.Log;

import com.miui.clock.tiny.utils.DeviceConfig;

import org.libpag.PAGComposition;
import org.libpag.PAGFile;

public final /* synthetic */ class PagViewBase$$ExternalSyntheticLambda0 implements PAGFile.LoadListener {
    public final /* synthetic */ PagViewBase f$0;

    public /* synthetic */ PagViewBase$$ExternalSyntheticLambda0(PagViewBase pagViewBase) {
        this.f$0 = pagViewBase;
    }

    /**
     * Clear mLoading and detach any composition before flushing, so the view does not keep drawing
     * old content.
     */
    public final void onFailed(int errCode) {
        Log.e("PetsPagViewBase", "Load error " + errCode);
        f$0.mLoading = false;
        if (f$0.getComposition() != null) {
            f$0.setComposition((PAGComposition) null);
        }
        f$0.flush();
    }

    public final void onSucceed() {
        this.f$0.mLoading = false;
        // A null mComposition is only logged, and loading carries on with it.
        if (this.f$0.mComposition == null) {
            Log.e("PetsPagViewBase", "Load error " + this.f$0.mComposition);
        }
        this.f$0.mRotation = DeviceConfig.getRotationInCutout(this.f$0.mContext);
        Log.d("PetsPagViewBase", "init rotation: " + this.f$0.mRotation + " --> " + this.f$0);
        // Progress is reset before attaching, so playback starts at frame zero. Rotation 2 flips
        // the view by 180 degrees, and any other value leaves it upright.
        this.f$0.setProgress(0.0d);
        this.f$0.setRotation(this.f$0.mRotation == 2 ? 180.0f : 0.0f);
        this.f$0.setComposition(this.f$0.mComposition);
        this.f$0.flush();
    }
}

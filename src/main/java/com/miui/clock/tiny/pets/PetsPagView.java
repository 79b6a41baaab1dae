/*
 * A PAG view holding a task that mirrors it horizontally, setting rotationY to 180 when the
 * volatile mirror flag is set and to 0 otherwise.
 */
package com.miui.clock.tiny.pets;

import android.content.Context;
import android.util.AttributeSet;

public class PetsPagView extends PagViewBase {
    private final Runnable updateMirrorTask;
    private volatile boolean mMirrorPag;

    public PetsPagView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mMirrorPag = false;
        this.updateMirrorTask = () -> {
            setRotationY(mMirrorPag ? 180.0f : 0);
        };
    }
}

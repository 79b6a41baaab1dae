/*
 * Sets up a PAG animation view for charging that keeps repeat counters and an optional background
 * bitmap, and decides background alignment from the rotation read by its base class.
 */
package com.miui.clock.tiny.pets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.AttributeSet;

public class ChargePagView extends PagViewBase {
    private int peatCount = -1;
    private int peatFrame = 0;
    private volatile Bitmap backgroundBitmap = null;
    private final Paint paint = new Paint();
    private boolean backgroundAlignLeft;

    public ChargePagView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Reads mRotation, which the base constructor has already filled by this point; rotation 0
        // means the background is aligned left, and any other value means it is not.
        backgroundAlignLeft = super.mRotation == 0;
    }
}

/*
 * A Glide bitmap transformation that returns either the input bitmap or a color-inverted copy,
 * chosen by one flag fixed at construction. The disk cache key, hashCode and equals all depend on
 * that flag, so Glide keeps the inverted and plain results of the same source apart in its caches.
 */
package com.miui.aod.util;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class InvertBitmapTransformation extends BitmapTransformation {
    private static final byte[] ID_BYTES =
            "com.miui.aod.util.InvertBitmapTransformation".getBytes(StandardCharsets.UTF_8);
    private boolean mIsInvert;

    public InvertBitmapTransformation(boolean isInvert) {
        this.mIsInvert = isInvert;
    }

    @Override
    protected Bitmap transform(
            BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // With the flag off, the source bitmap itself is returned and no new bitmap is made.
        if (!mIsInvert) {
            return toTransform;
        }

        return BitmapUtils.getInvertColorBitmap(toTransform, false);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Writes the flag as one byte followed by a zero byte, so the two flag values give
        // different cache keys.
        messageDigest.update(ByteBuffer.allocate(2).put(mIsInvert ? (byte) 1 : (byte) 0).array());
    }

    @Override
    public int hashCode() {
        // Built from the same flag that equals compares, so equal transformations hash alike.
        return ("com.miui.aod.util.InvertBitmapTransformation" + mIsInvert).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InvertBitmapTransformation &&
                ((InvertBitmapTransformation) o).mIsInvert == mIsInvert;
    }
}

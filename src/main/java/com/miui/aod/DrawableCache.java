/*
 * Caches decoded bitmaps and drawables for resources in one process-wide instance, keyed by
 * resource id plus a sampling level. getDrawable sends plain bitmap drawables through getBitmap,
 * so the level's sample size applies to them, and draws vector drawables into a new bitmap.
 * releaseBitmapCache empties both maps and recycles the cached bitmaps; after it runs, the next
 * request decodes again.
 */
package com.miui.aod;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;

import com.miui.aod.util.DeviceInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DrawableCache {
    /**
     * Chooses which sample-size options decode a bitmap; on devices that are not low-memory both
     * levels decode at full size.
     */
    @IntDef({BitmapLevel.LEVEL0, BitmapLevel.LEVEL1})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BitmapLevel {
        int LEVEL0 = 0;
        int LEVEL1 = 1;
    }

    /**
     * Built once with the application context, so the cache does not hold an activity context.
     */
    private static volatile DrawableCache sInstance;
    private Context mContext;
    /**
     * Keyed "id@level", for example id 100 at LEVEL1 gives "100@1", so one resource can be cached
     * once per level.
     */
    private Map<String, Bitmap> mCache = new HashMap<>();
    private Map<String, Drawable> mDrawableCache = new HashMap<>();
    private BitmapFactory.Options mOptionLevel0;
    private BitmapFactory.Options mOptionLevel1;

    public static DrawableCache getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DrawableCache.class) {
                if (sInstance == null) {
                    sInstance = new DrawableCache(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private DrawableCache(Context context) {
        mContext = context;
        mOptionLevel0 = new BitmapFactory.Options();
        // inSampleSize 2 decodes half the width and height, a quarter of the pixels; LEVEL1 asks
        // for the stronger reduction of 5.
        mOptionLevel0.inSampleSize = DeviceInfo.isLowMemDevice() ? 2 : 1;
        mOptionLevel1 = new BitmapFactory.Options();
        mOptionLevel1.inSampleSize = DeviceInfo.isLowMemDevice() ? 5 : 1;
    }

    public Bitmap getBitmap(@DrawableRes int drawableId, @BitmapLevel int level) {
        String key = drawableId + ("@" + level);
        if (mCache.containsKey(key)) {
            return mCache.get(key);
        } else {
            // A level other than 0 or 1 leaves options null, and the resource decodes with default
            // settings.
            BitmapFactory.Options options = null;
            switch (level) {
                case BitmapLevel.LEVEL0:
                    options = mOptionLevel0;
                    break;
                case BitmapLevel.LEVEL1:
                    options = mOptionLevel1;
                    break;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), drawableId, options);
            // A failed decode is not cached, so the next call for the same key tries to decode
            // again.
            if (bitmap != null) {
                mCache.put(key, bitmap);
            }
            return bitmap;
        }
    }

    public Drawable getDrawable(int res) {
        return getDrawable(res, BitmapLevel.LEVEL1);
    }

    @SuppressWarnings("SameParameterValue")
    public Drawable getDrawable(int res, @BitmapLevel int level) {
        // Non-positive ids are rejected before any lookup, and nothing is cached for them.
        if (res <= 0) return null;
        String drawableId = res + ("@" + level);
        Drawable drawable;
        if (mDrawableCache.containsKey(drawableId)) {
            drawable = mDrawableCache.get(drawableId);
        } else {
            drawable = mContext.getResources().getDrawable(res);
            // The vector is drawn at its intrinsic size into an ARGB_8888 bitmap; the level does
            // not affect this path, although it is still part of the key.
            if (drawable instanceof VectorDrawable) {
                try {
                    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    drawable = new BitmapDrawable(mContext.getResources(), bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (drawable instanceof BitmapDrawable) {
                // Rebuilt from the sampled bitmap, so the returned drawable shares that bitmap
                // with mCache.
                Bitmap bitmap = getBitmap(res, level);
                drawable = new BitmapDrawable(mContext.getResources(), bitmap);
            }
            // Other drawable types are stored as loaded from resources.
            mDrawableCache.put(drawableId, drawable);
        }
        return drawable;
    }

    public void releaseBitmapCache() {
        // Cleared before recycling, so getDrawable cannot return a wrapper around a bitmap that is
        // about to be recycled.
        mDrawableCache.clear();
        Iterator<Map.Entry<String, Bitmap>> iterator = mCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Bitmap> keyValue = iterator.next();
            Bitmap bitmap = keyValue.getValue();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // Removing through the iterator empties the map while it is walked, with no
            // ConcurrentModificationException.
            iterator.remove();
        }
    }
}

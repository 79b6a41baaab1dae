/*
 * Keeps one process-wide instance that decodes drawable resources once and reuses them, keyed by
 * resource id plus a quality level. getDrawable turns vector drawables into bitmaps, and rebuilds
 * bitmap drawables from getBitmap so they share its level-specific decode. Both layers are
 * memoized in ArrayMaps. releaseBitmapCache empties both maps and recycles the bitmaps, after
 * which later calls decode again.
 */
package com.miui.aod.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.collection.ArrayMap;
import androidx.core.content.res.ResourcesCompat;

import com.miui.aod.AODApplication;
import com.miui.aod.util.DeviceInfo;

import java.util.Iterator;
import java.util.Map;

public final class DrawableCache {


    private final Context mContext;

    /**
     * Keys have the form "resId@level", such as "42@1"; mDrawableCache uses the same format.
     */
    private final Map<String, Bitmap> mCache = new ArrayMap<>();
    private final Map<String, Drawable> mDrawableCache = new ArrayMap<>();

    private final BitmapFactory.Options mOptionLevel0;
    private final BitmapFactory.Options mOptionLevel1;

    private static volatile DrawableCache sInstance;

    /**
     * The single instance is always built on AODApplication.sInstance, whatever Context is passed.
     * The volatile field and the second null check under the lock stop two threads from creating
     * two instances.
     */
    static public DrawableCache getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DrawableCache.class) {
                if (sInstance == null) {
                    sInstance = new DrawableCache(AODApplication.sInstance);
                }
            }
        }

        return sInstance;
    }

    private DrawableCache(Context context) {
        mContext = context;
        mOptionLevel0 = new BitmapFactory.Options();
        // On low-memory devices, level 0 decodes with inSampleSize 2 and level 1 with 5, so level
        // 1 gives the smaller image; on other devices both levels decode at full size.
        mOptionLevel0.inSampleSize = DeviceInfo.isLowMemDevice() ? 2 : 1;

        mOptionLevel1 = new BitmapFactory.Options();
        mOptionLevel1.inSampleSize = DeviceInfo.isLowMemDevice() ? 5 : 1;
    }

    public Bitmap getBitmap(@DrawableRes int resId, @BitmapLevel int level) {
        String key = resId + "@" + level;
        if (mCache.containsKey(key)) {
            return mCache.get(key);
        }

        // Levels other than 0 and 1 pass null options and decode at full size.
        BitmapFactory.Options options = null;
        if (level == 0) {
            options = mOptionLevel0;
        } else if (level == 1) {
            options = mOptionLevel1;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId, options);
        // A failed decode returns null and is not cached, so the next call tries to decode again.
        if (bitmap != null) {
            mCache.put(key, bitmap);
        }
        return bitmap;
    }

    public Drawable getDrawable(@DrawableRes int resId) {
        return getDrawable(resId, 1);
    }


    public Drawable getDrawable(@DrawableRes int resId, @BitmapLevel int level) {
        // Ids of zero or below return null before any lookup and are never cached.
        if (resId <= 0) {
            return null;
        }
        Drawable drawable;
        String key = resId + "@" + level;
        if (mDrawableCache.containsKey(key)) {
            drawable = mDrawableCache.get(key);
        } else {
            drawable = ResourcesCompat.getDrawable(mContext.getResources(), resId, null);
            if (drawable instanceof VectorDrawable) {
                // Rasterize vector drawables once so the cached instance is a bitmap
                try {
                    // Renders at the intrinsic size; if that throws, the error is logged and the
                    // unconverted vector drawable is cached instead.
                    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    drawable = new BitmapDrawable(mContext.getResources(), bitmap);
                } catch (Exception e) {
                    Log.e("DrawableCache", "error...", e);
                }
            } else if (drawable instanceof BitmapDrawable) {
                // Rebuilt from getBitmap so the drawable wraps the level-sampled bitmap held in
                // mCache.
                Bitmap bitmap = getBitmap(resId, level);
                drawable = new BitmapDrawable(mContext.getResources(), bitmap);
            }
            // Each later call with this key returns this same instance, shared by all callers.
            mDrawableCache.put(key, drawable);
        }
        return drawable;
    }

    public void releaseBitmapCache() {
        // Drawables are dropped first because the ones built in getDrawable wrap the bitmaps
        // recycled below.
        mDrawableCache.clear();
        Iterator<Map.Entry<String, Bitmap>> iterator = mCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Bitmap> item = iterator.next();
            Bitmap bitmap = item.getValue();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            iterator.remove();
        }
    }

    /**
     * Marker for the level argument; this class handles 0 and 1 explicitly.
     */
    public @interface BitmapLevel {
    }
}

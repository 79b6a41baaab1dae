/*
 * Stand-in for the live wallpaper app's wallpaper manager service (the host that
 * com.miui.miwallpaper.MiuiWallpaperManager binds to by the action
 * com.miui.miwallpaper.action.WALLPAPER_MANAGER_SERVICE). It renders nothing: it keeps what was
 * applied per which bit (1 home, 2 lock, 4 small home, 8 small lock) in memory, writes image
 * previews to its files dir, and tells registered callbacks of each change and of its first frame.
 */
package com.miui.miwallpaper.service;

import android.app.Service;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.miui.miwallpaper.IMiuiWallpaperManagerCallback;
import com.miui.miwallpaper.IMiuiWallpaperManagerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiuiWallpaperManagerService extends Service {

    private static final String TAG = "MiuiWallpaperManagerSvc";
    /** Which bits, in the order a query for several screens picks from. */
    private static final int[] WHICH_BITS = {2, 1, 8, 4};

    private final Map<Integer, Bundle> mInfo = new HashMap<>();
    private final Map<Integer, Bitmap> mPreview = new HashMap<>();
    private final RemoteCallbackList<IMiuiWallpaperManagerCallback> mCallbacks = new RemoteCallbackList<>();

    private final IMiuiWallpaperManagerService.Stub mBinder = new IMiuiWallpaperManagerService.Stub() {
        @Override
        public void registerWallpaperChangeListener(IMiuiWallpaperManagerCallback callback, int which) {
            mCallbacks.register(callback, which);
        }

        @Override
        public void unregisterWallpaperChangeListener(IMiuiWallpaperManagerCallback callback) {
            mCallbacks.unregister(callback);
        }

        @Override
        public Bundle getWallpaperInfo(int which) {
            synchronized (mInfo) {
                int bit = pick(which);
                Bundle info = mInfo.get(bit);
                if (info != null) {
                    return new Bundle(info);
                }
            }
            // Nothing applied yet: the system's wallpaper stands as the default image.
            Bundle info = new Bundle();
            info.putString("type", "image");
            info.putBoolean("default_wallpaper", true);
            // shown by this wallpaper app's own component
            info.putBoolean("component_using", true);
            return info;
        }

        @Override
        public Bitmap getWallpaperPreview(int which) {
            synchronized (mInfo) {
                Bitmap preview = mPreview.get(pick(which));
                if (preview != null) {
                    return preview;
                }
            }
            return systemWallpaper();
        }

        @Override
        public List<Bitmap> getVideoDepthScreenshot() {
            // No video is decoded here.
            return new ArrayList<>();
        }

        @Override
        public List<String> getCanPreviewEffectList() {
            // No effect is rendered here, so none can be previewed.
            return new ArrayList<>();
        }

        @Override
        public boolean applyWallpaper(Bundle params) {
            return apply(params);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private static int pick(int which) {
        for (int bit : WHICH_BITS) {
            if ((which & bit) != 0) {
                return bit;
            }
        }
        return 2;
    }

    private boolean apply(Bundle params) {
        int which = params.getInt("which", 2);
        String type = params.getString("type");
        Bitmap preview = previewOf(params, type, which);
        Bundle info = new Bundle();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            // Keep the description, not the images or the raw data.
            if (!(value instanceof Parcelable) && !(value instanceof byte[])) {
                putValue(info, key, value);
            }
        }
        info.putBoolean("default_wallpaper", false);
        info.putBoolean("component_using", true);
        synchronized (mInfo) {
            for (int bit : WHICH_BITS) {
                if ((which & bit) == 0) {
                    continue;
                }
                Bundle stored = new Bundle(info);
                if (preview != null && !info.containsKey("path")) {
                    File file = new File(getFilesDir(), "wallpaper_" + bit + ".png");
                    if (save(preview, file)) {
                        stored.putString("path", file.getAbsolutePath());
                    }
                }
                mInfo.put(bit, stored);
                if (preview != null) {
                    mPreview.put(bit, preview);
                } else {
                    mPreview.remove(bit);
                }
            }
        }
        notifyChanged(preview == null ? null : WallpaperColors.fromBitmap(preview), type, which);
        return true;
    }

    private Bitmap previewOf(Bundle params, String type, int which) {
        if ("super".equals(type)) {
            Bitmap lock = params.getParcelable("lock_preview");
            return (which & 2) != 0 && lock != null ? lock : params.getParcelable("desktop_preview");
        }
        Bitmap bitmap = params.getParcelable("bitmap");
        if (bitmap != null) {
            return bitmap;
        }
        byte[] data = params.getByteArray("data");
        if (data != null) {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        Uri uri = params.getParcelable("uri");
        if (uri != null) {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.w(TAG, "cannot read " + uri + ": " + e);
                return null;
            }
        }
        String path = params.getString("path");
        return path != null && !"video".equals(type) ? BitmapFactory.decodeFile(path) : null;
    }

    private void notifyChanged(WallpaperColors colors, String type, int which) {
        int n = mCallbacks.beginBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                Object cookie = mCallbacks.getBroadcastCookie(i);
                int registered = cookie instanceof Integer ? (Integer) cookie : 0;
                if ((registered & which) != 0) {
                    try {
                        mCallbacks.getBroadcastItem(i).onWallpaperChanged(colors, type, which);
                        // nothing is drawn here, so the new wallpaper's first frame is ready at once
                        mCallbacks.getBroadcastItem(i).onWallpaperFirstFrameRendered(which);
                    } catch (RemoteException e) {
                        Log.w(TAG, "callback died: " + e);
                    }
                }
            }
        } finally {
            mCallbacks.finishBroadcast();
        }
    }

    private Bitmap systemWallpaper() {
        try {
            Drawable drawable = WallpaperManager.getInstance(this).peekDrawable();
            if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
            return bitmap;
        } catch (RuntimeException | LinkageError e) {
            Log.w(TAG, "system wallpaper unavailable: " + e);
            return null;
        }
    }

    private static boolean save(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.w(TAG, "cannot save " + file + ": " + e);
            return false;
        }
    }

    private static void putValue(Bundle bundle, String key, Object value) {
        if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            bundle.putFloat(key, (Float) value);
        } else if (value instanceof int[]) {
            bundle.putIntArray(key, (int[]) value);
        }
    }
}

/*
 * A TextureView wallpaper layer that offers a Surface for video output once its SurfaceTexture
 * becomes available. It handles pinch and drag through a MagicWallpaperGestureManager built from a
 * still bitmap of the wallpaper. It listens to its own surface texture events and, while attached,
 * to global layout, refitting the drawable once the view has a size. Touches reach the gesture
 * detectors only while scaleable is true. onApply passes the applied matrix to the listeners in
 * wallpaperChangedListenerSet.
 */
package com.miui.keyguard.editor.edit.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.keyguard.editor.data.bean.WallpaperPositionInfo;
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo;
import com.miui.keyguard.editor.edit.base.WallpaperEditor;
import com.miui.keyguard.editor.utils.HierarchyImageAvoidController;

import java.util.HashSet;

public class VideoTextureView extends TextureView implements IWallpaperLayer,
        GestureListener, TextureView.SurfaceTextureListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Null until setImageAndPosition receives a non-null bitmap, so each use checks for null.
     */
    private GestureManager gestureManager = null;
    /**
     * Set in onSurfaceTextureAvailable; null before the texture first becomes available.
     */
    private Surface videoSurface = null;
    private SurfaceCallback surfaceCallback = null;
    private WallpaperCallback wallpaperCallback = null;
    private HierarchyImageAvoidController avoidController = null;
    /**
     * False by default, so touches are ignored until switchWallpaperBitmap or setScaleable enables
     * scaling.
     */
    private Boolean scaleable = false;

    /**
     * Callers add to this set through getWallpaperChangedListenerSet; onApply sends the wallpaper
     * matrix to each entry.
     */
    HashSet<WallpaperChangedListener> wallpaperChangedListenerSet = new HashSet<>();

    public VideoTextureView(@NonNull Context context) {
        super(context);
        init();
    }

    public VideoTextureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoTextureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Receives the Surface built in onSurfaceTextureAvailable, on each call of that method.
     */
    public interface SurfaceCallback {
        void surfaceCreated(Surface videoSurface);
    }

    public void init() {
        // A TextureView holds one listener, so a listener set later through
        // setSurfaceTextureListener replaces this one and videoSurface would no longer be created.
        super.setSurfaceTextureListener(this);
    }

    public @Nullable HierarchyImageAvoidController getAvoidController() {
        return this.avoidController;
    }

    @Override
    public @Nullable GestureManager getGestureManager() {
        return this.gestureManager;
    }

    @Override
    public boolean getInTemplate() {
        return true;
    }

    @Override
    public @Nullable Bitmap getOriginBitmap() {
        return null;
    }

    @Override
    public @Nullable String getWallpaperType() {
        return "";
    }

    @Override
    public @Nullable Matrix getWallpaperMatrix() {
        return null;
    }

    @Override
    public void setImageAndPosition(@Nullable Bitmap bitmap, @Nullable WallpaperPositionInfo wallpaperPositionInfo, @Nullable String type, @Nullable String extra) {
        // Each non-null bitmap replaces gestureManager with a new one built around it; a null
        // position is allowed, as switchWallpaperBitmap passes one. A null bitmap leaves the
        // current manager in place.
        if (bitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            this.gestureManager = new MagicWallpaperGestureManager(getContext(), this, this, drawable, wallpaperPositionInfo);
        } else {
            Log.e("Keyguard-Editor-VideoTextureView", "VideoTextureView setImageAndPosition bitmap is null");
        }
    }

    @Override
    public void onWallpaperSelected(WallpaperTypeInfo wallpaperTypeInfo, String magicType) {
        switchWallpaperBitmap(wallpaperTypeInfo);
    }

    /**
     * A null info or a null bitmap returns without changing anything.
     */
    private void switchWallpaperBitmap(WallpaperTypeInfo wallpaperTypeInfo) {
        if (wallpaperTypeInfo == null) {
            return;
        }
        Bitmap bitmap = wallpaperTypeInfo.getBitmap();
        if (bitmap == null) {
            return;
        }
        this.setImageAndPosition(bitmap, null, null, null);
        this.scaleable = WallpaperEditor.canScale(wallpaperTypeInfo.getType());
        //init 的时候View的宽度为0, 此处再处理一次初始化
        if (this.getWidth() > 0) {
            // Not null here, since setImageAndPosition has just built it from a non-null bitmap.
            this.gestureManager.targetViewFitSrcDrawable(null);
        }
    }

    @Override
    public @Nullable WallpaperCallback getWallpaperCallback() {
        return this.wallpaperCallback;
    }

    @Override
    public void setWallpaperCallback(@Nullable WallpaperCallback wallpaperCallback) {
        this.wallpaperCallback = wallpaperCallback;
    }

    @Override
    public @Nullable Surface getVideoSurface() {
        return this.videoSurface;
    }

    @Override
    public void setWallpaperType(@Nullable String typeStr) {

    }

    @Override
    public Boolean getScaleable() {
        return scaleable;
    }

    @Override
    public void setScaleable(Boolean scaleable) {
        this.scaleable = scaleable;
        if (this.gestureManager != null) {
            this.gestureManager.setScaleable(this.scaleable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When scaling is off, the event is not consumed.
        if (!scaleable || event == null) {
            return false;
        }
        if (this.gestureManager == null) {
            // With scaling on but no manager yet, this returns true, so the view still claims the
            // touch stream.
            return scaleable;
        }
        this.gestureManager.notifyCheckNeedRemoveBackground();
        // Both detectors are always called, because the results are taken separately and not
        // through a short-circuit.
        boolean l = this.gestureManager.getMScaleGestureDetector().onTouchEvent(event);
        boolean b = this.gestureManager.getGestureDetector().onTouchEvent(event);
        boolean isUp = event.getAction() == MotionEvent.ACTION_UP;
        // Gesture end is reported on ACTION_UP only when the plain gesture detector did not
        // consume that event.
        if (!b && isUp) {
            this.gestureManager.notifyGestureEnd();
        }
        return l || b;
    }

    @Override
    public void addGestureListener(WallpaperChangedListener listener) {

    }

    @Override
    public @Nullable HashSet<WallpaperChangedListener> getWallpaperChangedListenerSet() {
        return this.wallpaperChangedListenerSet;
    }

    @Override
    public void setInTemplate(boolean b) {

    }

    @Override
    public float getGlassInitScaleX() {
        return 1.0f;
    }

    @Override
    public int currentMagicType() {
        return 0;
    }

    @Override
    public Bitmap getWallpaperBitmap(Bitmap bitmap) {
        // TextureView.getBitmap copies the current frame into the given bitmap.
        return this.getBitmap(bitmap);
    }

    @Override
    public void setOriginBitmap(@Nullable Bitmap bitmap) {

    }

    @Override
    public WallpaperPositionInfo getPosition(Bitmap bitmap) {
        // Null before any bitmap has built a gesture manager.
        if (this.gestureManager != null) {
            return this.gestureManager.getPosition(bitmap);
        }
        return null;
    }

    @Override
    public boolean isCut() {
        return false;
    }

    @Override
    public void onApply(Matrix wallpaperMatrix, Boolean canScale, Matrix finalMatrix) {
        for (WallpaperChangedListener subscriber : this.getWallpaperChangedListenerSet()) {
            subscriber.onChanged(wallpaperMatrix);
        }
    }

    @Override
    public View wallpaperLayerView() {
        return this;
    }


    @Override
    public void switchGlassShader(int shaderType, WallpaperEditParam wallpaperEditParam) {

    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        // A new Surface wraps the texture each time it becomes available and is handed to
        // surfaceCallback if one is set.
        this.videoSurface = new Surface(surface);
        Log.d("Keyguard-Editor-VideoTextureView", "VideoTextureView::onSurfaceTextureAvailable view is " + this + ",surface = " + surface + ",videoSurface = " + this.videoSurface);
        if (surfaceCallback != null) {
            surfaceCallback.surfaceCreated(this.videoSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        Log.d("Keyguard-Editor-VideoTextureView", "VideoTextureView::onSurfaceTextureSizeChanged: view is " + this);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        Log.d("Keyguard-Editor-VideoTextureView", "VideoTextureView::onSurfaceTextureDestroyed: view is " + this);
        // Returning false tells TextureView not to release the SurfaceTexture itself, which leaves
        // releasing it to whoever holds it.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {

    }

    @SuppressWarnings({"deprecation", "RedundantSuppression"})
    @Override
    @Deprecated
    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        super.setSurfaceTextureListener(listener);
    }


    public void setSurfaceCallback(SurfaceCallback surfaceCallback) {
        this.surfaceCallback = surfaceCallback;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The avoid controller hears the new bounds only when the layout actually changed.
        if (changed && avoidController != null) {
            avoidController.onImageViewLayout(left, top, right, bottom, false);
        }
    }

    @Override
    public void onGlobalLayout() {
        //宽高不为零时才能计算缩放参数, 这一步操作是让视频在一开始就自适应
        if (this.gestureManager != null) {
            // Runs on every global layout pass while attached, so the fit is redone whenever the
            // layout changes.
            this.gestureManager.targetViewFitSrcDrawable(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so the listener is registered only
        // while the view is attached.
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public void setAvoidController(HierarchyImageAvoidController avoidController) {
        this.avoidController = avoidController;
    }
}

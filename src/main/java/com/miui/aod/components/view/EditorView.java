/*
 * Displays a picture under a picture-to-view matrix, clipped to a crop window, and saves that
 * window's content as a JPEG. The window arrives in window coordinates and is converted into view
 * coordinates. The installed crop operation changes the public matrix as the user drags, while
 * this view only forwards touches and redraws. Clipping snapshots matrix and window into a
 * runnable task, which renders them into a new bitmap and writes it to the image cache.
 */
package com.miui.aod.components.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.miui.aod.category.ImageSelectorCategoryInfo;
import com.miui.aod.components.photo.Edit;
import com.miui.aod.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a picture through a transform ({@link #mBitmapToCanvas}, picture to view pixels) inside a crop
 * window (the canvas bounds, given in window coordinates and kept in view coordinates). The installed crop
 * operation edits the transform; {@link #clip()} writes what the window shows to a JPEG file.
 */
public class EditorView extends View {
    private static final String TAG = "EditorView";

    /**
     * Public and mutable: the crop operation can edit it in place, and every draw and clip task
     * reads it as it is at that moment.
     */
    public final Matrix mBitmapToCanvas = new Matrix();
    /**
     * Kept in view coordinates; while it is empty, drawing is unclipped, no border is drawn and
     * setBitmap cannot fit a picture.
     */
    private final RectF mCanvasBounds = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mBitmap;
    private Edit.Crop mCrop;
    private boolean mDrawBoundLine = true;
    private boolean mCropable = true;

    public EditorView(Context context) {
        this(context, null);
    }

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(2f);
    }

    public void install(Edit.Crop crop) {
        mCrop = crop;
        crop.install(this);
    }

    public void setDrawBoundLine(boolean draw) {
        mDrawBoundLine = draw;
        invalidate();
    }

    public void setCropable(boolean cropable) {
        mCropable = cropable;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * A null matrix fits the picture to cover the crop window, centred.
     */
    public void setBitmap(Bitmap bitmap, Matrix matrix) {
        mBitmap = bitmap;
        if (matrix != null) {
            mBitmapToCanvas.set(matrix);
        } else if (bitmap != null && !mCanvasBounds.isEmpty()) {
            // Cover fit: the larger ratio fills both sides. A 1000x500 picture in a 400x400 window
            // gives max(0.4, 0.8) = 0.8, so 800x400, shifted left by 200 so the extra width is cut
            // evenly.
            float scale = Math.max(mCanvasBounds.width() / bitmap.getWidth(),
                    mCanvasBounds.height() / bitmap.getHeight());
            mBitmapToCanvas.setScale(scale, scale);
            mBitmapToCanvas.postTranslate(mCanvasBounds.centerX() - bitmap.getWidth() * scale / 2,
                    mCanvasBounds.centerY() - bitmap.getHeight() * scale / 2);
        } else {
            // Identity: without a window the picture is drawn at its own pixel size from the
            // view's top-left.
            mBitmapToCanvas.reset();
        }
        invalidate();
    }

    public RectF getCanvasBounds() {
        return mCanvasBounds;
    }

    public void setCanvasBounds(RectF windowBounds) {
        if (windowBounds == null) {
            return;
        }
        mCanvasBounds.set(toLocal(windowBounds));
        invalidate();
    }

    /**
     * Moves the window and the picture with it by dy pixels.
     */
    public void translateCanvasBounds(float dy) {
        mCanvasBounds.offset(0, dy);
        // Window and picture shift by the same dy, so the crop keeps showing the same part of the
        // picture.
        mBitmapToCanvas.postTranslate(0, dy);
        invalidate();
    }

    /**
     * Moves the window to new window coordinates, the picture keeping its place inside it.
     */
    public void translateCanvasBounds(RectF windowBounds) {
        if (windowBounds == null) {
            return;
        }
        RectF local = toLocal(windowBounds);
        // The offset is taken from the old left and top before the window is replaced; only a
        // translation is applied, so a window of a new size does not rescale the picture.
        mBitmapToCanvas.postTranslate(local.left - mCanvasBounds.left, local.top - mCanvasBounds.top);
        mCanvasBounds.set(local);
        invalidate();
    }

    private RectF toLocal(RectF windowBounds) {
        int[] location = new int[2];
        getLocationInWindow(location);
        RectF local = new RectF(windowBounds);
        // A view at (0, 200) in its window turns a window rect with top 300 into a local top of
        // 100.
        local.offset(-location[0], -location[1]);
        return local;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCropable || mCrop == null || mBitmap == null) {
            return false;
        }
        return mCrop.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        canvas.save();
        if (!mCanvasBounds.isEmpty()) {
            canvas.clipRect(mCanvasBounds);
        }
        canvas.drawBitmap(mBitmap, mBitmapToCanvas, mPaint);
        // Restored before the border so the 2px stroke, centred on the window edge, is not half
        // cut off by the clip.
        canvas.restore();
        if (mDrawBoundLine && !mCanvasBounds.isEmpty()) {
            canvas.drawRect(mCanvasBounds, mLinePaint);
        }
    }

    /**
     * Writes what the crop window shows now; null when there is nothing to write.
     */
    public File clip() {
        ImageClipTask task = createClipTask(getContext());
        task.run();
        File file = new File(task.mDir);
        // The task writes nothing when the picture is missing or the window is under one pixel,
        // and deletes the file when writing fails, so both cases end in null.
        return file.exists() ? file : null;
    }

    /**
     * A snapshot of the picture, transform and window that can be written later on any thread.
     */
    public ImageClipTask createClipTask(Context context) {
        String dir = ImageSelectorCategoryInfo.getImageCacheDir(context) + File.separator + "cropped_"
                + FileUtils.generateRandomFilename() + ".jpg";
        // The task copies the matrix and the window, so later edits do not change it, but it
        // shares the bitmap itself.
        return new ImageClipTask(mBitmap, mBitmapToCanvas, mCanvasBounds, dir);
    }

    public static class ImageClipTask implements Runnable {
        /**
         * Path of the file written.
         */
        public final String mDir;
        public final Matrix mBitmapToCanvas;
        private final Bitmap mBitmap;
        private final RectF mBounds;

        ImageClipTask(Bitmap bitmap, Matrix bitmapToCanvas, RectF bounds, String dir) {
            mBitmap = bitmap;
            mBitmapToCanvas = new Matrix(bitmapToCanvas);
            mBounds = new RectF(bounds);
            mDir = dir;
        }

        @Override
        public void run() {
            if (mBitmap == null || mBitmap.isRecycled() || mBounds.width() < 1 || mBounds.height() < 1) {
                return;
            }
            // The output takes the window's size, rounded: 400.4 by 299.6 becomes 400 by 300.
            Bitmap out = Bitmap.createBitmap(Math.round(mBounds.width()), Math.round(mBounds.height()),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            // Black fills any part of the window the picture does not cover.
            canvas.drawColor(Color.BLACK);
            Matrix m = new Matrix(mBitmapToCanvas);
            m.postTranslate(-mBounds.left, -mBounds.top);
            canvas.drawBitmap(mBitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
            File file = new File(mDir);
            file.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(file)) {
                out.compress(Bitmap.CompressFormat.JPEG, 95, stream);
            } catch (IOException e) {
                Log.e(TAG, "clip failed", e);
                file.delete();
            } finally {
                // Recycled on success and failure alike; by then the compressed data is already in
                // the file.
                out.recycle();
            }
        }
    }
}

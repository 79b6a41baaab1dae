/*
 * Hosts the crop editor: an EditorView with a Crop installed, which shows the bitmap and matrix
 * given to setBitmap. setBitmap may be called before or after the view exists. The crop only
 * starts after the first layout, once canvas bounds from the bound listener are applied. Mirror,
 * rotation and tuning are recorded in fields so isEmpty can tell whether any edit was made.
 * setIOnTabListener must be called before onCreateView, since the tab listener is only handed to
 * Crop there.
 */
package com.miui.aod.components.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.miui.aod.R;
import com.miui.aod.components.photo.Edit.Crop;

import java.io.File;

public class CropFragment extends AbstractCropFragment {
    private Bitmap mBitmap;
    /**
     * Flipped on each mirror, so two mirrors count as none.
     */
    private boolean mMirrored;
    private float mTuningDegree;
    public EditorView mEditorView;
    /**
     * Each rotation adds one, and isEmpty treats any multiple of 4 as no rotation.
     */
    private int mCanvasRotateTimes;
    private Crop mCrop;
    private Matrix mMatrix;
    private ICropCanvasBoundInitListener mICropCanvasBoundInitListener;
    private Crop.IOnTabListener mIOnTabListener;

    private final Crop.OnCropChangedListener mOnCropChangedListener =
            new Crop.OnCropChangedListener() {
                @Override
                public void onChanged() {
                    CropFragment.this.onChanged();
                }

                @Override
                public void changeRotationState(boolean rotating) {
                    CropFragment.this.changeRotationState(rotating);
                }
            };

    /**
     * Runs once: on the first layout it applies the bounds from the listener, starts the crop,
     * then removes itself.
     */
    private final View.OnLayoutChangeListener mOnLayoutChangeListener =
            new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (mICropCanvasBoundInitListener != null && mEditorView != null) {
                        mEditorView.setCanvasBounds(
                                mICropCanvasBoundInitListener.initCanvasBound());
                    }
                    mCrop.start();
                    mEditorView.removeOnLayoutChangeListener(this);
                }
            };

    public interface ICropCanvasBoundInitListener {
        RectF initCanvasBound();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.crop_view_layout, container, false);
        mEditorView = view.findViewById(R.id.editorView);
        mCrop = new Crop(requireActivity());
        mCrop.setTabListener(mIOnTabListener);
        mEditorView.install(mCrop);
        mEditorView.setDrawBoundLine(false);
        // Uses whatever setBitmap stored earlier. A later setBitmap call forwards straight to the
        // editor.
        mEditorView.setBitmap(getBitmap(), mMatrix);
        mEditorView.setBackground(null);
        mEditorView.addOnLayoutChangeListener(mOnLayoutChangeListener);
        mCrop.setOnCropChangedListener(mOnCropChangedListener);
        return view;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public boolean doTouchEvent(MotionEvent event) {
        // The caller's event is changed in place: the editor's height is added to Y before the
        // editor handles it.
        event.setLocation(event.getX(), event.getY() + mEditorView.getHeight());
        return mEditorView.onTouchEvent(event);
    }

    public File clip() {
        File file = mEditorView.clip();

        return file;
    }

    public void clear() {
        mCrop.reset();
    }

    @Override
    public void restore() {
        super.restore();
        // Restores the stored bitmap and matrix, then clears the crop state.
        mEditorView.setBitmap(getBitmap(), mMatrix);
        mCrop.reset();
    }

    public void setBitmap(Bitmap bitmap, Matrix matrix) {
        mBitmap = bitmap;
        mMatrix = matrix;
        if (mEditorView != null) {
            mEditorView.setBitmap(bitmap, matrix);
        }
    }

    public boolean isEmpty() {
        RectF sampleSize = mCrop.getSampleSize();
        RectF croppedSize = mCrop.getCroppedSize();
        // Sizes are compared after rounding. For example, a 1000x800 sample with a 999.6x800 crop
        // rounds equal and counts as unchanged.
        boolean changed = Math.round(sampleSize.width()) != Math.round(croppedSize.width()) || Math
                .round(sampleSize.height()) != Math.round(croppedSize.height());
        // Tuning must be exactly 0 degrees, with no mirror, whole turns of rotation and no size
        // change.
        return !mMirrored && mTuningDegree == 0.0f && (mCanvasRotateTimes % 4 == 0) && !changed;
    }

    @Override
    protected void onDoMirror() {
        mCrop.mirror();
        mMirrored = !mMirrored;
    }

    @Override
    protected void onDoRotate() {
        mCrop.rotate();
        mCanvasRotateTimes++;
    }

    @Override
    public void prepareTuning() {
        mCrop.beginRotate();
    }

    @Override
    public void finishTuning() {
        mCrop.finishRotate();
    }

    @Override
    protected void onTurning(float angle) {
        mCrop.setRotateDegree(angle);
        // Holds the latest angle, not a running sum.
        mTuningDegree = angle;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCrop != null) {
            mCrop.onStop();
            // Crop is stopped and dropped with the view, and onCreateView builds a new one.
            mCrop = null;
        }
    }

    public void setICropCanvasBoundInitListener(ICropCanvasBoundInitListener listener) {
        mICropCanvasBoundInitListener = listener;
    }

    /**
     * Like translateCanvasBounds, this does nothing until the view has been created.
     */
    public void CanvasBoundTranslate(float offset) {
        if (mEditorView != null) {
            mEditorView.translateCanvasBounds(offset);
        }
    }

    public void setIOnTabListener(Crop.IOnTabListener listener) {
        mIOnTabListener = listener;
    }

    public void translateCanvasBounds(RectF rectF) {
        if (mEditorView != null) {
            mEditorView.translateCanvasBounds(rectF);
        }
    }
}

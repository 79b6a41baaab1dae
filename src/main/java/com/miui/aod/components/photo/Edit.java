/*
 * `Edit` only holds the nested `Crop` operation and cannot be built itself. `Crop` never draws:
 * every gesture and button edits the editor's `mBitmapToCanvas` matrix in place, then `changed`
 * redraws the view and tells the change listener. The expected order is `install`, then `start` to
 * remember the transform that `reset` returns to, touches through `onTouchEvent`, and `onStop` to
 * detach. The tuning angle runs `beginRotate`, any number of `setRotateDegree` calls, then
 * `finishRotate`.
 */
package com.miui.aod.components.photo;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.miui.aod.components.view.EditorView;

/**
 * Photo edit operations of the image style.
 */
public class Edit {

    private Edit() {
    }

    /**
     * The crop operation installed into an {@link EditorView}: drags and pinches move the picture behind the
     * crop window (the editor's canvas bounds), and mirror, quarter turns and a tuning angle transform it
     * about the window's centre. A tap is handed to the tab listener: a single tap without action, a
     * double tap with action.
     */
    public static class Crop {
        public interface IOnTabListener {
            void onTab(boolean withAction);
        }

        public interface OnCropChangedListener {
            void onChanged();

            void changeRotationState(boolean rotating);
        }

        private final GestureDetector mGestureDetector;
        private final ScaleGestureDetector mScaleDetector;
        private EditorView mEditorView;
        private IOnTabListener mTabListener;
        private OnCropChangedListener mChangedListener;
        /**
         * The transform saved at `start()`, which `reset()` puts back.
         */
        private final Matrix mStartMatrix = new Matrix();
        /**
         * The transform saved at `beginRotate()`; each `setRotateDegree` starts from it, so angles
         * do not add up: 10 then 15 gives 15 degrees, not 25.
         */
        private final Matrix mRotateBase = new Matrix();
        /**
         * Before `start()`, `reset()` first saves the current transform, so it then changes
         * nothing.
         */
        private boolean mStarted;

        public Crop(Activity activity) {
            mGestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true here is what lets GestureDetector go on to report scrolls and
                    // taps for this touch.
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    if (mEditorView == null) {
                        return false;
                    }
                    // `dx` and `dy` are the previous position minus the current one, so negating
                    // them moves the picture with the finger.
                    mEditorView.mBitmapToCanvas.postTranslate(-dx, -dy);
                    changed();
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (mTabListener != null) {
                        mTabListener.onTab(false);
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (mTabListener != null) {
                        mTabListener.onTab(true);
                    }
                    return true;
                }
            });
            mScaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    if (mEditorView == null) {
                        return false;
                    }
                    float scaleFactor = detector.getScaleFactor();
                    // The factor is the current finger span over the previous one (1.1 enlarges by
                    // 10%); scaling about the focus keeps the point between the fingers in place.
                    mEditorView.mBitmapToCanvas.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                    changed();
                    return true;
                }
            });
        }

        public void install(EditorView editorView) {
            mEditorView = editorView;
        }

        public void setTabListener(IOnTabListener listener) {
            mTabListener = listener;
        }

        public void setOnCropChangedListener(OnCropChangedListener listener) {
            mChangedListener = listener;
        }

        /**
         * Starts editing from the editor's current transform, which {@link #reset()} returns to.
         */
        public void start() {
            if (mEditorView == null) {
                return;
            }
            mStartMatrix.set(mEditorView.mBitmapToCanvas);
            mStarted = true;
        }

        public void reset() {
            if (mEditorView == null) {
                return;
            }
            if (!mStarted) {
                start();
            }
            mEditorView.mBitmapToCanvas.set(mStartMatrix);
            changed();
        }

        public void mirror() {
            RectF b = bounds();
            if (b == null) {
                return;
            }
            // Flips about the window's vertical centre line: x becomes 2·cx − x, so with cx 500 a
            // point at 400 goes to 600.
            mEditorView.mBitmapToCanvas.postScale(-1f, 1f, b.centerX(), b.centerY());
            changed();
        }

        public void rotate() {
            RectF b = bounds();
            if (b == null) {
                return;
            }
            // A quarter turn about the window centre; four calls bring the picture back to where
            // it was.
            mEditorView.mBitmapToCanvas.postRotate(90f, b.centerX(), b.centerY());
            changed();
        }

        public void beginRotate() {
            if (mEditorView == null) {
                return;
            }
            mRotateBase.set(mEditorView.mBitmapToCanvas);
            if (mChangedListener != null) {
                mChangedListener.changeRotationState(true);
            }
        }

        public void setRotateDegree(float degree) {
            RectF b = bounds();
            if (b == null) {
                return;
            }
            // Starts again from the saved transform each time, so each call sets the angle rather
            // than adding to it.
            mEditorView.mBitmapToCanvas.set(mRotateBase);
            mEditorView.mBitmapToCanvas.postRotate(degree, b.centerX(), b.centerY());
            changed();
        }

        public void finishRotate() {
            if (mChangedListener != null) {
                mChangedListener.changeRotationState(false);
            }
        }

        /**
         * The whole picture, in picture pixels.
         */
        public RectF getSampleSize() {
            if (mEditorView == null || mEditorView.getBitmap() == null) {
                return new RectF();
            }
            return new RectF(0, 0, mEditorView.getBitmap().getWidth(), mEditorView.getBitmap().getHeight());
        }

        /**
         * The part of the picture inside the crop window, in picture pixels.
         */
        public RectF getCroppedSize() {
            RectF sample = getSampleSize();
            RectF b = bounds();
            Matrix inverse = new Matrix();
            // With no editor, or a matrix that cannot be inverted (such as a zero scale), the
            // whole picture is returned.
            if (b == null || !mEditorView.mBitmapToCanvas.invert(inverse)) {
                return sample;
            }
            RectF mapped = new RectF(b);
            inverse.mapRect(mapped);
            // Maps the window back into picture pixels and clips it to the picture. With a scale
            // of 2 and a window of 0,0,400,400, the result is 0,0,200,200. With no overlap, the
            // result is an empty rect.
            return mapped.intersect(sample) ? mapped : new RectF();
        }

        public boolean onTouchEvent(MotionEvent event) {
            // The scale detector sees every event; the gesture detector is skipped during a pinch,
            // so a pinch never also scrolls.
            boolean handled = mScaleDetector.onTouchEvent(event);
            if (!mScaleDetector.isInProgress()) {
                handled |= mGestureDetector.onTouchEvent(event);
            }
            return handled;
        }

        public void onStop() {
            // Later calls return early until the next `install`; the listeners stay set.
            mStarted = false;
            mEditorView = null;
        }

        private RectF bounds() {
            // The editor's canvas bounds serve as the crop window for `mirror`, `rotate` and
            // `getCroppedSize`.
            return mEditorView == null ? null : mEditorView.getCanvasBounds();
        }

        private void changed() {
            if (mEditorView != null) {
                mEditorView.invalidate();
            }
            if (mChangedListener != null) {
                mChangedListener.onChanged();
            }
        }
    }
}

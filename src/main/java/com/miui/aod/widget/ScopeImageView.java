/*
 * Renders a mirrored pattern from one source image and animates it. drawArc masks the image into a
 * 30 degree wedge, using the current position, size and rotation. drawScope copies that wedge
 * three times into a quarter tile, and onDraw draws the tile into all four quadrants around the
 * view's centre. mAnimator moves those five values from a start point to an end point over 2000 ms
 * and re-renders each frame; a separate fade-out animator steps to the next point pair when
 * looping. setScopeInfo must run first, as onDraw and startAnimation do nothing until mScopeInfo
 * is set.
 */
package com.miui.aod.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miui.aod.components.ScopePoint;

import java.util.List;
import java.util.Random;

import miuix.view.animation.ExponentialEaseOutInterpolator;

public class ScopeImageView extends View {
    final ValueAnimator mAnimator;
    Bitmap mArcBitmap;
    Canvas mArcCanvas;
    Bitmap mBitmap;
    RectF mClipRect;
    /**
     * Wedge radius in bitmap pixels; the tile bitmap is mClipR square and the wedge bitmap mClipR
     * by mClipR/2.
     */
    int mClipR;
    ScopePoint mEnd;
    Runnable mEndAction;
    /**
     * Makes the first ordered pick random; later ordered picks step on from it.
     */
    boolean mFirst = true;
    float mH;
    /**
     * Index of the current pair within mPoints.
     */
    int mIndex;
    Paint mPaint;
    /**
     * Flat list of ScopePoint pairs: index 2k is the start and 2k+1 the end of pair k, so 6 points
     * give 3 pairs.
     */
    public List mPoints;
    Paint mSrcInPaint;
    ScopePoint mStart;
    float mW;
    float mX;
    float mY;
    float mRotate;

    ScopeInfo mScopeInfo;
    Bitmap mScopeBitmap;
    Canvas mScopeCanvas;
    /**
     * Set whenever the placement changes; onDraw re-renders the tile only while it is true.
     */
    boolean mNeedDrawBitmap;
    Matrix mMatrix = new Matrix();

    boolean mLoop;
    boolean mRandom;

    final ValueAnimator mOutAnimator;



    public ScopeImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mSrcInPaint = new Paint();
        mSrcInPaint.setAntiAlias(true);
        mSrcInPaint.setFilterBitmap(true);
        mSrcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // Blends each value as end*f + start*(1-f), with f the animated fraction: start x 0 and
        // end x 100 at f 0.25 give x 25. Width and height are truncated to whole pixels.
        mAnimator.addUpdateListener((valueAnimator) -> {
            float animatedFraction = valueAnimator.getAnimatedFraction();
            ScopePoint scopePoint = ScopeImageView.this.mEnd;
            float endX = scopePoint.x * animatedFraction;
            float remainingFraction = 1.0f - animatedFraction;
            ScopePoint scopePoint2 = ScopeImageView.this.mStart;
            mX = (endX + scopePoint2.x * remainingFraction);
            mY = (scopePoint.y * animatedFraction + scopePoint2.y * remainingFraction);
            mW = (int) (scopePoint.w * animatedFraction + scopePoint2.w * remainingFraction);
            mH = (int) (scopePoint.h * animatedFraction + scopePoint2.h * remainingFraction);
            mRotate = (scopePoint.r * animatedFraction + remainingFraction * scopePoint2.r);
            mNeedDrawBitmap = true;
            // Undoes any alpha left by the fade-out animator.
            setAlpha(1.0f);
            invalidate();
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                mNeedDrawBitmap = true;
                // When looping, the finished move is followed by a fade-out; the end action runs
                // whether or not the view loops.
                if (ScopeImageView.this.mLoop) {
                    mOutAnimator.start();
                }
                if (ScopeImageView.this.mEndAction != null) {
                    ScopeImageView.this.mEndAction.run();
                }
            }
        });
        mAnimator.setInterpolator(new DecelerateInterpolator(3.5f));
        mAnimator.setDuration(2000L);
        mOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        mOutAnimator.setDuration(400L);
        mOutAnimator.setInterpolator(new ExponentialEaseOutInterpolator());
        // Fade-out: a 500 ms wait, then alpha from 1 to 0 over 400 ms.
        mOutAnimator.setStartDelay(500L);
        mOutAnimator.addUpdateListener(valueAnimator -> setAlpha((Float) valueAnimator.getAnimatedValue()));
        mOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (mLoop) {
                    List paramList = mPoints;
                    mIndex = (mIndex + 1);
                    // Wraps to pair 0 after the last pair: with 3 pairs, index 2 advances to 3 and
                    // resets to 0.
                    if (mIndex >= paramList.size() / 2) {
                        mIndex = 0;
                    }
                    mStart = ((ScopePoint) paramList.get(mIndex * 2));
                    mEnd = ((ScopePoint) paramList.get(mIndex * 2 + 1));
                    mAnimator.start();
                }
            }
        });
    }

    public void setScopeInfo(ScopeInfo info) {
        mScopeInfo = info;
        // The points resource is a JSON string parsed into ScopePoint objects; the placement
        // starts at the first point.
        mPoints = (List)new Gson().fromJson(getResources().getString(info.mPoints), new TypeToken<List<ScopePoint>>() {}.getType());
        mClipR = info.mClipR;
        mClipRect = new RectF(-mClipR, -mClipR, mClipR, mClipR);
        ScopePoint point = (ScopePoint)mPoints.get(0);
        mX = point.x;
        mY = point.y;
        mW = point.w;
        mH = point.h;
        mRotate = point.r;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        this.mBitmap = BitmapFactory.decodeResource(getResources(), info.mResIdImage, options);
        // With mClipR 310 the wedge bitmap is 310 by 155. A 30 degree wedge of radius 310 reaches
        // y = 310 * sin 30 = 155, so it fits exactly.
        mScopeBitmap = Bitmap.createBitmap(mClipR, mClipR, Bitmap.Config.ARGB_8888);
        mScopeCanvas = new Canvas(mScopeBitmap);
        mArcBitmap = Bitmap.createBitmap(mClipR, mClipR / 2, Bitmap.Config.ARGB_8888);
        mArcCanvas = new Canvas(mArcBitmap);
    }

    public void setEndAction(Runnable endAction) {
        mEndAction = endAction;
    }

    /**
     * random true picks a random pair on every call. random false picks randomly only the first
     * time, then steps through in order.
     */
    public void startAnimation(boolean random, AnimatorListenerAdapter animatorListenerAdapter) {
        mRandom = random;
        // Reset on each start; the fade-out and the pair stepping only chain while mLoop is true.
        mLoop = false;
        if (this.mScopeInfo == null) {
            return;
        }
        List list = this.mPoints;
        int nextIndex = getNextIndex();
        ScopePoint scopePoint = (ScopePoint)list.get(nextIndex * 2);
        ScopePoint scopePoint2 = (ScopePoint)list.get(nextIndex * 2 + 1);
        this.mStart = scopePoint;
        this.mEnd = scopePoint2;
        this.mIndex = nextIndex;
        if (animatorListenerAdapter != null) {
            this.mAnimator.addListener(animatorListenerAdapter);
        }
        this.mAnimator.start();
    }

    /**
     * Ordered mode steps on from mIndex: with 4 pairs and mIndex 3 the next pick is 0.
     */
    private int getNextIndex() {
        int i = this.mIndex;
        List list = this.mPoints;
        if (mRandom) {
            return new Random().nextInt(list.size() / 2);
        }
        if (mFirst) {
            i = new Random().nextInt(list.size() / 2);
            mFirst = false;
            return i;
        }
        i += 1;
        if (i >= list.size() / 2) {
            i = 0;
        }
        return i;
    }

    public void clearAnimationView(boolean keepLastFrame) {
        // Cancelling a running animator still delivers onAnimationEnd, so any end action set at
        // this point runs.
        mAnimator.cancel();
        if (!keepLastFrame) {
            // With keepLastFrame true the last frame stays visible; otherwise the tile is wiped.
            mScopeCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            mNeedDrawBitmap = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared before the cancel so the end callback cannot run it.
        mEndAction = null;
        mAnimator.cancel();
    }

    /**
     * Returning false lets the framework apply alpha fades without an offscreen layer.
     */
    public boolean hasOverlappingRendering() {
        return false;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Pauses both animators on focus loss and resumes them when focus returns, only while
        // looping.
        if (mLoop) {
            if (hasFocus) {
                mAnimator.resume();
                mOutAnimator.resume();
            } else {
                mAnimator.pause();
                mOutAnimator.pause();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mScopeInfo == null) {
            return;
        }
        // Width sets both the centre and the scale: with width 620 and mClipR 310 the scale is 1.
        int width = getWidth();

        if (mNeedDrawBitmap) {
            drawScope(mScopeCanvas);
            mNeedDrawBitmap = false;
        }
        canvas.save();
        canvas.translate(width / 2, width / 2);
        canvas.scale(width / 2.0F / mClipR, width / 2.0F / mClipR);
        // Transforms accumulate, with no save inside the loop. The four passes map the tile's (x,
        // y) to (-x, -y), (x, -y), (-x, y) and (x, y), filling all four quadrants with mirrored
        // copies.
        for (int i = 0; i < 4; i++) {
            float scaleY = 1.0F;
            if (i % 2 != 0) {
                scaleY = -1.0F;
            }
            canvas.scale(1.0F, scaleY, 0.0F, 0.0F);
            canvas.rotate(180.0F);
            canvas.drawBitmap(mScopeBitmap, -1.0F, -1.0F, mPaint);
        }
        canvas.restore();
    }

    private void drawScope(Canvas canvas) {
        drawArc(mArcCanvas);
        canvas.save();
        for (int i = 0; i < 3; i++) {
            canvas.save();
            // (i+1)/2 is integer division, giving rotations 0, 60 and 60. With the flip on i = 1,
            // the 0 to 30 degree wedge lands at 0 to 30, 30 to 60 and 60 to 90 degrees, one
            // quarter turn.
            canvas.rotate((i + 1) / 2 * 60.0F);
            float scaleY = 1.0F;
            if (i % 2 != 0) {
                scaleY = -1.0F;
            }

            canvas.scale(1.0F, scaleY, 0.0F, 0.0F);
            canvas.drawBitmap(mArcBitmap, -2.0F, -0.4F, mPaint);
            canvas.restore();
        }
        canvas.restore();
        mScopeBitmap.prepareToDraw();
    }

    private void drawArc(Canvas canvas) {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // Draws the opaque wedge shape; the SRC_IN draw below keeps image pixels only where this
        // wedge lies.
        canvas.drawArc(mClipRect, 0.0F, 30.0F, true, new Paint());
        mMatrix.reset();
        // Rotates by -mRotate about the origin, scales the image to mW by mH (a 200 px wide image
        // with mW 400 scales by 2), then moves it to mX, mY.
        mMatrix.setRotate(-mRotate);
        mMatrix.postScale(mW / mBitmap.getWidth(), mH / mBitmap.getHeight(), 0.0F, 0.0F);
        mMatrix.postTranslate(mX, mY);
        canvas.drawBitmap(mBitmap, mMatrix, mSrcInPaint);
    }
}

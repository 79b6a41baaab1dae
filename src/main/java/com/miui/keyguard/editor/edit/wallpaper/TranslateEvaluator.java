/*
 * Animator evaluator that moves between two matrices by blending the six affine entries linearly
 * and keeping the start matrix's perspective row.
 */
package com.miui.keyguard.editor.edit.wallpaper;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public class TranslateEvaluator implements TypeEvaluator<Matrix> {

    /**
     * One matrix is reused and returned on every call, so a caller that keeps a result must copy
     * it before the next evaluate.
     */
    private final Matrix mMatrix = new Matrix();
    private final float[] mStart = new float[9];
    private final float[] mEnd = new float[9];
    private final float[] mRaw = new float[9];

    @Override
    public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
        startValue.getValues(mStart);
        endValue.getValues(mEnd);

        // Example: at fraction 0.5, index 2 (x translation) going from 0 to 100 gives 50.
        mRaw[0] = mStart[0] + (fraction * (mEnd[0] - mStart[0]));
        mRaw[1] = mStart[1] + (fraction * (mEnd[1] - mStart[1]));
        mRaw[2] = mStart[2] + (fraction * (mEnd[2] - mStart[2]));
        mRaw[3] = mStart[3] + (fraction * (mEnd[3] - mStart[3]));
        mRaw[4] = mStart[4] + (fraction * (mEnd[4] - mStart[4]));
        mRaw[5] = mStart[5] + (fraction * (mEnd[5] - mStart[5]));
        // The perspective entries are copied from the start matrix and never interpolated.
        mRaw[6] = mStart[6];
        mRaw[7] = mStart[7];
        mRaw[8] = mStart[8];

        mMatrix.setValues(mRaw);
        return mMatrix;
    }
}

/*
 * Loads the mix shader with uMixFactor at its default of 0, then creates a BlurPainter under glass
 * id 520. Its radius of 0 clamps to 1, which gives no down-sampling steps.
 */
package brisalor.effect;

import com.miui.wallpaperglassshader.jar.R;

import brisalor.utils.FBO;

public class MixScalePainter extends BasePainter {
    private float mMixAmountStart = 0.0f, mMixAmountEnd = 1.0f;
    private float mMixAmount = 0.0f;
    private volatile float mScaleNow = 1;
    private FBO mFBO0, mFBO1;
    private float uMixFactor;

    private int mixBlurGlassId = 520;
    private final BlurPainter blurPainter;

    public MixScalePainter() {
        super();

        material.setFloat("uMixFactor", uMixFactor);

        blurPainter = new BlurPainter(mixBlurGlassId);
        blurPainter.mGlassId = mixBlurGlassId;
        blurPainter.setRadius(0);

        if (mFBO0 != null) {
            mFBO0.destroy();
        }
        if (mFBO1 != null) {
            mFBO1.destroy();
        }

        // Two screen-sized targets go to the blur, which derives its four smaller levels from
        // them.
        mFBO0 = new FBO(mScreenRect.width(), mScreenRect.height(), false);
        mFBO1 = new FBO(mScreenRect.width(), mScreenRect.height(), false);
        blurPainter.setFBO(mFBO0, mFBO1);
    }

    @Override
    protected int getFragId() {
        return R.raw.mix_fragment;
    }
}

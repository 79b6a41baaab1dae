/*
 * Painter for the R.raw.up fragment that sets a noise coefficient and a boolean flag on its
 * material.
 */
package brisalor.effect.blur;

import com.miui.wallpaperglassshader.jar.R;

import brisalor.effect.BasePainter;

public class UpSamplePainter extends BasePainter {
    @Override
    protected int getFragId() {
        return R.raw.up;
    }

    public UpSamplePainter(int sampleNum) {
        super(sampleNum, false);
        //addSaturn
        material.setFloat("noise_coeff", kNoiseCoeff);
        // Field initialisers run before this body, so mIsNeedAddSaturn is already true here.
        material.setBool("isNeedAddSaturn",mIsNeedAddSaturn);
    }
    private boolean mIsNeedAddSaturn = true;

    /**
     * The value is passed by value at construction, so changing it later only affects painters
     * created afterwards.
     */
    static float kNoiseCoeff = 0.0045f;
}

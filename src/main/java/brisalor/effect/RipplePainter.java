/*
 * Loads the ripple shader with three ripples, each a centre pair and a radius, plus
 * level-of-detail, refraction, highlight and shadow values. It records the construction time in
 * mLasTime. Two sets of ripple fields start with equal values, and only the uNow set is uploaded.
 */
package brisalor.effect;

import com.miui.wallpaperglassshader.jar.R;

import miuix.mgl.MaterialEnums;

public class RipplePainter extends BasePainter {
    private float[] uRippleCenterPos1 = new float[] { 205, 1906 };
    private float[] uRippleCenterPos2 = new float[] { 1149, 1854 };
    private float[] uRippleCenterPos3 = new float[] { 905, 303 };
    private float uRippleRadius1 = 653;
    private float uRippleRadius2 = 767;
    private float uRippleRadius3 = 1231;

    /**
     * Hold the same values as the fields above; these are the arrays passed to the material.
     */
    private float[] uNowRippleCenterPos1 = new float[] { 205, 1906 };
    private float[] uNowRippleCenterPos2 = new float[] { 1149, 1854 };
    private float[] uNowRippleCenterPos3 = new float[] { 905, 303 };
    private float uNowRippleRadius1 = 653;
    private float uNowRippleRadius2 = 767;
    private float uNowRippleRadius3 = 1231;

    private long mLasTime = 0;

    @Override
    protected int getFragId() {
        return R.raw.ripple;
    }

    public RipplePainter() {
        super();

        material.setFloat("uLodThreshold", 8);
        material.setFloat("uLodFactor", 3);
        material.setFloat("uFuckaway", mProgress);
        material.setFloatArray("uRippleCenterPos1", MaterialEnums.UniformFloatType.FLOAT2, uNowRippleCenterPos1);
        material.setFloatArray("uRippleCenterPos2", MaterialEnums.UniformFloatType.FLOAT2, uNowRippleCenterPos2);
        material.setFloatArray("uRippleCenterPos3", MaterialEnums.UniformFloatType.FLOAT2, uNowRippleCenterPos3);
        material.setFloat("uRippleRadius1", uNowRippleRadius1);
        material.setFloat("uRippleRadius2", uNowRippleRadius2);
        material.setFloat("uRippleRadius3", uNowRippleRadius3);
        material.setFloat("uIOR", 1.2f);
        material.setFloat("uTime", 0.0f);
        material.setFloat("uHighlight", 0.15f);
        material.setFloat("uShadowness", 0.16f);

        // Milliseconds since the epoch.
        mLasTime = System.currentTimeMillis();
    }

}

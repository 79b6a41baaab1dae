/*
 * Configures a painter whose fragment id is R.raw.wave_frag and seeds its material with fixed
 * uniform values at construction time.
 */
package brisalor.effect;

import com.miui.wallpaperglassshader.jar.R;

import miuix.mgl.MaterialEnums;

public class WavePainter extends BasePainter {
    @Override
    protected int getFragId() {
        // The fragment id comes from the generated resource class, so renaming the raw file
        // changes this constant.
        return R.raw.wave_frag;
    }

    private float[] mNowOffset = new float[]{0, 0};


    /**
     * The base class fields material and mProgress must already exist here, and uFuckaway takes
     * whatever mProgress holds at that moment.
     */
    public WavePainter() {
        material.setFloat("uFuckaway", mProgress);
        material.setFloat("uHighlight", 0.02f);
        material.setFloat("uShadow", 0.03f);
        material.setFloat("uScale", 0.5630468f);
        material.setFloat("uSmallScale", 0.5630468f);
        // uOffset and uSmallOffset are FLOAT2 uniforms, so each array carries exactly two floats.
        material.setFloatArray("uOffset", MaterialEnums.UniformFloatType.FLOAT2, new float[]{0.01856118f, -0.00591249f});
        material.setFloatArray("uSmallOffset", MaterialEnums.UniformFloatType.FLOAT2, new float[]{0.01856118f, -0.00591249f});
    }

}

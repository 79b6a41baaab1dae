/*
 * Loads the 2D gradient shader with fixed progress, octave and frequency, a random pattern in [0,
 * 10) and four RGB colour swatches, then creates a BlurPainter with glass id 0.
 */
package brisalor.effect;

import com.miui.wallpaperglassshader.jar.R;

import miuix.mgl.MaterialEnums;

public class Gradient2DPainter extends BasePainter {
    private BlurPainter mBlurPainter;

    @Override
    protected int getFragId() {
        return R.raw.gradient2d;
    }

    public Gradient2DPainter() {
        super();

        material.setFloat("uProgress", 1.0f);

        material.setFloat("uPattern", (float)(Math.random()* 10));
        material.setFloat("uOctave", 2.7f);
        material.setFloat("uFrequency", 0.7f);

        material.setFloatArray("uColorSwatch1", MaterialEnums.UniformFloatType.FLOAT3, new float[] {0.012f, 0.471f, 0.651f});
        material.setFloatArray("uColorSwatch2", MaterialEnums.UniformFloatType.FLOAT3, new float[] {0.349f, 0.71f, 0.851f});
        material.setFloatArray("uColorSwatch3", MaterialEnums.UniformFloatType.FLOAT3, new float[] {0.749f, 0.424f, 0.231f});
        material.setFloatArray("uColorSwatch4", MaterialEnums.UniformFloatType.FLOAT3, new float[] {0.051f, 0.051f, 0.051f});

        mBlurPainter = new BlurPainter(0);
        // 400 is clamped to 76 inside setRadius, which yields four down-sampling steps.
        mBlurPainter.setRadius(400f);
    }
}

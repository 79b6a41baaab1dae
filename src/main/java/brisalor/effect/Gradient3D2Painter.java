/*
 * Loads the gradient3d2 shader with fixed progress, lyric, volume, colour-grading, speed, scale
 * and time-offset values and a two-float offset, then creates a BlurPainter with glass id 0 whose
 * radius of 400 is clamped to 76.
 */
package brisalor.effect;

import com.miui.wallpaperglassshader.jar.R;

import miuix.mgl.MaterialEnums;

public class Gradient3D2Painter extends BasePainter {
    private BlurPainter mBlurPainter;

    @Override
    protected int getFragId() { return R.raw.gradient3d2; }

    public Gradient3D2Painter() {
        super();

        material.setFloat("uProgress", 1.0f);

        material.setFloat("lyricValue", 1.0f);
        material.setFloat("lowFreqVolume", 0.67f);
        material.setFloat("uBrightness", 1.0f);
        material.setFloat("uSaturate", 1.5f);
        material.setFloat("uContrast", 0.8f);
        material.setFloat("uSpeed", 0.2f);
        material.setFloat("uRenderScale", 1.0f);
        material.setFloat("uTimeOffset", 2000f);
        material.setFloatArray("offset", MaterialEnums.UniformFloatType.FLOAT2, new float[] {-0.1f, 0f});

        mBlurPainter = new BlurPainter(0);
        mBlurPainter.setRadius(400f);
    }
}

/*
 * Loads the 3D gradient shader with fixed octave and frequency and a random pattern in [0, 10),
 * then builds a Gradient2DPainter, which in turn builds its own BlurPainter.
 */
package brisalor.effect;

import com.miui.wallpaperglassshader.jar.R;

public class Gradient3DPainter extends BasePainter {
    private Gradient2DPainter mGradient2DPainter;

    @Override
    protected int getFragId() {
        return R.raw.gradient3d;
    }

    public Gradient3DPainter() {
        super();

        material.setFloat("uProgress", 1.0f);

        material.setFloat("uPattern", (float)(Math.random()* 10));
        material.setFloat("uOctave", 7.4f);
        material.setFloat("uFrequency", 0.9f);

        mGradient2DPainter = new Gradient2DPainter();
    }
}

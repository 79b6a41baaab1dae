/*
 * Painter for the R.raw.down fragment, built through the two-argument base constructor with the
 * flag false.
 */
package brisalor.effect.blur;

import com.miui.wallpaperglassshader.jar.R;

import brisalor.effect.BasePainter;

public class DownSamplePainter  extends BasePainter {

    @Override
    protected int getFragId() {
        return R.raw.down;
    }

    public DownSamplePainter(int sampleNum) {
        // sampleNum is passed through unchanged.
        super(sampleNum, false);
    }
}

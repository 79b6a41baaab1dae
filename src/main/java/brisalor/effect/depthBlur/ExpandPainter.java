/*
 * Painter that only supplies R.raw.expand as its fragment id and adds no material setup.
 */
package brisalor.effect.depthBlur;

import com.miui.wallpaperglassshader.jar.R;

import brisalor.effect.BasePainter;

public class ExpandPainter extends BasePainter {
    @Override
    protected int getFragId() {
        return R.raw.expand;
    }
}

/*
 * Uses the capsule fragment shader and holds two GeometryPainters, one built with isBig true and
 * one with false, both created after its own base setup.
 */
package brisalor.effect;

import com.miui.wallpaperglassshader.jar.R;

public class GeometryOutPainter extends BasePainter {
    GeometryPainter mGeometryPainter1 = new GeometryPainter(true);
    GeometryPainter mGeometryPainter2 = new GeometryPainter(false);

    public GeometryOutPainter() {
        super();
    }

    @Override
    protected int getFragId() {
        return R.raw.geometry_capsule_frag;
    }
}

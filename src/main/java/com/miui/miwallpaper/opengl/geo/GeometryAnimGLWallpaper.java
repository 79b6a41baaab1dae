/*
 * Extends the animated image wallpaper renderer with the uniform handles that the glass geometry
 * shader needs. After the base class has looked up its own uniforms, ten more are queried from the
 * program by name. The handles are stored in protected fields that subclasses can read when they
 * set uniform values.
 */
package com.miui.miwallpaper.opengl.geo;

import com.miui.miwallpaper.opengl.ImageGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;

public class GeometryAnimGLWallpaper extends AnimImageGLWallpaper {
    protected int uLodThres_Fac_Shadow_Highlight;
    protected int uDistance;
    protected int uPosT;
    protected int uSphereLens_Pos_Radius_NB;
    protected int uSphereLens2_Pos_Radius_NB;
    protected int uCapsuleLens_Pos_cosSin;
    protected int uCapsuleLens_Size_NB;
    protected int uRoundBoxLensRz_Pos_cosSin;
    protected int uRoundBoxLens_Size_NB_R;
    protected int uGlassScale_uInnerProgress;

    public GeometryAnimGLWallpaper(ImageGLProgram mProgram) {
        super(mProgram);
    }

    @Override
    protected void setupUniforms() {
        // The base lookups run first, so the handles this class adds sit on top of the inherited
        // ones in the same program.
        super.setupUniforms();
        // Each string must match a uniform name in the linked shader exactly. Calls that do not
        // depend on each other can run in any order.
        uDistance = mProgram.getUniformHandle("uDistance");
        uLodThres_Fac_Shadow_Highlight = mProgram.getUniformHandle("uLodThres_Fac_Shadow_Highlight");
        uPosT = mProgram.getUniformHandle("uPosT");
        uSphereLens_Pos_Radius_NB = mProgram.getUniformHandle("uSphereLens_Pos_Radius_NB");
        uSphereLens2_Pos_Radius_NB = mProgram.getUniformHandle("uSphereLens2_Pos_Radius_NB");
        uCapsuleLens_Pos_cosSin = mProgram.getUniformHandle("uCapsuleLens_Pos_cosSin");
        uCapsuleLens_Size_NB = mProgram.getUniformHandle("uCapsuleLens_Size_NB");
        uRoundBoxLensRz_Pos_cosSin = mProgram.getUniformHandle("uRoundBoxLensRz_Pos_cosSin");
        uRoundBoxLens_Size_NB_R = mProgram.getUniformHandle("uRoundBoxLens_Size_NB_R");
        uGlassScale_uInnerProgress = mProgram.getUniformHandle("uGlassScale_uInnerProgress");
    }
}

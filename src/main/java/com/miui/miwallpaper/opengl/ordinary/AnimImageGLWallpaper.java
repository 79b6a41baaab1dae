/*
 * Extends the base GL wallpaper with handles for the extra shader uniforms used by the animated
 * wallpaper, such as reveal, darkening, scaling and the MVP matrix. Each handle is looked up by
 * name from the program when uniforms are set up.
 */
package com.miui.miwallpaper.opengl.ordinary;

import com.miui.miwallpaper.opengl.ImageGLProgram;
import com.miui.miwallpaper.opengl.ImageGLWallpaper;

public class AnimImageGLWallpaper extends ImageGLWallpaper {

    public int uMVPMatrix;
    public int uResolution;
    public int uReveal;
    public int uDarken;
    public int uDarkMode;
    public int uScaleCenter;
    public int uScaleOffset;
    public int uIsNeedReverse;

    public AnimImageGLWallpaper(ImageGLProgram program) {
        super(program);
    }

    @Override
    protected void setupUniforms() {
        // Keeps the base class's own uniform lookup; dropping this call would leave the inherited
        // handles unset.
        super.setupUniforms();
        uReveal = mProgram.getUniformHandle("uReveal");
        uDarken = mProgram.getUniformHandle("uDarken");
        uDarkMode = mProgram.getUniformHandle("uDarkMode");
        uMVPMatrix = mProgram.getUniformHandle("uMVPMatrix");
        uScaleOffset = mProgram.getUniformHandle("uScaleOffset");
        uScaleCenter = mProgram.getUniformHandle("uScaleCenter");
        uResolution = mProgram.getUniformHandle("uResolution");
        uIsNeedReverse = mProgram.getUniformHandle("uIsNeedReverse");
    }
}

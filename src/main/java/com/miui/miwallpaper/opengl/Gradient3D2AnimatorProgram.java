/*
 * Animator for the Gradient3D2 GL program, adding nothing to GlassAnimatorProgram.
 */
package com.miui.miwallpaper.opengl;

public class Gradient3D2AnimatorProgram extends GlassAnimatorProgram {

    public Gradient3D2AnimatorProgram(Gradient3D2AnimGLProgram animGLProgram) {
        super(animGLProgram);
    }

}

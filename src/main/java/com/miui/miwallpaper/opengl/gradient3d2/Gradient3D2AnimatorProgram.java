/*
 * Glass animator tied to the 3D gradient program; it passes that program to the parent and adds
 * nothing.
 */
package com.miui.miwallpaper.opengl.gradient3d2;

import com.miui.miwallpaper.opengl.GlassAnimatorProgram;

public class Gradient3D2AnimatorProgram extends GlassAnimatorProgram {
    public Gradient3D2AnimatorProgram(Gradient3D2AnimGLProgram mGLProgram) {
        super(mGLProgram);
    }
}

/*
 * Calls that a renderer makes on an animated GL program, for each frame and at setup.
 */
package com.miui.miwallpaper.opengl;

/** A GL program driven by an animator: the renderer draws a frame and sets the program up. */
public interface IAnimGLProgram {
    void onDrawFrame();

    void useGLProgram();

    void setUpUniformAndAttr();

    void disposeTexture();
}

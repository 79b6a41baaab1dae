/*
 * Glass animator built with a null program, adding no behavior of its own.
 */
package com.miui.miwallpaper.opengl;

public class ZoomBlurAnimatorProgram extends GlassAnimatorProgram {

    protected ZoomBlurAnimatorProgram() {
        super(null);
    }

}

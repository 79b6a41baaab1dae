/*
 * Picks and drives a per-frame uniform animation for the glass effect. getMoruAnimInfoById maps a
 * type code to one of three animation kinds, each holding the wallpaper's uniform handles, the
 * glass parameters and two scalars. Each run call takes a reveal value: -1 restores the resting
 * uniforms through resetMoruAnim, and any other value updates one uniform. The GL calls need the
 * glass program to be current on the calling thread.
 */
package com.miui.miwallpaper.opengl;

import android.opengl.GLES20;

public class MoruGlassAnim {
    /**
     * Types 0, 1 and 4 give Refraction, 2 gives Prism, 3 gives ThinLine, and any other value falls
     * back to Prism.
     */
    public MoruAnim getMoruAnimInfoById(int type, MoruGlassImageGLWallpaper moruGlassImageGLWallpaper,
                                        MoruGlassParam moruGlassParam, float uNormalScaleX, float uDistance) {
        switch (type) {
            case 0:
            case 1:
                return new Refraction(moruGlassImageGLWallpaper, moruGlassParam,
                        uNormalScaleX, uDistance);
            case 2:
                return new Prism(moruGlassImageGLWallpaper, moruGlassParam,
                        uNormalScaleX, uDistance);
            case 3:
                return new ThinLine(moruGlassImageGLWallpaper, moruGlassParam,
                        uNormalScaleX, uDistance);
            case 4:
                return new Refraction(moruGlassImageGLWallpaper, moruGlassParam,
                        uNormalScaleX, uDistance);
        }
        return new Prism(moruGlassImageGLWallpaper, moruGlassParam,
                uNormalScaleX, uDistance);
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing MoruGlassAnim, which the
     * factory method supplies.
     */
    abstract class MoruAnim {
        public MoruGlassParam moruGlassParam;
        public MoruGlassImageGLWallpaper moruGlassImageGLWallpaper;
        public float uNormalScaleX;
        public float uDistance;

        MoruAnim(MoruGlassImageGLWallpaper moruGlassImageGLWallpaper, MoruGlassParam moruGlassParam,
                 float uNormalScaleX, float uDistance) {
            this.moruGlassParam = moruGlassParam;
            this.moruGlassImageGLWallpaper = moruGlassImageGLWallpaper;
            this.uNormalScaleX = uNormalScaleX;
            this.uDistance = uDistance;
        }

        public abstract void run(float reveal);

        /**
         * Resting state: normal offset at offsetX and x scale 1 / uNormalScaleX, which are the
         * values the animations below reach at reveal 1.
         */
        public void resetMoruAnim() {
            GLES20.glUniform2f(moruGlassImageGLWallpaper.uNormalOffsetXY, moruGlassParam.offsetX, 0);
            GLES20.glUniform4f(moruGlassImageGLWallpaper.uNormalScaleXYThickDis, 1 / uNormalScaleX,
                    1.0f, moruGlassParam.thickness, uDistance);
        }
    }

    class ThinLine extends MoruAnim {
        ThinLine(MoruGlassImageGLWallpaper moruGlassImageGLWallpaper, MoruGlassParam moruGlassParam,
                 float uNormalScaleX, float uDistance) {
            super(moruGlassImageGLWallpaper,moruGlassParam,uNormalScaleX,uDistance);
        }

        @Override
        public void run(float reveal) {
            if (reveal == -1) {
                resetMoruAnim();
            } else {
                // Shifts the normal map by (reveal - 1) * 0.6: reveal 0 starts 0.6 below offsetX,
                // reveal 0.5 is 0.3 below it, and reveal 1 lands on offsetX.
                GLES20.glUniform2f(moruGlassImageGLWallpaper.uNormalOffsetXY, moruGlassParam.offsetX + (reveal - 1) * 0.6f, 0);

            }
        }
    }

    class Refraction extends MoruAnim {
        Refraction(MoruGlassImageGLWallpaper moruGlassImageGLWallpaper, MoruGlassParam moruGlassParam,
                 float uNormalScaleX, float uDistance){
            super(moruGlassImageGLWallpaper,moruGlassParam,uNormalScaleX,uDistance);
        }

        @Override
        public void run(float reveal) {
            if (reveal == -1) {
                resetMoruAnim();
            } else {
                // The same shift as ThinLine, ending at offsetX when reveal is 1.
                GLES20.glUniform2f(moruGlassImageGLWallpaper.uNormalOffsetXY, moruGlassParam.offsetX + (reveal - 1) * 0.6f, 0);
            }
        }
    }

    class Prism extends MoruAnim {
        Prism(MoruGlassImageGLWallpaper moruGlassImageGLWallpaper, MoruGlassParam moruGlassParam,
              float uNormalScaleX, float uDistance){
            super(moruGlassImageGLWallpaper,moruGlassParam,uNormalScaleX,uDistance);
        }

        @Override
        public void run(float reveal) {
            if (reveal == -1) {
                resetMoruAnim();
            } else {
                // Moves the x-scale divisor from uNormalScaleX - 0.02 at reveal 0 to uNormalScaleX
                // at reveal 1; with uNormalScaleX 2, the uniform goes from about 0.505 to 0.5.
                GLES20.glUniform4f(moruGlassImageGLWallpaper.uNormalScaleXYThickDis, 1 / (uNormalScaleX - 0.02f + (0.02f * reveal)),
                        1.0f, moruGlassParam.thickness, uDistance);
            }
        }
    }
}

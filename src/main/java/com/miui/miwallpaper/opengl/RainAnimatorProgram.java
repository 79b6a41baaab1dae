/*
 * Glass animator for a RainAnimGLProgram that also keeps its own typed reference to that program.
 */
package com.miui.miwallpaper.opengl;

public class RainAnimatorProgram extends GlassAnimatorProgram {
   private RainAnimGLProgram mRainAnimGLProgram;

   public RainAnimatorProgram(RainAnimGLProgram rainAnimGLProgram) {
       super(rainAnimGLProgram);
       this.mRainAnimGLProgram = rainAnimGLProgram;
   }

}

/*
 * Adds a frame counter and a flag that tells whether a Folme transition runs to the animator; the
 * counter rises once per drawn frame until resetFrameCount sets it back to 0.
 */
package com.miui.miwallpaper.opengl;

import com.miui.miwallpaper.opengl.ordinary.AnimatorProgram;

/**
 * Animator of a glass effect program: subclasses drive the effect's values with Folme transitions
 * and refresh the renderer on each update.
 */
public class GlassAnimatorProgram extends AnimatorProgram {

    /** True while a Folme transition of this animator runs. */
    public volatile boolean isFolmeAnimIsRuning;
    /** Makes the animated value names of this animator unique among animators sharing a target. */
    protected final int mHashCode = System.identityHashCode(this);

    public GlassAnimatorProgram(GlassAnimGLProgram program) {
        super(program);
    }

    /** Frames drawn since the animation was last reset. */
    protected int mFrameCount;

    @Override
    public void onDrawFrame() {
        // Counted before the frame is drawn, so during the first frame after a reset the count
        // already reads 1.
        mFrameCount++;
        super.onDrawFrame();
    }

    public void resetFrameCount() {
        mFrameCount = 0;
    }

    public boolean isFolmeAnimRunning() {
        return isFolmeAnimIsRuning;
    }
}

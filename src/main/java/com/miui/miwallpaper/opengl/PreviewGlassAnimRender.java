/*
 * Sends every animator callback straight to the host surface as a redraw request, and starts the
 * effect's show animation once the glass renderer has created its surface, so the preview draws
 * only when the animation moves.
 */
package com.miui.miwallpaper.opengl;

import android.graphics.Bitmap;

import com.miui.miwallpaper.opengl.ordinary.AnimatorProgram;

/**
 * The editor's preview of a glass effect: the effect shows itself once the surface is ready, and
 * each animated frame asks the surface (requestRender) to draw again.
 */
public class PreviewGlassAnimRender extends GlassRenderer {

    public PreviewGlassAnimRender(AnimatorProgram animator, Bitmap bitmap, Runnable requestRender) {
        super(animator, bitmap);
        // The updateTexture argument is ignored: any callback, whatever it reports, only asks the
        // surface for a new frame.
        animator.setCallBack(updateTexture -> requestRender.run());
    }

    @Override
    public void onSurfaceCreated() {
        super.onSurfaceCreated();
        mAnimator.diffEffectShowAnim();
    }
}

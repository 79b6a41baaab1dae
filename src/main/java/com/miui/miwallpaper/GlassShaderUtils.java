/*
 * Maps the scale and translation of an android.graphics.Matrix onto a GlassRenderer.
 * setInitScaleAndTranslate stores the matrix's starting scale and translation on the renderer.
 * setTransformMatrix later divides the current values by those stored ones, so the initial capture
 * must happen first. The renderer then gets the inverse of the relative scale, plus a translation
 * offset from the starting position. That offset is normalised by the view size, scaled by entries
 * 0 and 5 of the renderer's matrix, and by the relative scale.
 */
package com.miui.miwallpaper;

import android.graphics.Matrix;
import android.view.TextureView;

import com.miui.miwallpaper.opengl.GlassRenderer;

public class GlassShaderUtils {

    /**
     * Reads the nine matrix values in row-major order: index 0 and 4 are the x and y scale, and
     * index 2 and 5 are the x and y translation.
     */
    public static void setInitScaleAndTranslate(Matrix matrix, GlassRenderer glassRenderer) {
        float[] values = new float[9];
        matrix.getValues(values);
        glassRenderer.initTranslateX = values[2];
        glassRenderer.initTranslateY = values[5];
        glassRenderer.initScaleXI = values[0];
        glassRenderer.initScaleYI = values[4];
    }

    public static void setTransformMatrix(Matrix matrix, TextureView textureView, GlassRenderer glassRenderer) {
        // Entries 0 and 5 of the renderer's matrix scale the view's width and height, giving the
        // extents that normalise the translation below.
        float[] rendererMatrix = glassRenderer.getMatrix(glassRenderer.getBitmap(), textureView.getWidth(), textureView.getHeight());
        float width = ((float) textureView.getWidth()) * rendererMatrix[0];
        float height = ((float) textureView.getHeight()) * rendererMatrix[5];
        float[] values = new float[9];
        matrix.getValues(values);
        // Matrix values: [0] scale x, [4] scale y, [2] translate x, [5] translate y
        float scaleX = values[0];
        float scaleY = values[4];
        float translateX = values[2];
        float translateY = values[5];

        float relativeScaleX = scaleX / glassRenderer.initScaleXI;
        float relativeScaleY = scaleY / glassRenderer.initScaleYI;

        // A zero relative scale would make the reciprocal infinite, so it falls back to 1. For
        // example, a starting scale of 2 and a current scale of 3 give a relative scale of 1.5, so
        // setScale receives about 0.667.
        float safeScaleX = relativeScaleX == 0.0f ? 1.0f : relativeScaleX;
        float safeScaleY = relativeScaleY == 0.0f ? 1.0f : relativeScaleY;

        glassRenderer.setScale(1.0f / safeScaleX, 1.0f / safeScaleY);
        // Negated displacement over the scaled extent. For example, an extent of 1080 and
        // translateX moved from 0 to -540 at relative scale 1 give 540 / 1080 = 0.5.
        glassRenderer.setTranslate((-(translateX - glassRenderer.initTranslateX)) / (width * safeScaleX),
                (-(translateY - glassRenderer.initTranslateY)) / (height * safeScaleY));
    }
}

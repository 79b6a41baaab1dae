/*
 * Places a sphere lens and a rounded-box lens over the wallpaper and sends their parameters to the
 * shaders. The surface callbacks scale lens sizes to the screen's longer side and work out the
 * ratio and offset that map path coordinates to pixels. On each draw, the fraction set by
 * animateGeoPos picks the lens positions from the shared polylines and the box rotation from the
 * cube keyframe table. These are uploaded with the inner progress from animateGeoIOR and the glass
 * scale from the MVP matrix. getImageGLWallpaper must run before the callbacks, because they read
 * uniform locations from the object it creates.
 */
package com.miui.miwallpaper.opengl.geo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES30;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;
import com.miui.wallpaperglassshader.jar.R;

public class LSphereAndRoundGeo extends GlassAnimGLProgram {
    /**
     * Sphere lens radius; each surface callback replaces it with 888 times the screen scale.
     */
    private float sRadInit = 888;
    private float rSizeInit = 2606;
    /**
     * Fraction along the motion paths: 0 gives each path's first point and 1 its last.
     */
    private float uPosT;

    private double[][] segmentsRotation = new double[1024][2];
    /**
     * Frame that path coordinates are given in: points are shifted by x and y, then scaled so the
     * 576.24 height spans the screen's longer side.
     */
    private double x = 85.57f;
    private double y = 111.01f;
    private double width = 259.31f;
    private double height = 576.24f;

    private float mGlassScaleX;
    private float mGlassScaleY;

    private float mRatio;
    private float[] mImageOffset;

    private double[][][] segmentsLocation;

    private GeometryAnimGLWallpaper mGeoAnimGLWallpaper;

    public LSphereAndRoundGeo(Context context) {
        super(context);
        segmentsLocation = GeoAnimatorPosData.polylines;
        segmentsRotation = GeoAnimatorPosData.rotationCube;
    }

    @Override
    public void onSurfaceCreated(Bitmap mBitmap) {
        super.onSurfaceCreated(mBitmap);

        // Scale against a 2400-pixel longer side: a 1080x2400 screen gives 1.0, so the box is 2606
        // across, its radius min(110, 1303) = 110 and the sphere radius 888.
        float screenWidth = mScreenSize.width() > mScreenSize.height() ? mScreenSize.width() : mScreenSize.height();
        float screenScale = 1.0f * screenWidth / 2400.0f;

        float largerRadius = screenScale * Math.min(110, rSizeInit / 2);
        float largerSize = screenScale * rSizeInit;
        float distance = screenScale * 674.0f;
        sRadInit = screenScale * 888.0f;

        mImageOffset = new float[2];
        // On a 1080x2400 screen, mRatio = 2400/576.24 ≈ 4.165 and the scaled width 259.31*4.165 ≈
        // 1080, so both offsets come out near 0.
        if (mScreenSize.width() > mScreenSize.height()) {
            mRatio = (float) (1.0f * mScreenSize.width() / height);
        } else {
            mRatio = (float) (1.0f * mScreenSize.height() / height);
        }
        mImageOffset[0] = (float) ((mScreenSize.width() - width * mRatio) * 0.5);
        mImageOffset[1] = (float) ((mScreenSize.height() - height * mRatio) * 0.5);

        GLES30.glUniform4f(mGeoAnimGLWallpaper.uRoundBoxLens_Size_NB_R, .5f * largerSize, largerSize, 0.64f, largerRadius);
        GLES30.glUniform1f(mGeoAnimGLWallpaper.uDistance, distance);
        GLES30.glUniform4f(mGeoAnimGLWallpaper.uLodThres_Fac_Shadow_Highlight, 0.5f, 4, 0.08f, 0.36f);
        GLES30.glUniform3f(mGeoAnimGLWallpaper.uGlassScale_uInnerProgress, mGlassScaleX, mGlassScaleY, mProgress);

    }

    @Override
    public void onSurfaceChanged(int surfaceWidth, int surfaceHeight) {
        super .onSurfaceChanged(surfaceWidth, surfaceHeight);

        float screenWidth = mScreenSize.width() > mScreenSize.height() ? mScreenSize.width() : mScreenSize.height();
        float screenScale = 1.0f * screenWidth / 2400.0f;

        float largerRadius = screenScale * Math.min(110, rSizeInit / 2);
        float largerSize = screenScale * rSizeInit;
        float distance = screenScale * 674.0f;
        sRadInit = screenScale * 888.0f;

        mImageOffset = new float[2];
        if (mScreenSize.width() > mScreenSize.height()) {
            mRatio = (float) (1.0f * mScreenSize.width() / height);
        } else {
            mRatio = (float) (1.0f * mScreenSize.height() / height);
        }
        mImageOffset[0] = (float) ((mScreenSize.width() - width * mRatio) * 0.5);
        mImageOffset[1] = (float) ((mScreenSize.height() - height * mRatio) * 0.5);

        // glUniform writes only to the program in use, so useCreateGLProgram is called before
        // these two uniforms are set.
        useCreateGLProgram();
        GLES30.glUniform4f(mGeoAnimGLWallpaper.uRoundBoxLens_Size_NB_R, .5f * largerSize, largerSize, 0.7f, largerRadius);
        GLES30.glUniform1f(mGeoAnimGLWallpaper.uDistance, distance);
    }

    @Override
    public AnimImageGLWallpaper getImageGLWallpaper()  {
        // Kept so the surface callbacks and the draw code can read its uniform locations; each
        // call replaces it.
        mGeoAnimGLWallpaper = new GeometryAnimGLWallpaper(this);
        return mGeoAnimGLWallpaper;
    }

    @Override
    protected int getVertexShader() {
        return R.raw.geometry_round_vertex;
    }

    @Override
    protected int getFragmentShader() {
        return R.raw.geometry_round_frag;
    }

    public void animateGeoIOR(float ior)  {
        mProgress = ior;
    }

    public void animateGeoPos(float posT) {
        uPosT = posT;
    }

    @Override
    public void glProgramDrawEffectUniform(boolean srgb, int animGlassMode, boolean surfaceChanged) {
        super.glProgramDrawEffectUniform(srgb, animGlassMode, surfaceChanged);

        // Only entries 2 and 3 of the shared polylines are read here, so that data needs at least
        // four paths.
        double[][] points = getPointsAtFraction(uPosT, segmentsLocation);
        double rotateAngle = getRotationAtFraction(uPosT, segmentsRotation);

        // Path point to pixels: subtract the frame origin, scale by mRatio, then add the centering
        // offset.
        float sphereX = (float) ((points[3][0] - x) * mRatio) + mImageOffset[0];
        float sphereY = (float) ((points[3][1] - y) * mRatio) + mImageOffset[1];
        float roundX = (float) ((points[2][0] - x) * mRatio) + mImageOffset[0];
        float roundY = (float) ((points[2][1] - y) * mRatio) + mImageOffset[1];

        GLES30.glUniform3f(mGeoAnimGLWallpaper.uGlassScale_uInnerProgress, mGlassScaleX, mGlassScaleY, mProgress);
        GLES30.glUniform4f(mGeoAnimGLWallpaper.uSphereLens_Pos_Radius_NB, sphereX, sphereY, sRadInit, 0.9f);
        // Rotation values are in degrees; the shader gets their cosine and sine.
        GLES30.glUniform4f(mGeoAnimGLWallpaper.uRoundBoxLensRz_Pos_cosSin, roundX, roundY, (float) Math.cos(Math.toRadians(rotateAngle)), (float) Math.sin(Math.toRadians(rotateAngle)));

    }


    /**
     * Returns, for each polyline, the point at fraction t of its length. Whole segments are
     * skipped while the running length stays below t times the total, and the point is
     * interpolated inside the segment reached. The search stops at the last segment, so t above 1
     * extrapolates past the end. Example: (0,0),(3,4),(3,10) has lengths 5 and 6; t=0.5 targets
     * 5.5, skips the first segment and gives (3, 4.5).
     */
    private double[][] getPointsAtFraction(double t, double[][][] polylinePoints) {
        double[][] points = new double[polylinePoints.length][2];
        for (int i = 0; i < polylinePoints.length; i++) {
            double totalLength = 0;
            // Each polyline needs two or more points; with one, this array is empty and reading
            // segmentLengths[0] below throws.
            double[] segmentLengths = new double[polylinePoints[i].length - 1];
            for (int j = 0; j < polylinePoints[i].length - 1; j++) {
                double deltaX = polylinePoints[i][j + 1][0] - polylinePoints[i][j][0];
                double deltaY = polylinePoints[i][j + 1][1] - polylinePoints[i][j][1];
                double segmentLength = Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));
                segmentLengths[j] = segmentLength;
                totalLength += segmentLength;
            }

            double fraction = t * totalLength;
            double accumulatedLength = 0;
            int index = 0;
            while (index < polylinePoints[i].length - 2 && accumulatedLength + segmentLengths[index] < fraction) {
                accumulatedLength += segmentLengths[index];
                index++;
            }

            double segmentT = (fraction - accumulatedLength) / segmentLengths[index];
            double x1 = polylinePoints[i][index][0];
            double y1 = polylinePoints[i][index][1];
            double x2 = polylinePoints[i][index + 1][0];
            double y2 = polylinePoints[i][index + 1][1];
            double x = x1 + segmentT * (x2 - x1);
            double y = y1 + segmentT * (y2 - y1);
            points[i][0] = x;
            points[i][1] = y;
        }
        return points;
    }

    /**
     * Treats rows as (position, value) keyframes and linearly interpolates the value at fraction t
     * of the first column's total span. Example: rows (0,0),(10,90),(20,180) with t=0.25 target 5,
     * stay halfway through the first segment and return 45.
     */
    private double getRotationAtFraction(double t, double[][] polylinePoints) {
        double totalWidth = 0;
        double[] segmentWidths = new double[polylinePoints.length - 1];

        for (int i = 0; i < polylinePoints.length - 1; i++) {
            double segmentWidth = polylinePoints[i + 1][0] - polylinePoints[i][0];
            segmentWidths[i] = segmentWidth;
            totalWidth += segmentWidth;
        }
        double targetWidth = t * totalWidth;
        double accumulatedWidth = 0;
        int index = 0;
        while (index < polylinePoints.length - 2 && accumulatedWidth + segmentWidths[index] < targetWidth) {
            accumulatedWidth += segmentWidths[index];
            index++;
        }

        double segmentT = (targetWidth - accumulatedWidth) / segmentWidths[index];

        double y1 = polylinePoints[index][1];
        double y2 = polylinePoints[index + 1][1];

        return y1 + segmentT * (y2 - y1);
    }

    @Override
    public void updateMVPMatrix(int viewW, int viewH, Rect displayRect) {
        super.updateMVPMatrix(viewW, viewH, displayRect);
        // Elements 0 and 5 are the x and y diagonal terms of the column-major 4x4 matrix; until
        // this runs both scales stay 0.
        mGlassScaleX = mMVPMatrix[0];
        mGlassScaleY = mMVPMatrix[5];
    }

}

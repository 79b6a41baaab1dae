/*
 * Holds static tables only: four three-point lens paths, and two rotation curves given as
 * {fraction, degrees} pairs at fractions 0, 0.5 and 1.
 */
package com.miui.miwallpaper.opengl.geo;

/**
 * Paths of the geometry glass lenses, in the coordinates of the geometry frame (0..1000 wide,
 * 0..2000 high): one polyline per lens (the capsule, the cube, the round box and the sphere), and
 * the turn of the cube and the capsule in degrees along the way ({fraction, angle} points).
 */
public final class GeoAnimatorPosData {

    public static final double[][][] polylines = {
            {{200, 400}, {500, 700}, {800, 400}},
            {{800, 1600}, {500, 1300}, {200, 1600}},
            {{150, 1000}, {500, 900}, {850, 1000}},
            {{850, 600}, {500, 1000}, {150, 1400}},
    };

    /**
     * The cube makes a quarter turn: 0 degrees at the start, 45 half way and 90 at the end.
     */
    public static final double[][] rotationCube = {{0, 0}, {0.5, 45}, {1, 90}};

    /**
     * The capsule turns the other way: -30 degrees half way and -60 at the end.
     */
    public static final double[][] rotationCapsule = {{0, 0}, {0.5, -30}, {1, -60}};

    /**
     * A private constructor, so the class is never instantiated and only its tables are used.
     */
    private GeoAnimatorPosData() {
    }
}

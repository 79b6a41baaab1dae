/*
 * Sets up the capsule geometry shaders for one of two lens layouts chosen by isBig, which also
 * picks glass id 0 or 1 for the material key. The constructor scales the sphere radii to screen
 * width and loads the lens, blend and lighting uniforms. It then parses a raw JSON resource
 * holding a frame rectangle and point polylines into the frame fields and segments.
 */
package brisalor.effect;

import android.content.Context;
import android.util.Log;

import com.miui.wallpaperglassshader.jar.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import miuix.mgl.MaterialEnums;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeometryPainter extends BasePainter {

    private float rRzInit = -0.67f;
    private float cRzInit = 1.134464f;
    private float sRadInit = 888;
    private float sRad2Init = 470.5f;
    private float[] rSizeInit = { 2606, 2606 ,2606 };
    private float[] cSizeInit = { 420, 1137 };

    private double width;
    private double height;
    private double x;
    private double y;
    /**
     * Room for 4 polylines of 1024 points, each an x, y pair.
     */
    private double[][][] segments = new double[4][1024][2];

    public GeometryPainter(boolean isBig) {
        super(isBig ? 0 : 1, false);

        // Radii are given for a 1080-pixel-wide screen; at 1440 they become 1184 and about 627.3.
        // These fields are set here because field initializers ran once super() returned.
        sRadInit *= mScreenRect.width() / 1080f;
        sRad2Init *= mScreenRect.width() / 1080f;

        // Each layout zeroes the other's sizes: big keeps the second sphere radius and the 420 by
        // 1137 capsule, small keeps the first sphere radius and a 110 round-box radius.
        material.setFloat("uSphereLensRadius", isBig ? 0 : sRadInit);
        material.setFloat("uSphereLensRadius2", isBig ? sRad2Init : 0);
        material.setFloatArray("uCapsuleLensSize", MaterialEnums.UniformFloatType.FLOAT2, isBig ? new float[] {cSizeInit[0], cSizeInit[1]} : new float[] {0,0});
        material.setFloat("uCapsuleLensRz", cRzInit);
        material.setFloatArray("uRoundBoxLensSize", MaterialEnums.UniformFloatType.FLOAT3, rSizeInit);
        material.setFloat("uRoundBoxLensRadius", isBig ? 0 : 110);
        material.setFloat("uRoundBoxLensRz", rRzInit);
        material.setFloat("uRoundBoxLensNormalBlend", 0.34f);

        material.setFloat("uDistance", 674);
        material.setFloat("uFuckaway", mProgress);

        material.setFloat("uSphereLensNormalBlend", 0.83f);
        material.setFloat("uSphereLensNormalBlend2", 0.83f);
        material.setFloat("uCapsuleLensNormalBlend", 0.64f);
        material.setFloat("uRoundBoxLensNormalBlend", 0.34f);

        material.setFloat("uLodThreshold", 0.5f);
        material.setFloat("uLodFactor", 4f);
        material.setFloat("uHighlight", 0.07f);
        material.setFloat("uShadow", 0.07f);

        // A random value in [0, 1).
        material.setFloat("uPosT", (float)Math.random());

        parseJsonFromFile(mContext, R.raw.geo_pos);
    }

    @Override
    protected int getVertId() {
        return R.raw.geometry_capsule_vertex;
    }

    @Override
    protected int getFragId() {
        return R.raw.geometry_capsule_frag;
    }

    /**
     * Reads the resource as UTF-8, takes width, height, x and y from "frame", then copies each
     * "polylines" entry's points into segments by index. An IOException or JSONException,
     * including a missing key, is logged and stops parsing, keeping whatever was set before it.
     * The input must fit the 4 by 1024 segments array.
     */
    public void parseJsonFromFile(Context context, int resourceId) {
        try {
            InputStream inputStream = context.getResources().openRawResource(resourceId);
            StringBuilder jsonBuilder = new StringBuilder();
            // try-with-resources closes the reader and the stream under it.
            try (BufferedReader reader =
                    new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 1024)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    jsonBuilder.append(line).append("\n");
                }
            }
            String jsonString = jsonBuilder.toString();
            JSONObject jsonObject = new JSONObject(jsonString);

            // Parse frame data.
            JSONObject frameObject = jsonObject.getJSONObject("frame");
            width = frameObject.getDouble("width");
            height = frameObject.getDouble("height");
            x = frameObject.getDouble("x");
            y = frameObject.getDouble("y");

            // Parse polylines data.
            JSONArray polylinesArray = jsonObject.getJSONArray("polylines");
            for (int i = 0; i < polylinesArray.length(); i++) {
                JSONArray segmentArray = polylinesArray.getJSONArray(i);
                for (int j = 0; j < segmentArray.length(); j++) {
                    JSONObject point = segmentArray.getJSONObject(j);
                    segments[i][j][0] = point.getDouble("x");
                    segments[i][j][1] = point.getDouble("y");
                }
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            Log.e("GeometryPainter", "Error parsing JSON file", e);
        }
    }
}

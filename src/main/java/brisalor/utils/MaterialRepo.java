/*
 * Builds shader programs from raw text resources and keeps one Shader and one RenderMaterial per
 * MKey, creating each on first request. getRenderMaterial builds its material on getShader's
 * result, and both methods lock the same instance. Each call for a full-screen quad returns a new
 * Primitive over a copy of one of two fixed vertex arrays.
 */
package brisalor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import miuix.mgl.Primitive;
import miuix.mgl.RenderMaterial;
import miuix.mgl.Shader;

/**
 * The shaders and materials of the painters, made once per key (vertex shader, fragment shader,
 * glass id) from the raw shader resources, and the full-screen quads they draw.
 */
public class MaterialRepo {
    private static final String TAG = "MaterialRepo";
    /**
     * Created when the class loads, so getInstance needs no lock or null check.
     */
    private static final MaterialRepo INSTANCE = new MaterialRepo();

    /** x, y, u, v of two triangles covering the screen. */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, 1f, 1f, 1f, 1f,
            1f, 1f, 1f, 1f, -1f, 1f, 0f, 1f, -1f, -1f, 0f, 0f
    };
    /** The same quad with v flipped, for textures stored upside down (FBO results). */
    private static final float[] QUAD_REVERSE_UV = {
            -1f, -1f, 0f, 1f, 1f, -1f, 1f, 1f, 1f, 1f, 1f, 0f,
            1f, 1f, 1f, 0f, -1f, 1f, 0f, 0f, -1f, -1f, 0f, 1f
    };

    /** Identifies a painter's shader program. */
    public static class MKey {
        public final int vertId;
        public final int fragId;
        public final int glassId;

        public MKey(int vertId, int fragId, int glassId) {
            this.vertId = vertId;
            this.fragId = fragId;
            this.glassId = glassId;
        }

        /**
         * All three ids must match; keys built separately from the same ids find the same map
         * entry.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof MKey)) {
                return false;
            }
            MKey k = (MKey) o;
            return vertId == k.vertId && fragId == k.fragId && glassId == k.glassId;
        }

        @Override
        public int hashCode() {
            // Hashes exactly the fields equals compares, so equal keys land in the same HashMap
            // bucket.
            return Objects.hash(vertId, fragId, glassId);
        }
    }

    /**
     * Both maps are read and written only inside synchronized methods of this instance.
     */
    private final Map<MKey, Shader> mShaders = new HashMap<>();
    private final Map<MKey, RenderMaterial> mMaterials = new HashMap<>();

    public static MaterialRepo getInstance() {
        return INSTANCE;
    }

    public synchronized Shader getShader(MKey key) {
        Shader shader = mShaders.get(key);
        if (shader == null) {
            Context context = PublicParam.getContext();
            // The name joins the three ids, so key (12, 34, 0) is named "12_34_0".
            shader = new Shader(key.vertId + "_" + key.fragId + "_" + key.glassId,
                    read(context, key.vertId), read(context, key.fragId));
            mShaders.put(key, shader);
        }
        return shader;
    }

    /** The material of key; each key has one, shared by the painters using it. */
    public synchronized RenderMaterial getRenderMaterial(MKey key) {
        RenderMaterial material = mMaterials.get(key);
        if (material == null) {
            // Runs under the lock getRenderMaterial already holds; getShader's lock is reentrant,
            // so there is no deadlock.
            material = new RenderMaterial(getShader(key));
            mMaterials.put(key, material);
        }
        return material;
    }

    public Primitive getDefaultPrimitive() {
        // The clone gives each Primitive its own array, so changing one doesn't alter QUAD or
        // other quads.
        return new Primitive(QUAD.clone(), 4);
    }

    public Primitive getDefaultPrimitiveReverseUV() {
        return new Primitive(QUAD_REVERSE_UV.clone(), 4);
    }

    private static String read(Context context, int resId) {
        // With no context or no resource id, no resource is opened and the empty source is
        // returned.
        if (context == null || resId == 0) {
            return "";
        }
        try (InputStream in = context.getResources().openRawResource(resId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            StringBuilder source = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line ends, so each line gets its newline back and the source
                // keeps its line structure.
                source.append(line).append('\n');
            }
            return source.toString();
        } catch (IOException | Resources.NotFoundException e) {
            Log.e(TAG, "cannot read shader " + resId, e);
            return "";
        }
    }
}

// Stand-in for the outside renderer miuix.mgl.RenderMaterial: the uniform values and blend factors of a material
// (a plain stand-in that keeps the values; the renderer itself is not rebuilt).
package miuix.mgl;

import java.util.HashMap;
import java.util.Map;

public class RenderMaterial {

    public enum BlendFuncFactor {
        ZERO,
        ONE,
        SRC_COLOR,
        ONE_MINUS_SRC_COLOR,
        SRC_ALPHA,
        ONE_MINUS_SRC_ALPHA,
        DST_ALPHA,
        ONE_MINUS_DST_ALPHA,
        DST_COLOR,
        ONE_MINUS_DST_COLOR
    }

    private final Shader mShader;
    private final Map<String, float[]> mFloats = new HashMap<>();
    private final Map<String, MaterialEnums.UniformFloatType> mTypes = new HashMap<>();
    private final Map<String, Boolean> mBools = new HashMap<>();
    private BlendFuncFactor mBlendSrc = BlendFuncFactor.ONE;
    private BlendFuncFactor mBlendDst = BlendFuncFactor.ZERO;

    public RenderMaterial(Shader shader) {
        mShader = shader;
    }

    public Shader getShader() {
        return mShader;
    }

    public void setFloat(String name, float value) {
        mFloats.put(name, new float[]{value});
        mTypes.put(name, MaterialEnums.UniformFloatType.FLOAT1);
    }

    public void setFloatArray(String name, MaterialEnums.UniformFloatType type, float[] values) {
        mFloats.put(name, values.clone());
        mTypes.put(name, type);
    }

    public void setBool(String name, boolean value) {
        mBools.put(name, value);
    }

    public float[] getFloatArray(String name) {
        return mFloats.get(name);
    }

    public boolean getBool(String name) {
        return Boolean.TRUE.equals(mBools.get(name));
    }

    public void setBlendFunc(BlendFuncFactor src, BlendFuncFactor dst) {
        mBlendSrc = src;
        mBlendDst = dst;
    }

    public BlendFuncFactor getBlendSrc() {
        return mBlendSrc;
    }

    public BlendFuncFactor getBlendDst() {
        return mBlendDst;
    }
}

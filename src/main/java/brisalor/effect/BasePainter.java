/*
 * Base for the painters here: each constructor reads the context and screen rectangle, allocates a
 * screen-sized result FBO, then calls init. init builds a MaterialRepo key from getVertId,
 * getFragId and mGlassId, then fetches the shader, material and primitive for it. Subclasses pick
 * shaders by overriding those hooks and set their own uniforms on material after super() returns.
 * The hooks run inside the base constructor, before any subclass field initializer, so an override
 * may rely only on constants or base fields.
 */
package brisalor.effect;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.Matrix;

import com.miui.miwallpaper.util.EffectSystemSettingUtils;
import com.miui.miwallpaper.util.ScreenUtils;
import com.miui.wallpaperglassshader.jar.R;

import brisalor.utils.FBO;
import brisalor.utils.MaterialRepo;
import brisalor.utils.PublicParam;

import miuix.mgl.MaterialEnums;
import miuix.mgl.Primitive;
import miuix.mgl.RenderMaterial;
import miuix.mgl.Shader;

public class BasePainter implements IPainter {
    private static final String U_MVP =  "uMVPMatrix";
    private static final String U_RESOLUTION =  "uResolution";

    /**
     * Carries shader ids that start at -1 and a blend pair of SRC_ALPHA and ONE_MINUS_SRC_ALPHA,
     * which is ordinary alpha blending.
     */
    public static class Builder {
        protected int vertId = -1;
        protected int fragId = -1;
        protected int compId = -1;

        RenderMaterial.BlendFuncFactor blendSRC = RenderMaterial.BlendFuncFactor.SRC_ALPHA;
        RenderMaterial.BlendFuncFactor blendDST = RenderMaterial.BlendFuncFactor.ONE_MINUS_SRC_ALPHA;
    }

    protected final String TAG = this.getClass().getSimpleName();
    protected final Context mContext;

    protected float[] iMatrix = new float[16];
    protected RenderMaterial material;
    protected volatile MaterialRepo.MKey key;

    protected Shader shader;
    protected Primitive primitive;

    protected Rect mScreenRect;
    protected volatile FBO mResultFBO;

    protected final boolean isFold = EffectSystemSettingUtils.IS_FOLD_DEVICE;

    protected int mGlassId;
    protected boolean mIsTurnOnBlur;
    protected volatile float mProgress = 0.0f;

    /**
     * Leaves mGlassId at 0 and mIsTurnOnBlur false, so the key and any shader hook see those
     * values.
     */
    public BasePainter()
    {
        mContext = PublicParam.getContext();
        mScreenRect = ScreenUtils.getScreenRect(mContext);
        mResultFBO = new FBO(mScreenRect.width(), mScreenRect.height(), false);

        init();
    }

    public BasePainter(int glassId, boolean isTurnOnBlur)
    {
        // These assignments must stay before init(), since initMKey and the shader hooks read them
        // there.
        mGlassId = glassId;
        mIsTurnOnBlur = isTurnOnBlur;

        mContext = PublicParam.getContext();
        mScreenRect = ScreenUtils.getScreenRect(mContext);
        mResultFBO = new FBO(mScreenRect.width(), mScreenRect.height(), false);

        init();
    }

    private void init() {
        // The key must exist before the repository lookups, which are keyed by it.
        initMKey();
        shader = MaterialRepo.getInstance().getShader(key);
        material = MaterialRepo.getInstance().getRenderMaterial(key);

        primitive = initPrimitive();

        // An identity MVP leaves vertex positions unchanged.
        Matrix.setIdentityM(iMatrix, 0);
        material.setFloatArray(U_MVP, MaterialEnums.UniformFloatType.MAT4, iMatrix);

        // Screen size as a float pair, e.g. 1080 by 2400 gives {1080, 2400}.
        material.setFloatArray(U_RESOLUTION, MaterialEnums.UniformFloatType.FLOAT2, new float[] {(float)mScreenRect.width(), (float)mScreenRect.height()});
    }

    protected void initMKey() {
        key = new MaterialRepo.MKey(getVertId(), getFragId(), mGlassId);
    }

    protected int getVertId() {
        return R.raw.vertex_shader;
    }

    protected int getFragId() {
        return 0;
    }

    protected Primitive initPrimitive() {
        return MaterialRepo.getInstance().getDefaultPrimitive();
    }
}

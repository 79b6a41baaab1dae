// Stand-in for the outside renderer miuix.mgl.Texture: a GL texture name and its wrap mode (set with GLES20 on the
// GL thread that owns the texture).
package miuix.mgl;

import android.opengl.GLES20;

public class Texture {

    public enum TextureWrapMod {
        CLAMP_TO_EDGE(GLES20.GL_CLAMP_TO_EDGE),
        REPEAT(GLES20.GL_REPEAT),
        MIRRORED_REPEAT(GLES20.GL_MIRRORED_REPEAT);

        public final int glValue;

        TextureWrapMod(int glValue) {
            this.glValue = glValue;
        }
    }

    protected int mTextureId;
    protected final int mTarget;

    protected Texture(int target) {
        mTarget = target;
    }

    public int getTextureID() {
        return mTextureId;
    }

    public void setWrapMod(TextureWrapMod mode) {
        if (mTextureId == 0) {
            return;
        }
        GLES20.glBindTexture(mTarget, mTextureId);
        GLES20.glTexParameteri(mTarget, GLES20.GL_TEXTURE_WRAP_S, mode.glValue);
        GLES20.glTexParameteri(mTarget, GLES20.GL_TEXTURE_WRAP_T, mode.glValue);
    }

    public void release() {
        if (mTextureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = 0;
        }
    }
}

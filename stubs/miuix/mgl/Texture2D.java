// Stand-in for the outside renderer miuix.mgl.Texture2D: a 2D GL texture made from a bitmap (GLES20 + GLUtils, on the
// calling GL thread).
package miuix.mgl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class Texture2D extends Texture {

    private Texture2D() {
        super(GLES20.GL_TEXTURE_2D);
    }

    public static Texture2D createFromBitmap(Bitmap bitmap) {
        Texture2D texture = new Texture2D();
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture.mTextureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        if (bitmap != null && !bitmap.isRecycled()) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
        return texture;
    }
}

// Stand-in for the outside renderer miuix.mgl.Primitive: vertex data to draw (a plain stand-in that keeps the
// vertices; the renderer itself is not rebuilt).
package miuix.mgl;

public class Primitive {

    private final float[] mVertices;
    private final int mStride;

    public Primitive(float[] vertices, int stride) {
        mVertices = vertices;
        mStride = stride;
    }

    public float[] getVertices() {
        return mVertices;
    }

    public int getVertexCount() {
        return mStride == 0 ? 0 : mVertices.length / mStride;
    }
}

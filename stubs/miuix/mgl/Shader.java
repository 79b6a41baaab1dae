// Stand-in for the outside renderer miuix.mgl.Shader: a shader program's sources by name (a plain stand-in: the
// renderer itself is not rebuilt).
package miuix.mgl;

public class Shader {

    private final String mName;
    private final String mVertexSource;
    private final String mFragmentSource;

    public Shader(String name, String vertexSource, String fragmentSource) {
        mName = name;
        mVertexSource = vertexSource;
        mFragmentSource = fragmentSource;
    }

    public String getName() {
        return mName;
    }

    public String getVertexSource() {
        return mVertexSource;
    }

    public String getFragmentSource() {
        return mFragmentSource;
    }
}

// Stand-in for the outside renderer miuix.mgl.MaterialEnums: the uniform types a render material takes.
package miuix.mgl;

public class MaterialEnums {

    public enum UniformFloatType {
        FLOAT1(1),
        FLOAT2(2),
        FLOAT3(3),
        FLOAT4(4),
        MAT3(9),
        MAT4(16);

        public final int size;

        UniformFloatType(int size) {
            this.size = size;
        }
    }
}

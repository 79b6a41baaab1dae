/*
 * Holds an opaque pointer to a native b2ContactEdge with no ownership or cleanup. The boolean
 * constructor argument is ignored, and swigRelease returns the handle just as getCPtr does.
 */
package miuix.mgl.physics;

public class SWIGTYPE_p_b2ContactEdge {
    private transient long swigCPtr;

    protected SWIGTYPE_p_b2ContactEdge(long cPtr, boolean futureUse) {
        this.swigCPtr = cPtr;
    }

    protected SWIGTYPE_p_b2ContactEdge() {
        this.swigCPtr = 0L;
    }

    protected static long getCPtr(SWIGTYPE_p_b2ContactEdge obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected static long swigRelease(SWIGTYPE_p_b2ContactEdge obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }
}

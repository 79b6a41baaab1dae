/*
 * Wraps a native polygon shape behind the handle swigCPtr. Every method passes that handle and
 * this object to a PhysicsJNI native call, and turns Vec2, Transform and MassData arguments into
 * their own handles first. Ownership is tracked by an inherited flag. delete frees native memory
 * only when that flag is set, then clears this handle and the base Shape's. The vertex, normal and
 * centroid getters build Vec2 wrappers marked as not owning, so dropping them frees nothing.
 */
package miuix.mgl.physics;

public class PolygonShape extends Shape {
    private transient long swigCPtr;

    protected PolygonShape(long cPtr, boolean cMemoryOwn) {
        // The base Shape gets the pointer converted by the upcast call, while this class keeps the
        // original pointer for its own native calls.
        super(PhysicsJNI.PolygonShape_SWIGUpcast(cPtr), cMemoryOwn);
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(PolygonShape obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    /**
     * Hands the native object to the caller. It throws if this wrapper does not own it. It clears
     * the flag before delete, so delete drops the handle without freeing. It returns the pointer,
     * or 0 for null.
     */
    protected static long swigRelease(PolygonShape obj) {
        long ptr = 0L;
        if (obj != null) {
            if (!obj.swigCMemOwn) {
                throw new RuntimeException("Cannot release ownership as memory is not owned");
            }

            ptr = obj.swigCPtr;
            obj.swigCMemOwn = false;
            obj.delete();
        }

        return ptr;
    }

    protected void finalize() {
        this.delete();
    }

    /**
     * Synchronized so an explicit call and the finalizer cannot both see a nonzero handle and free
     * it twice. Repeated calls do nothing once the handle is 0. super.delete() runs on every call,
     * so the base Shape releases its handle too.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                PhysicsJNI.delete_PolygonShape(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

        super.delete();
    }

    public PolygonShape() {
        this(PhysicsJNI.new_PolygonShape(), true);
    }

    public int getChildCount() {
        return PhysicsJNI.PolygonShape_getChildCount(this.swigCPtr, this);
    }

    public void set(Vec2[] vertices, int count) {
        PhysicsJNI.PolygonShape_set__SWIG_0(this.swigCPtr, this, Vec2.cArrayUnwrap(vertices), count);
    }

    public void set(float[] vertices, int count) {
        PhysicsJNI.PolygonShape_set__SWIG_1(this.swigCPtr, this, vertices, count);
    }

    public void setAsBox(float hx, float hy) {
        PhysicsJNI.PolygonShape_setAsBox__SWIG_0(this.swigCPtr, this, hx, hy);
    }

    public void setAsTriangle(float x1, float y1, float x2, float y2, float x3, float y3) {
        PhysicsJNI.PolygonShape_setAsTriangle(this.swigCPtr, this, x1, y1, x2, y2, x3, y3);
    }

    public void setAsBox(float hx, float hy, Vec2 position, float angle) {
        PhysicsJNI.PolygonShape_setAsBox__SWIG_1(this.swigCPtr, this, hx, hy, Vec2.getCPtr(position), position, angle);
    }

    public boolean testPoint(Transform xf, Vec2 p) {
        return PhysicsJNI.PolygonShape_testPoint(this.swigCPtr, this, Transform.getCPtr(xf), xf, Vec2.getCPtr(p), p);
    }

    public void computeMass(MassData massData, float density) {
        PhysicsJNI.PolygonShape_computeMass(this.swigCPtr, this, MassData.getCPtr(massData), massData, density);
    }

    public int getVertexCount() {
        return PhysicsJNI.PolygonShape_getVertexCount(this.swigCPtr, this);
    }

    /**
     * The returned Vec2 is built with false, so it does not own or free the native vertex it
     * wraps.
     */
    public Vec2 getVertex(int index) {
        return new Vec2(PhysicsJNI.PolygonShape_getVertex(this.swigCPtr, this, index), false);
    }

    public boolean validate() {
        return PhysicsJNI.PolygonShape_validate(this.swigCPtr, this);
    }

    public void setCentroid(float x, float y) {
        PhysicsJNI.PolygonShape_setCentroid(this.swigCPtr, this, x, y);
    }

    public void setAsBox(float hx, float hy, float cx, float cy, float angle) {
        PhysicsJNI.PolygonShape_setAsBox__SWIG_2(this.swigCPtr, this, hx, hy, cx, cy, angle);
    }

    public void setCentroid(Vec2 centroid_) {
        PhysicsJNI.PolygonShape_centroid_set(this.swigCPtr, this, Vec2.getCPtr(centroid_), centroid_);
    }

    public Vec2 getCentroid() {
        return new Vec2(PhysicsJNI.PolygonShape_centroid_get(this.swigCPtr, this), false);
    }

    public void setVertices(Vec2[] value) {
        PhysicsJNI.PolygonShape_vertices_set(this.swigCPtr, this, Vec2.cArrayUnwrap(value));
    }

    public Vec2[] getVertices() {
        return Vec2.cArrayWrap(PhysicsJNI.PolygonShape_vertices_get(this.swigCPtr, this), false);
    }

    public void setNormals(Vec2[] value) {
        PhysicsJNI.PolygonShape_normals_set(this.swigCPtr, this, Vec2.cArrayUnwrap(value));
    }

    public Vec2[] getNormals() {
        return Vec2.cArrayWrap(PhysicsJNI.PolygonShape_normals_get(this.swigCPtr, this), false);
    }

    public void setCount(int value) {
        PhysicsJNI.PolygonShape_count_set(this.swigCPtr, this, value);
    }

    public int getCount() {
        return PhysicsJNI.PolygonShape_count_get(this.swigCPtr, this);
    }
}

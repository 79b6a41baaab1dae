/*
 * Wraps a native query callback whose native side can call back into Java. The public constructor
 * creates the native object and then connects it to this instance, so native calls can reach the
 * reportFixture and reportParticle overrides in subclasses. Ownership of the native object is held
 * in swigCMemOwn and can be switched from Java, and each switch is also sent to the native side.
 */
package miuix.mgl.physics;

public class QueryCallback {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected QueryCallback(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(QueryCallback obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected static long swigRelease(QueryCallback obj) {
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

    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                PhysicsJNI.delete_QueryCallback(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    /**
     * Clears ownership before delete, so the handle is dropped without freeing the native object.
     */
    protected void swigDirectorDisconnect() {
        this.swigCMemOwn = false;
        this.delete();
    }

    /**
     * Keeps the Java flag and the native side in step. Once ownership is released, delete and
     * finalize no longer free the native object.
     */
    public void swigReleaseOwnership() {
        this.swigCMemOwn = false;
        PhysicsJNI.QueryCallback_change_ownership(this, this.swigCPtr, false);
    }

    public void swigTakeOwnership() {
        this.swigCMemOwn = true;
        PhysicsJNI.QueryCallback_change_ownership(this, this.swigCPtr, true);
    }

    public QueryCallback() {
        this(PhysicsJNI.new_QueryCallback(), true);
        PhysicsJNI.QueryCallback_director_connect(this, this.swigCPtr, true, true);
    }

    public boolean reportFixture(Fixture fixture) {
        return PhysicsJNI.QueryCallback_reportFixture(this.swigCPtr, this, Fixture.getCPtr(fixture), fixture);
    }

    // Subclasses call the base native implementation explicitly so the director does not dispatch back into Java.
    public boolean reportParticle(ParticleSystem particleSystem, int index) {
        // An instance whose class is exactly QueryCallback takes the normal native call, and any
        // subclass takes the explicit entry.
        return this.getClass() == QueryCallback.class ? PhysicsJNI.QueryCallback_reportParticle(this.swigCPtr, this, ParticleSystem.getCPtr(particleSystem), particleSystem, index) : PhysicsJNI.QueryCallback_reportParticleSwigExplicitQueryCallback(this.swigCPtr, this, ParticleSystem.getCPtr(particleSystem), particleSystem, index);
    }
}

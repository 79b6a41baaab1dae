/*
 * Wraps a native physics body in a Java handle. Each method passes the stored native pointer, with
 * this object, to a static PhysicsJNI call, and wraps any pointer that comes back in a new Java
 * object. The ownership flag given to each new wrapper decides whether it refers to memory kept on
 * the native side or owns its result. The handle stays usable only while swigCPtr is nonzero. Once
 * delete zeroes it, later calls pass 0 as the pointer.
 */
package miuix.mgl.physics;

/**
 * Instances come only from existing native pointers through the protected constructor, because no
 * public constructor is shown.
 */
public class Body {
    /**
     * A returned pointer of 0 becomes null. Any other pointer is wrapped with the ownership flag
     * false, so the Fixture does not take responsibility for that memory.
     */
    public Fixture createFixture(FixtureDef def) {
        // Each Java object is passed beside its pointer, which keeps it reachable while the native
        // call runs.
        long cPtr = PhysicsJNI.Body_createFixture__SWIG_0(this.swigCPtr, this, FixtureDef.getCPtr(def), def);
        return cPtr == 0 ? null : new Fixture(cPtr, false);
    }

    public Fixture createFixture(Shape shape, float density) {
        long cPtr = PhysicsJNI.Body_createFixture__SWIG_1(this.swigCPtr, this, Shape.getCPtr(shape), shape, density);
        return cPtr == 0 ? null : new Fixture(cPtr, false);
    }

    public void destroyFixture(Fixture fixture) {
        PhysicsJNI.Body_destroyFixture(this.swigCPtr, this, Fixture.getCPtr(fixture), fixture);
    }

    /**
     * Takes the position as a Vec2. The overload further down takes plain floats and needs no Vec2
     * wrapper.
     */
    public void setTransform(Vec2 position, float angle) {
        PhysicsJNI.Body_setTransform__SWIG_0(this.swigCPtr, this, Vec2.getCPtr(position), position, angle);
    }

    /**
     * The transform is wrapped with ownership false, so it refers to memory held by the native
     * body.
     */
    public Transform getTransform() {
        return new Transform(PhysicsJNI.Body_getTransform(this.swigCPtr, this), false);
    }

    /**
     * Wrapped with ownership false, unlike getWorldPoint and the other converters below. Those
     * return owned results.
     */
    public Vec2 getPosition() {
        return new Vec2(PhysicsJNI.Body_getPosition(this.swigCPtr, this), false);
    }

    public float getAngle() {
        return PhysicsJNI.Body_getAngle(this.swigCPtr, this);
    }

    public Vec2 getWorldCenter() {
        return new Vec2(PhysicsJNI.Body_getWorldCenter(this.swigCPtr, this), false);
    }

    public Vec2 getLocalCenter() {
        return new Vec2(PhysicsJNI.Body_getLocalCenter(this.swigCPtr, this), false);
    }

    public void setLinearVelocity(Vec2 velocity) {
        PhysicsJNI.Body_setLinearVelocity(this.swigCPtr, this, Vec2.getCPtr(velocity), velocity);
    }

    public Vec2 getLinearVelocity() {
        return new Vec2(PhysicsJNI.Body_getLinearVelocity(this.swigCPtr, this), false);
    }

    public void setAngularVelocity(float omega) {
        PhysicsJNI.Body_setAngularVelocity(this.swigCPtr, this, omega);
    }

    public float getAngularVelocity() {
        return PhysicsJNI.Body_getAngularVelocity(this.swigCPtr, this);
    }

    public void applyForce(Vec2 force, Vec2 point, boolean wake) {
        PhysicsJNI.Body_applyForce(this.swigCPtr, this, Vec2.getCPtr(force), force, Vec2.getCPtr(point), point, wake);
    }

    public void applyForceToCenter(Vec2 force, boolean wake) {
        PhysicsJNI.Body_applyForceToCenter(this.swigCPtr, this, Vec2.getCPtr(force), force, wake);
    }

    public void applyTorque(float torque, boolean wake) {
        PhysicsJNI.Body_applyTorque(this.swigCPtr, this, torque, wake);
    }

    public void applyLinearImpulse(Vec2 impulse, Vec2 point, boolean wake) {
        PhysicsJNI.Body_applyLinearImpulse(this.swigCPtr, this, Vec2.getCPtr(impulse), impulse, Vec2.getCPtr(point), point, wake);
    }

    public void applyAngularImpulse(float impulse, boolean wake) {
        PhysicsJNI.Body_applyAngularImpulse(this.swigCPtr, this, impulse, wake);
    }

    public float getMass() {
        return PhysicsJNI.Body_getMass(this.swigCPtr, this);
    }

    public float getInertia() {
        return PhysicsJNI.Body_getInertia(this.swigCPtr, this);
    }

    /**
     * Fills the caller's MassData rather than returning a new object, so the caller owns the
     * result.
     */
    public void getMassData(MassData data) {
        PhysicsJNI.Body_getMassData(this.swigCPtr, this, MassData.getCPtr(data), data);
    }

    public void setMassData(MassData data) {
        PhysicsJNI.Body_setMassData(this.swigCPtr, this, MassData.getCPtr(data), data);
    }

    public void resetMassData() {
        PhysicsJNI.Body_resetMassData(this.swigCPtr, this);
    }

    /**
     * The result is wrapped with ownership true, so the returned Vec2 is responsible for its
     * native memory. The five conversions below follow the same pattern.
     */
    public Vec2 getWorldPoint(Vec2 localPoint) {
        return new Vec2(PhysicsJNI.Body_getWorldPoint(this.swigCPtr, this, Vec2.getCPtr(localPoint), localPoint), true);
    }

    public Vec2 getWorldVector(Vec2 localVector) {
        return new Vec2(PhysicsJNI.Body_getWorldVector(this.swigCPtr, this, Vec2.getCPtr(localVector), localVector), true);
    }

    public Vec2 getLocalPoint(Vec2 worldPoint) {
        return new Vec2(PhysicsJNI.Body_getLocalPoint(this.swigCPtr, this, Vec2.getCPtr(worldPoint), worldPoint), true);
    }

    public Vec2 getLocalVector(Vec2 worldVector) {
        return new Vec2(PhysicsJNI.Body_getLocalVector(this.swigCPtr, this, Vec2.getCPtr(worldVector), worldVector), true);
    }

    public Vec2 getLinearVelocityFromWorldPoint(Vec2 worldPoint) {
        return new Vec2(PhysicsJNI.Body_getLinearVelocityFromWorldPoint(this.swigCPtr, this, Vec2.getCPtr(worldPoint), worldPoint), true);
    }

    public Vec2 getLinearVelocityFromLocalPoint(Vec2 localPoint) {
        return new Vec2(PhysicsJNI.Body_getLinearVelocityFromLocalPoint(this.swigCPtr, this, Vec2.getCPtr(localPoint), localPoint), true);
    }

    public float getLinearDamping() {
        return PhysicsJNI.Body_getLinearDamping(this.swigCPtr, this);
    }

    public void setLinearDamping(float linearDamping) {
        PhysicsJNI.Body_setLinearDamping(this.swigCPtr, this, linearDamping);
    }

    public float getAngularDamping() {
        return PhysicsJNI.Body_getAngularDamping(this.swigCPtr, this);
    }

    public void setAngularDamping(float angularDamping) {
        PhysicsJNI.Body_setAngularDamping(this.swigCPtr, this, angularDamping);
    }

    public float getGravityScale() {
        return PhysicsJNI.Body_getGravityScale(this.swigCPtr, this);
    }

    public void setGravityScale(float scale) {
        PhysicsJNI.Body_setGravityScale(this.swigCPtr, this, scale);
    }

    /**
     * The enum crosses the native boundary as its integer swigValue. getType maps the integer back
     * through swigToEnum.
     */
    public void setType(BodyType type) {
        PhysicsJNI.Body_setType(this.swigCPtr, this, type.swigValue());
    }

    public BodyType getType() {
        return BodyType.swigToEnum(PhysicsJNI.Body_getType(this.swigCPtr, this));
    }

    public void setBullet(boolean flag) {
        PhysicsJNI.Body_setBullet(this.swigCPtr, this, flag);
    }

    public boolean isBullet() {
        return PhysicsJNI.Body_isBullet(this.swigCPtr, this);
    }

    public void setSleepingAllowed(boolean flag) {
        PhysicsJNI.Body_setSleepingAllowed(this.swigCPtr, this, flag);
    }

    public boolean isSleepingAllowed() {
        return PhysicsJNI.Body_isSleepingAllowed(this.swigCPtr, this);
    }

    public void setAwake(boolean flag) {
        PhysicsJNI.Body_setAwake(this.swigCPtr, this, flag);
    }

    public boolean isAwake() {
        return PhysicsJNI.Body_isAwake(this.swigCPtr, this);
    }

    public void setActive(boolean flag) {
        PhysicsJNI.Body_setActive(this.swigCPtr, this, flag);
    }

    public boolean isActive() {
        return PhysicsJNI.Body_isActive(this.swigCPtr, this);
    }

    public void setFixedRotation(boolean flag) {
        PhysicsJNI.Body_setFixedRotation(this.swigCPtr, this, flag);
    }

    public boolean isFixedRotation() {
        return PhysicsJNI.Body_isFixedRotation(this.swigCPtr, this);
    }

    /**
     * Returns the head of the body's fixture chain, or null when the body has no fixtures.
     */
    public Fixture getFixtureList() {
        long cPtr = PhysicsJNI.Body_getFixtureList__SWIG_0(this.swigCPtr, this);
        return cPtr == 0 ? null : new Fixture(cPtr, false);
    }

    /**
     * The contact edge has no Java class of its own, so it comes back as an opaque pointer
     * wrapper, or null when there are no contacts.
     */
    public SWIGTYPE_p_b2ContactEdge getContactList() {
        long cPtr = PhysicsJNI.Body_getContactList__SWIG_0(this.swigCPtr, this);
        return cPtr == 0 ? null : new SWIGTYPE_p_b2ContactEdge(cPtr, false);
    }

    /**
     * Walking getNext from a first body visits each body in turn. A native 0 marks the end and
     * becomes null.
     */
    public Body getNext() {
        long cPtr = PhysicsJNI.Body_getNext__SWIG_0(this.swigCPtr, this);
        return cPtr == 0 ? null : new Body(cPtr, false);
    }

    public int getIndex() {
        return PhysicsJNI.Body_getIndex(this.swigCPtr, this);
    }

    public void setIndex(int index) {
        PhysicsJNI.Body_setIndex(this.swigCPtr, this, index);
    }

    public World getWorld() {
        long cPtr = PhysicsJNI.Body_getWorld__SWIG_0(this.swigCPtr, this);
        return cPtr == 0 ? null : new World(cPtr, false);
    }

    public void dump() {
        PhysicsJNI.Body_dump(this.swigCPtr, this);
    }

    /**
     * Only stores the pointer and flag. No native call is made here.
     */
    protected Body(long cPtr, boolean memoryOwn) {
        this.swigCMemOwn = memoryOwn;
        this.swigCPtr = cPtr;
    }

    /**
     * A null argument becomes 0, which is the pointer the native side receives for a missing
     * object.
     */
    protected static long getCPtr(Body obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    /**
     * Hands the pointer to the caller and drops ownership. For an owned body with pointer p, this
     * clears the flag and delete zeroes swigCPtr, then p is returned. An unowned body throws
     * instead.
     */
    protected static long swigRelease(Body obj) {
        long ptr = 0;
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

    /**
     * An owning handle cannot free its native body from Java. The flag is cleared before the
     * throw, so calling again only zeroes the pointer.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                throw new UnsupportedOperationException("C++ destructor does not have public access");
            }
            this.swigCPtr = 0;
        }
    }

    /**
     * Reads one coordinate without allocating a Vec2 wrapper, and getPositionY does the same for
     * the other coordinate.
     */
    public float getPositionX() { 
        return PhysicsJNI.Body_getPositionX(this.swigCPtr, this);
    }

    public float getPositionY() { 
        return PhysicsJNI.Body_getPositionY(this.swigCPtr, this);
    }

    /**
     * Avoids building a Vec2 just to pass a position.
     */
    public void setTransform(float x, float y, float angle) { 
        PhysicsJNI.Body_setTransform__SWIG_1(this.swigCPtr, this, x, y, angle);
    }

  /**
   * True when this Java object is responsible for the native memory. Transient, so neither field
   * is serialized.
   */
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

}

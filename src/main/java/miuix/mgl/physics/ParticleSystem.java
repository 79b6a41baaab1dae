/*
 * Wraps a native particle system: creating and destroying particles and groups, tuning simulation
 * settings, reading per-particle state, and copying particle data into caller-supplied
 * ByteBuffers. Every method forwards the stored pointer to PhysicsJNI, together with each
 * argument's pointer taken through that type's getCPtr, so a null argument becomes 0. Group
 * results come back as non-owning ParticleGroup wrappers, while getParticleColor returns an owning
 * ParticleColor. As with ParticleGroup, delete on an owning wrapper throws, so a system cannot be
 * freed from Java.
 */
package miuix.mgl.physics;

import java.nio.ByteBuffer;

public class ParticleSystem {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ParticleSystem(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ParticleSystem obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Clears ownership before delete so that delete skips the throwing branch and only zeroes the
   * pointer; the returned pointer is then the caller's to manage.
   */
  protected static long swigRelease(ParticleSystem obj) {
    long ptr = 0;
    if (obj != null) {
      if (obj.swigCMemOwn) {
        obj.swigCMemOwn = false;
        ptr = obj.swigCPtr;
        obj.delete();
      } else {
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      }
    }
    return ptr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }

  public int createParticle(ParticleDef def) {
    return PhysicsJNI.ParticleSystem_createParticle(swigCPtr, this, ParticleDef.getCPtr(def), def);
  }

  public void joinParticleGroups(ParticleGroup groupA, ParticleGroup groupB) {
    PhysicsJNI.ParticleSystem_joinParticleGroups(swigCPtr, this, ParticleGroup.getCPtr(groupA), groupA, ParticleGroup.getCPtr(groupB), groupB);
  }

  /**
   * Returns the head of the group list, or null when the native pointer is 0. To visit every
   * group, pass each one to getNext until it returns null. Each call builds a new wrapper, so two
   * wrappers for the same group are not equal under ==.
   */
  public ParticleGroup getParticleGroupList() {
    long cPtr = PhysicsJNI.ParticleSystem_getParticleGroupList(swigCPtr, this);
    return (cPtr == 0) ? null : new ParticleGroup(cPtr, false);
  }

  public void destroyParticlesInShape(Shape shape, Transform xf) {
    PhysicsJNI.ParticleSystem_destroyParticlesInShape(swigCPtr, this, Shape.getCPtr(shape), shape, Transform.getCPtr(xf), xf);
  }

  public void destroyParticle(int index) {
    PhysicsJNI.ParticleSystem_destroyParticle(swigCPtr, this, index);
  }

  public void destroyParticleGroup(ParticleGroup group) {
    PhysicsJNI.ParticleSystem_destroyParticleGroup(swigCPtr, this, ParticleGroup.getCPtr(group), group);
  }

  /**
   * A 0 pointer from native code comes back as null, so check the result before using it.
   */
  public ParticleGroup createParticleGroup(ParticleGroupDef groupDef) {
    long cPtr = PhysicsJNI.ParticleSystem_createParticleGroup(swigCPtr, this, ParticleGroupDef.getCPtr(groupDef), groupDef);
    return (cPtr == 0) ? null : new ParticleGroup(cPtr, false);
  }

  public int getParticleGroupCount() {
    return PhysicsJNI.ParticleSystem_getParticleGroupCount(swigCPtr, this);
  }

  public int getParticleCount() {
    return PhysicsJNI.ParticleSystem_getParticleCount(swigCPtr, this);
  }

  public void setMaxParticleCount(int count) {
    PhysicsJNI.ParticleSystem_setMaxParticleCount(swigCPtr, this, count);
  }

  public void setPressureStrength(float value) {
    PhysicsJNI.ParticleSystem_setPressureStrength(swigCPtr, this, value);
  }

  public void setDamping(float damping) {
    PhysicsJNI.ParticleSystem_setDamping(swigCPtr, this, damping);
  }

  public void setRadius(float radius) {
    PhysicsJNI.ParticleSystem_setRadius(swigCPtr, this, radius);
  }

  public void queryShapeAABB(QueryCallback callback, Shape shape, Transform xf) {
    PhysicsJNI.ParticleSystem_queryShapeAABB(swigCPtr, this, QueryCallback.getCPtr(callback), callback, Shape.getCPtr(shape), shape, Transform.getCPtr(xf), xf);
  }

  public void setParticleVelocity(int index, float vx, float vy) {
    PhysicsJNI.ParticleSystem_setParticleVelocity(swigCPtr, this, index, vx, vy);
  }

  public void setParticleColor(int index, ParticleColor color) {
    PhysicsJNI.ParticleSystem_setParticleColor(swigCPtr, this, index, ParticleColor.getCPtr(color), color);
  }

  public float getParticlePositionX(int index) {
    return PhysicsJNI.ParticleSystem_getParticlePositionX(swigCPtr, this, index);
  }

  public float getParticlePositionY(int index) {
    return PhysicsJNI.ParticleSystem_getParticlePositionY(swigCPtr, this, index);
  }

  public float getParticleLifetime(int index) {
    return PhysicsJNI.ParticleSystem_getParticleLifetime(swigCPtr, this, index);
  }

  /**
   * The wrapper is created with ownership set, so the returned ParticleColor is responsible for
   * the native memory the call hands back.
   */
  public ParticleColor getParticleColor(int index) {
    return new ParticleColor(PhysicsJNI.ParticleSystem_getParticleColor(swigCPtr, this, index), true);
  }

  /**
   * startIndex and numParticles select the particle range, and the Java side passes them and dst
   * to native code without checking them.
   */
  public int copyPositionBuffer(int startIndex, int numParticles, ByteBuffer dst) {
    return PhysicsJNI.ParticleSystem_copyPositionBuffer(swigCPtr, this, startIndex, numParticles, dst);
  }

  public int copyColorBuffer(int startIndex, int numParticles, ByteBuffer dst) {
    return PhysicsJNI.ParticleSystem_copyColorBuffer(swigCPtr, this, startIndex, numParticles, dst);
  }

  public int copyWeightBuffer(int startIndex, int numParticles, ByteBuffer dst) {
    return PhysicsJNI.ParticleSystem_copyWeightBuffer(swigCPtr, this, startIndex, numParticles, dst);
  }

}

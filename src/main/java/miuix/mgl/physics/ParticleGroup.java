/*
 * Wraps a native particle group held as a raw pointer plus an ownership flag, and forwards each
 * query to PhysicsJNI with that pointer. Groups come from ParticleSystem or from getNext as
 * non-owning wrappers, so calling delete on them only zeroes the pointer. An owning wrapper cannot
 * be freed from Java at all.
 */
package miuix.mgl.physics;

public class ParticleGroup {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ParticleGroup(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null group maps to pointer 0, so callers can pass a missing group to native code without
   * checking for null first.
   */
  protected static long getCPtr(ParticleGroup obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * The ownership flag is cleared before delete runs, so delete takes the quiet path and only
   * zeroes the pointer, and the caller then holds the returned pointer.
   */
  protected static long swigRelease(ParticleGroup obj) {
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

  /**
   * On an owning wrapper this clears ownership and throws, because no destructor is reachable, and
   * it leaves the pointer set.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }

  public ParticleGroup getNext() {
    long cPtr = PhysicsJNI.ParticleGroup_getNext(swigCPtr, this);
    return (cPtr == 0) ? null : new ParticleGroup(cPtr, false);
  }

  public int getParticleCount() {
    return PhysicsJNI.ParticleGroup_getParticleCount(swigCPtr, this);
  }

  public int getBufferIndex() {
    return PhysicsJNI.ParticleGroup_getBufferIndex(swigCPtr, this);
  }

  public int getGroupFlags() {
    return PhysicsJNI.ParticleGroup_getGroupFlags(swigCPtr, this);
  }

  public boolean containsParticle(int index) {
    return PhysicsJNI.ParticleGroup_containsParticle(swigCPtr, this, index);
  }

  public void destroyParticles(boolean callDestructor) {
    PhysicsJNI.ParticleGroup_destroyParticles(swigCPtr, this, callDestructor);
  }

}

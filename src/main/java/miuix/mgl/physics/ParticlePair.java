/*
 * Holds one native particle pair whose indexA, indexB, flags, strength and distance fields are
 * read and written through PhysicsJNI accessors. Unlike the group and system wrappers, a pair
 * built with the public constructor owns its native memory and frees it in delete, which finalize
 * also calls.
 */
package miuix.mgl.physics;

public class ParticlePair {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ParticlePair(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ParticlePair obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands ownership to the caller by clearing the flag first, so the delete that follows only
   * zeroes the pointer instead of freeing it, and then returning the saved pointer. A null pair
   * yields 0, and a pair that does not own its memory throws.
   */
  protected static long swigRelease(ParticlePair obj) {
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

  @Override
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native pair at most once: both ownership and the pointer are cleared, so a later
   * explicit call or finalize finds 0 and does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PhysicsJNI.delete_ParticlePair(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setIndexA(int value) {
    PhysicsJNI.ParticlePair_indexA_set(swigCPtr, this, value);
  }

  public int getIndexA() {
    return PhysicsJNI.ParticlePair_indexA_get(swigCPtr, this);
  }

  public void setIndexB(int value) {
    PhysicsJNI.ParticlePair_indexB_set(swigCPtr, this, value);
  }

  public int getIndexB() {
    return PhysicsJNI.ParticlePair_indexB_get(swigCPtr, this);
  }

  public void setFlags(long value) {
    PhysicsJNI.ParticlePair_flags_set(swigCPtr, this, value);
  }

  public long getFlags() {
    return PhysicsJNI.ParticlePair_flags_get(swigCPtr, this);
  }

  public void setStrength(float value) {
    PhysicsJNI.ParticlePair_strength_set(swigCPtr, this, value);
  }

  public float getStrength() {
    return PhysicsJNI.ParticlePair_strength_get(swigCPtr, this);
  }

  public void setDistance(float value) {
    PhysicsJNI.ParticlePair_distance_set(swigCPtr, this, value);
  }

  public float getDistance() {
    return PhysicsJNI.ParticlePair_distance_get(swigCPtr, this);
  }

  public ParticlePair() {
    this(PhysicsJNI.new_ParticlePair(), true);
  }

}

/*
 * Holds a native RGB color that the Java object owns when it is built through either public
 * constructor. Both constructors allocate natively and set the ownership flag. The channel setters
 * and getters read and write that memory through PhysicsJNI, and delete or finalize frees it at
 * most once.
 */
package miuix.mgl.physics;

public class Color {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected Color(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Color obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Passes the pointer to the caller and drops ownership. Clearing the flag first makes delete
   * zero the pointer without freeing the native color.
   */
  protected static long swigRelease(Color obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The zeroed pointer makes repeat calls, including the later call from finalize, do nothing.
   * Unowned colors are never freed here.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PhysicsJNI.delete_Color(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Color() {
    this(PhysicsJNI.new_Color__SWIG_0(), true);
  }

  public Color(float r, float g, float b) {
    this(PhysicsJNI.new_Color__SWIG_1(r, g, b), true);
  }

  public void set(float r, float g, float b) {
    PhysicsJNI.Color_set(swigCPtr, this, r, g, b);
  }

  public void setR(float value) {
    PhysicsJNI.Color_r_set(swigCPtr, this, value);
  }

  public float getR() {
    return PhysicsJNI.Color_r_get(swigCPtr, this);
  }

  public void setG(float value) {
    PhysicsJNI.Color_g_set(swigCPtr, this, value);
  }

  public float getG() {
    return PhysicsJNI.Color_g_get(swigCPtr, this);
  }

  public void setB(float value) {
    PhysicsJNI.Color_b_set(swigCPtr, this, value);
  }

  public float getB() {
    return PhysicsJNI.Color_b_get(swigCPtr, this);
  }

}

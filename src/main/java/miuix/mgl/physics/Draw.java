/*
 * Wraps a native debug-draw object whose calls can be routed back to Java. The public constructor
 * allocates it natively and connects this instance as its director, so a subclass that overrides
 * the draw methods can receive drawing calls from the native side. The flag methods set, read, add
 * and clear which categories get drawn, using the bit constants at the end.
 */
package miuix.mgl.physics;

public class Draw {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected Draw(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Draw obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(Draw obj) {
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

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PhysicsJNI.delete_Draw(swigCPtr);
      }
      swigCPtr = 0;
    }
  }


  /**
   * Ownership is dropped before delete, so disconnecting zeroes the pointer without freeing the
   * native object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Updates both sides together, the Java flag and the native director's ownership, so they agree
   * on which side frees the object.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    PhysicsJNI.Draw_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    PhysicsJNI.Draw_change_ownership(this, swigCPtr, true);
  }

  public Draw() {
    this(PhysicsJNI.new_Draw(), true);
    PhysicsJNI.Draw_director_connect(this, swigCPtr, true, true);
  }

  public void setFlags(long flags) {
    PhysicsJNI.Draw_setFlags(swigCPtr, this, flags);
  }

  public long getFlags() {
    return PhysicsJNI.Draw_getFlags(swigCPtr, this);
  }

  public void appendFlags(long flags) {
    PhysicsJNI.Draw_appendFlags(swigCPtr, this, flags);
  }

  public void clearFlags(long flags) {
    PhysicsJNI.Draw_clearFlags(swigCPtr, this, flags);
  }

  /**
   * Vertices arrive as a packed byte array, with the vertex count passed separately.
   */
  public void drawPolygon(byte[] vertices, int vertexCount, Color color) {
    PhysicsJNI.Draw_drawPolygon(swigCPtr, this, vertices, vertexCount, Color.getCPtr(color), color);
  }

  public void drawSolidPolygon(byte[] vertices, int vertexCount, Color color, int colorType) {
    PhysicsJNI.Draw_drawSolidPolygon(swigCPtr, this, vertices, vertexCount, Color.getCPtr(color), color, colorType);
  }

  public void drawCircle(Vec2 center, float radius, Color color) {
    PhysicsJNI.Draw_drawCircle(swigCPtr, this, Vec2.getCPtr(center), center, radius, Color.getCPtr(color), color);
  }

  public void drawSolidCircle(Vec2 center, float radius, Vec2 axis, Color color, int colorType) {
    PhysicsJNI.Draw_drawSolidCircle(swigCPtr, this, Vec2.getCPtr(center), center, radius, Vec2.getCPtr(axis), axis, Color.getCPtr(color), color, colorType);
  }

  /**
   * Centers and colors are packed byte arrays, and count gives how many particles they describe.
   */
  public void drawParticles(byte[] centers, float radius, byte[] colors, int count) {
    PhysicsJNI.Draw_drawParticles(swigCPtr, this, centers, radius, colors, count);
  }

  public void drawSegment(Vec2 p1, Vec2 p2, Color color) {
    PhysicsJNI.Draw_drawSegment(swigCPtr, this, Vec2.getCPtr(p1), p1, Vec2.getCPtr(p2), p2, Color.getCPtr(color), color);
  }

  public void drawTransform(Transform xf) {
    PhysicsJNI.Draw_drawTransform(swigCPtr, this, Transform.getCPtr(xf), xf);
  }

  /**
   * Bit values meant to be combined into one flags word. For example, SHAPE_BIT |
   * CENTER_OF_MASS_BIT is 1 + 16 = 17.
   */
  public static final int SHAPE_BIT = 1;
  public static final int AABB_BIT = 4;
  public static final int PAIR_BIT = 8;
  public static final int CENTER_OF_MASS_BIT = 16;
  public static final int PARTICLE_BIT = 32;
}

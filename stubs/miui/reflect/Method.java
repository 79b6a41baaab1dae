// Stand-in for the system framework's miui.reflect.Method (reflection helper): the launcher helpers only name the
// type.
package miui.reflect;

public class Method {
}

// Stand-in for the system framework's miui.reflect.Field (reflection helper): the launcher helpers only name the
// type.
package miui.reflect;

public class Field {
}

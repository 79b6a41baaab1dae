/*
 * Declares the public class MasterHelper, which has no fields or methods.
 */
package cn.sybedor.kss.appmaster;

public class MasterHelper {
}

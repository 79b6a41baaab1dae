/*
 * Declares the public class KssUtility, which has no fields or methods.
 */
package cn.sybedor.kss.utils;

public class KssUtility {
}

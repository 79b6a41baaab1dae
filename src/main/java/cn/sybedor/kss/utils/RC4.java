/*
 * Declares the public class RC4 in the utils package, which has no members.
 */
package cn.sybedor.kss.utils;

public class RC4 {
}

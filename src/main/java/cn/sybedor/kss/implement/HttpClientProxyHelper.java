/*
 * Declares the public class HttpClientProxyHelper, which has no fields, constructors or methods.
 */
package cn.sybedor.kss.implement;

public class HttpClientProxyHelper {
}

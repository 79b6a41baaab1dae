/*
 * A public class implementing the KssUpload interface and declaring no fields or methods.
 */
package cn.sybedor.kss.implement;

import cn.sybedor.kss.KssUpload;

public class HttpClientUpload implements KssUpload {
}

/*
 * A public class implementing the KssDownload interface and declaring no fields or methods.
 */
package cn.sybedor.kss.implement;

import cn.sybedor.kss.KssDownload;

public class HttpClientDownload implements KssDownload {
}

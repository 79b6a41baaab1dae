/*
 * Declares an empty interface that KssMaster and KssDownloader implement.
 */
package cn.sybedor.android.kss;

public interface KssDef {
}

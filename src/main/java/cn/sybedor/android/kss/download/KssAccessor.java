/*
 * Declares an empty interface that KssFileAccessor implements.
 */
package cn.sybedor.android.kss.download;

public interface KssAccessor {
}

/*
 * Declares the package-private class _UploadChunkInfo, which has no fields or methods.
 */
package cn.sybedor.kss.implement;

class _UploadChunkInfo {
}

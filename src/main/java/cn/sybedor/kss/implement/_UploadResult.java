/*
 * A package-private class implementing KssUpload.UploadResult and adding no members of its own.
 */
package cn.sybedor.kss.implement;

import cn.sybedor.kss.KssUpload;

class _UploadResult implements KssUpload.UploadResult {
}

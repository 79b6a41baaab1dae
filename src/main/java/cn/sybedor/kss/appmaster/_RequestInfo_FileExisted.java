/*
 * A package-private class implementing KssUpload.RequestUploadInfo and adding no members of its
 * own.
 */
package cn.sybedor.kss.appmaster;

import cn.sybedor.kss.KssUpload;

class _RequestInfo_FileExisted implements KssUpload.RequestUploadInfo {
}

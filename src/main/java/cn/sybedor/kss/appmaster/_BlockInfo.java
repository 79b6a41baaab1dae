/*
 * A package-private class implementing KssDownload.BlockDownloadInfo and adding no members of its
 * own.
 */
package cn.sybedor.kss.appmaster;

import cn.sybedor.kss.KssDownload;

class _BlockInfo implements KssDownload.BlockDownloadInfo {
}

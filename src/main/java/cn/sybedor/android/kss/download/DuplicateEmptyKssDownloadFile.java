/*
 * Declares a package-private subclass of KssDownloadFile that adds no members.
 */
package cn.sybedor.android.kss.download;

class DuplicateEmptyKssDownloadFile extends KssDownloadFile {
}

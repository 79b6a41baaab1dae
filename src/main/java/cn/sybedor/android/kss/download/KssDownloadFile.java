/*
 * Declares an abstract class with no fields or methods.
 */
package cn.sybedor.android.kss.download;

public abstract class KssDownloadFile {
	
}

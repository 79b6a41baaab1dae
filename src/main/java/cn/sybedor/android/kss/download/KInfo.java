/*
 * Declares an empty public class with no fields or methods.
 */
package cn.sybedor.android.kss.download;

public class KInfo {
	
}

/*
 * Declares a class implementing KssDef that has no fields or methods.
 */
package cn.sybedor.android.kss.download;

import cn.sybedor.android.kss.KssDef;

public class KssDownloader implements KssDef {

}

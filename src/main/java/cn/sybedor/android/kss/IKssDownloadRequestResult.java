/*
 * Declares an interface whose nested Block carries a size, a sha1 string and an array of URL
 * strings.
 */
package cn.sybedor.android.kss;

public interface IKssDownloadRequestResult {

    public class Block {
        public long size;
        public String sha1;
        public String[] urls;
    }
}

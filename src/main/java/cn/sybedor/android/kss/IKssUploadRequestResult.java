/*
 * Declares an interface whose nested Block pairs a meta string with an exist flag, both set by its
 * constructor.
 */
package cn.sybedor.android.kss;

public interface IKssUploadRequestResult {
	
	public class Block {
		public String meta;
		public boolean exist;
		
		public Block(String meta, boolean exist) {
			this.meta = meta;
			this.exist = exist;
		}
	}
}

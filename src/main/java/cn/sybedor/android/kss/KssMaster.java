/*
 * Declares a deprecated generic class implementing KssDef, whose nested empty IRemote interface
 * bounds its type parameter.
 */
package cn.sybedor.android.kss;

@Deprecated
public class KssMaster<T extends KssMaster.IRemote> implements KssDef {
	
    public interface IRemote {
		
    }
}

/*
 * Declares a generic interface whose type parameter must extend KssMaster.IRemote; it has no
 * methods.
 */
package cn.sybedor.android.kss;

public interface IKssRequestor<T extends KssMaster.IRemote> {
}

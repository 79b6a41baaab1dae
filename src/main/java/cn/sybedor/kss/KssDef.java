/*
 * Holds shared nested types: enums of API result codes and network states, plus an empty
 * interface.
 */
package cn.sybedor.kss;

public class KssDef {
    public static enum KssAPIResult {
        OK, Error, Cancel, NetTimeout, NeedRequest, DataCorrupted, SpaceOver, ServerDenyReadOnly,
    }

    public static enum NetState {
        Wifi, UNKNOWN, MOBILE
    }

    public static interface OnUpDownload {
    }
}

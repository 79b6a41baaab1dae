/*
 * Declares nested download types: a transfer-control interface with an EndState enum, and two
 * interfaces without members.
 */
package cn.sybedor.kss;

public interface KssDownload {
    public static interface DownloadTransControl {

        public static enum EndState {
            Completed, Interrupt, Transing, DataCorrupted
        }
    }

    public static interface BlockDownloadInfo {
    }

    public static interface RequestDownloadInfo {
    }
}

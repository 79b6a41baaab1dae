/*
 * Nests three upload interfaces; the request-info one carries an enum with NeedUpload and
 * FileExisted states.
 */
package cn.sybedor.kss;

public interface KssUpload {
    public static interface RequestUploadInfo {
        public static enum RequestUploadState {
            NeedUpload, FileExisted
        }
    }

    public static interface UploadResult {
    }

    public static interface UploadTransControl {
    }
}

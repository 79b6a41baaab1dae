/*
 * Implements the data factory hook by turning a raw response string into a FileUploadRequestResult
 * through its create method.
 */
package com.xiaomi.opensdk.file.sdk;

import cn.sybedor.android.kss.IDataFactory;
import cn.sybedor.android.kss.IKssUploadRequestResult;

public class FileDataFactory implements IDataFactory {

    public IKssUploadRequestResult createUploadRequestResult(String s) {
        return FileUploadRequestResult.create(s);
    }
}

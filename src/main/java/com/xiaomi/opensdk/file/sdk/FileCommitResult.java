/*
 * Declares a result type for the IKscData contract, with a shared PARSER built from an anonymous
 * Parser subclass.
 */
package com.xiaomi.opensdk.file.sdk;

import cn.sybedor.android.utils.ApiDataHelper;

public class FileCommitResult implements ApiDataHelper.IKscData {

    public static final  ApiDataHelper.IKscData.Parser                PARSER =  new ApiDataHelper.IKscData.Parser<FileCommitResult>() {
    };
}

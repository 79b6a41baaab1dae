package com.xiaomi.micloudsdk.micloudrichmedia;

import java.util.HashSet;

/**
 * The class holds all file category name which means all kinds of file supported by cloud.
 */
public class MiCloudRichMediaSupportedFileType {
    /**
     * Raw set of category names, filled once when the class loads and never changed afterwards.
     */
    private static final HashSet sSupportedFileTypeSet = new HashSet();

    static {
        // Matching is by exact string, so case and spelling must stay as written here.
        sSupportedFileTypeSet.add("mms");
        sSupportedFileTypeSet.add("ico");
        sSupportedFileTypeSet.add("rec");
        sSupportedFileTypeSet.add("mixin");
        sSupportedFileTypeSet.add("note_img");
        sSupportedFileTypeSet.add("note_rec");
        sSupportedFileTypeSet.add("note_ent");
        sSupportedFileTypeSet.add("mixin2");
    }
}

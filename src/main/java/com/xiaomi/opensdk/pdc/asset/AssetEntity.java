/*
 * Immutable asset description: type, id, size and an existed flag. equals compares type, id and
 * size but not existed. hashCode hashes toString(), which prints those three fields, so entities
 * differing only in existed are equal and hash alike.
 */
package com.xiaomi.opensdk.pdc.asset;

public class AssetEntity {
    public AssetEntity(String type, String assetID, long size, boolean existed) {
        super();
        this.type = type;
        this.assetID = assetID;
        this.size = size;
        this.existed = existed;
    }
    
    public final String type;
    public final String assetID;
    public final long size;
    public final boolean existed;
    
    @Override
    public boolean equals(Object object) {
        boolean ret = false;
        if (object instanceof AssetEntity) {
            AssetEntity another = (AssetEntity) object;
            // type and assetID must be non-null here, or a NullPointerException is thrown.
            ret = this.type.equals(another.type)
                    && this.assetID.equals(another.assetID)
                    && this.size == another.size;
        }
        return ret;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return "AssetEntity [type=" + type 
                + ", assetID=" + assetID 
                + ", size=" + size + "]";
    }
}

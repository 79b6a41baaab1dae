/*
 * Carries one named-entity record (text, a type code, start and end) between processes as a
 * Parcelable. CREATOR builds copies through the protected constructor, which must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.xiaomi.aicr.nlp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类Entity.java的实现描述：命名实体信息
 */
public class Entity implements Parcelable {

    public int mType;//命名实体类型
    public String str;
    /**
     * start and end stay -1 until assigned; an unparcelled copy takes whatever values were
     * written.
     */
    public int start = -1;
    public int end = -1;

    protected Entity(Parcel in) {
        // Read order is string, type, start, end, mirroring writeToParcel; reordering either side
        // shifts every value that follows.
        str = in.readString();
        mType = in.readInt();
        start = in.readInt();
        end = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(str);
        dest.writeInt(mType);
        dest.writeInt(start);
        dest.writeInt(end);
    }


    @Override
    public String toString() {
        return "text: " + str + "," + "mType:" + mType + "," + "start:" + this.start + ","
                + "end" + this.end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Entity> CREATOR = new Creator<Entity>() {
        @Override
        public Entity createFromParcel(Parcel in) {
            return new Entity(in);
        }

        @Override
        public Entity[] newArray(int size) {
            return new Entity[size];
        }
    };

}

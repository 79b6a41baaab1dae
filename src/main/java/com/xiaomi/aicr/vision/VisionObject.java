/*
 * Base vision result: an attribute plus named bounding boxes, where each box is a float array,
 * sent across processes as a Parcelable. CREATOR reads the attribute first and uses its type bit
 * to choose between Text and VisionObject, so writeToParcel must always write the attribute first.
 * Next on the wire comes the list of names, then, for each box, its length and the array. For
 * example, one box "face" of 4 floats is written as ["face"], 4, then the 4 floats.
 */
package com.xiaomi.aicr.vision;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Object
 */
public class VisionObject implements Parcelable {

    public static final Parcelable.Creator<VisionObject> CREATOR =
            new Parcelable.Creator<VisionObject>() {
                @Override
                public VisionObject createFromParcel(Parcel in) {
                    VisionAttribute attr = in.readParcelable(VisionAttribute.class.getClassLoader());
                    // text results carry an extra info string
                    if (attr != null && (attr.getType() & 0x1000000) == 0x1000000) {
                        return new Text(in, attr);
                    } else {
                        return new VisionObject(in, attr);
                    }
                }

                @Override
                public VisionObject[] newArray(int size) {
                    return new VisionObject[size];
                }
            };

    /**
     * Written first by writeToParcel so that CREATOR can pick the subclass before it reads any box
     * data.
     */
    VisionAttribute mAttr;

    // Map <Name, BoxSize>
    final Map mBoundingBox = new HashMap();

    public VisionObject(VisionAttribute attr) {
        mAttr = attr;
    }

    protected VisionObject(Parcel in, VisionAttribute attr) {
        this(attr);
        ArrayList<String> names = new ArrayList<>();
        in.readStringList(names);
        int size;
        for (int i = 0; i < names.size(); i++) {
            // The length written before each array sizes the buffer; readFloatArray needs an array
            // of matching length.
            size = in.readInt();
            float[] box = new float[size];
            in.readFloatArray(box);
            mBoundingBox.put(names.get(i), box);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(mAttr, flags);
        // Names and values come from the same HashMap, so the i-th name pairs with the i-th array
        // when read back.
        out.writeStringList(new ArrayList<>(mBoundingBox.keySet()));
        for (Object box : mBoundingBox.values()) {
            // Each value is cast to float[], so putting any other value type in the raw map fails
            // here with ClassCastException.
            out.writeInt(((float[]) box).length);
            out.writeFloatArray((float[]) box);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

}

/*
 * Result of a segmentation call, carried across processes. It holds a typed list of Bitmaps, then
 * two generic lists of rects and contours. The parcel constructor must read the three lists in the
 * same order writeToParcel writes them. Only the bitmaps have a getter.
 */
package com.xiaomi.aicr.vision.imagesegment;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * ImageSegmentResult
 *
 */
public class SegmentResult implements Parcelable {

    public static final Parcelable.Creator<SegmentResult> CREATOR = new Parcelable.Creator<SegmentResult>() {
        @Override
        public SegmentResult createFromParcel(Parcel in) {
            return new SegmentResult(in);
        }

        @Override
        public SegmentResult[] newArray(int size) {
            return new SegmentResult[size];
        }
    };

    private List mBitmaps;

    private List mRects;

    private List mContours;

    public List getBitmaps() {
        return this.mBitmaps;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(this.mBitmaps);
        out.writeList(this.mRects);
        out.writeList(this.mContours);
    }

    protected SegmentResult(Parcel in) {
        // Bitmaps are written with writeTypedList, so they must be read back with Bitmap.CREATOR,
        // not with a class loader.
        this.mBitmaps = in.createTypedArrayList(Bitmap.CREATOR);
        // readList adds into a list it is given, so an empty list is created first; the same holds
        // for mContours below.
        this.mRects = new ArrayList<float[]>();
        in.readList(this.mRects, float[].class.getClassLoader());
        this.mContours = new ArrayList<float[]>();
        in.readList(this.mContours, float[].class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

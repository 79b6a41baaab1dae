/*
 * Pairs each cut-out bitmap with the rect at the same index; for example, {10, 20, 100, 50} spans
 * x from 10 to 110 and y from 20 to 70. Across processes it writes the bitmaps as a typed list,
 * then the rect count, then each float array, and reads them back in that order.
 */
package com.xiaomi.taiyi.segment.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of the segment capability: the cut-out subjects and, for each, its bounds as
 * {x, y, width, height}.
 */
public class SegmentResult implements Parcelable {

    private final List<Bitmap> bitmaps;
    private final List<float[]> rects;

    public SegmentResult(List<Bitmap> bitmaps, List<float[]> rects) {
        // Null lists become empty ones, so the getters and writeToParcel never see a null list.
        this.bitmaps = bitmaps != null ? bitmaps : new ArrayList<>();
        this.rects = rects != null ? rects : new ArrayList<>();
    }

    protected SegmentResult(Parcel in) {
        bitmaps = in.createTypedArrayList(Bitmap.CREATOR);
        int n = in.readInt();
        // A negative count would make the ArrayList constructor throw, so the capacity is clamped
        // at 0 and the loop then adds nothing.
        rects = new ArrayList<>(Math.max(n, 0));
        for (int i = 0; i < n; i++) {
            rects.add(in.createFloatArray());
        }
    }

    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    public List<float[]> getRects() {
        return rects;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(bitmaps);
        dest.writeInt(rects.size());
        for (float[] rect : rects) {
            dest.writeFloatArray(rect);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SegmentResult> CREATOR = new Creator<SegmentResult>() {
        @Override
        public SegmentResult createFromParcel(Parcel in) {
            return new SegmentResult(in);
        }

        @Override
        public SegmentResult[] newArray(int size) {
            return new SegmentResult[size];
        }
    };
}

/*
 * Wraps one Parcelable so it can cross a Parcel: writeToParcel nests the wrapped object, and
 * CREATOR reads it back and rewraps it.
 */
package com.miui.launcher.common;

import android.os.Parcel;
import android.os.Parcelable;

public class PinItemRequestCompat implements Parcelable {
    public static final Parcelable.Creator<PinItemRequestCompat> CREATOR =
            new Parcelable.Creator<PinItemRequestCompat>() {
                public PinItemRequestCompat createFromParcel(Parcel source) {
                    // This single readParcelable must mirror the single writeParcelable in
                    // writeToParcel, or any data after it would be read from the wrong offset.
                    Parcelable value = source.readParcelable(null);
                    return new PinItemRequestCompat(value);
                }

                public PinItemRequestCompat[] newArray(int size) {
                    return new PinItemRequestCompat[size];
                }
            };

    private final Parcelable mObject;

    // Private ctor to prevent instantiation
    private PinItemRequestCompat(Parcelable objectFromParcel) {
        mObject = objectFromParcel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mObject, flags);
    }
}

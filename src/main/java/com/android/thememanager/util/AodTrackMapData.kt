/*
 * Carries a string-keyed map across a Parcel: writeToParcel writes the map, and CREATOR rebuilds
 * the object through the Parcel constructor.
 */
package com.android.thememanager.util

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class AodTrackMapData(val trackMap: Map<String, Any>) : Parcelable {
    /**
     * Reads the map back with the system class loader and casts it to Map<String, Any> without
     * checking the entries.
     */
    constructor(parcel: Parcel) : this(
        parcel.readHashMap(ClassLoader.getSystemClassLoader()) as Map<String, Any>
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeMap(trackMap)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AodTrackMapData> {
        override fun createFromParcel(parcel: Parcel): AodTrackMapData {
            return AodTrackMapData(parcel)
        }

        override fun newArray(size: Int): Array<AodTrackMapData?> {
            return arrayOfNulls(size)
        }
    }
}

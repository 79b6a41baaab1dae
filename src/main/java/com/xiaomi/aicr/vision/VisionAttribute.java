/*
 * Holds the options sent with a vision request and carries them across processes as a Parcelable.
 * The options are a type bitmask, a privacy flag, a parameter Bundle and two subject-extraction
 * flags. The public constructor sets type 0, privacy false and a new empty Bundle. The parcel
 * constructor reads the five fields in exactly the order writeToParcel writes them, so any added
 * field must go into both methods at the same position.
 */
package com.xiaomi.aicr.vision;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class VisionAttribute implements Parcelable {
    /**
     * VisionObject.CREATOR tests this bitmask. If bit 0x1000000 is set, the object is rebuilt as
     * Text; otherwise it is rebuilt as a plain VisionObject.
     */
    private int mVisionType;
    private boolean mIsPrivicy;
    private Bundle mParams;

    private boolean mIsExtractCombinedSubject;

    private boolean mIsMaxAreaAsSingleSubject;

    public static class Builder {
    }

    public VisionAttribute(boolean extractCombined, boolean maxAreaAsyncSubject) {
        // No type bit set, so VisionObject.CREATOR reads an object carrying it as a plain one.
        this(0, false, extractCombined, maxAreaAsyncSubject);
    }

    private VisionAttribute(
            int type,
            boolean isPrivicy,
            boolean extractCombined,
            boolean maxAreaAsyncSubject) {
        this.mVisionType = type;
        this.mIsPrivicy = isPrivicy;
        // A fresh Bundle, so objects built through this constructor never write a null bundle.
        this.mParams = new Bundle();

        this.mIsExtractCombinedSubject = extractCombined;
        this.mIsMaxAreaAsSingleSubject = maxAreaAsyncSubject;
    }

    public int getType() {
        return this.mVisionType;
    }

    protected VisionAttribute(Parcel in) {
        this.mVisionType = in.readInt();
        this.mIsPrivicy = in.readBoolean();
        // Whatever Bundle was written comes back here, so one read from a parcel may hold a null
        // Bundle if a null one was written.
        this.mParams = in.readBundle();
        this.mIsExtractCombinedSubject = in.readBoolean();
        this.mIsMaxAreaAsSingleSubject = in.readBoolean();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.mVisionType);
        out.writeBoolean(this.mIsPrivicy);
        out.writeBundle(this.mParams);
        out.writeBoolean(this.mIsExtractCombinedSubject);
        out.writeBoolean(this.mIsMaxAreaAsSingleSubject);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VisionAttribute> CREATOR = new Creator<VisionAttribute>() {
        @Override
        public VisionAttribute createFromParcel(Parcel in) {
            return new VisionAttribute(in);
        }

        @Override
        public VisionAttribute[] newArray(int size) {
            return new VisionAttribute[size];
        }
    };

}

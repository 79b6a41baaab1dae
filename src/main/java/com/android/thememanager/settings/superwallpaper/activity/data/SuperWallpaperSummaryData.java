/*
 * Moves a super wallpaper's summary between components through an Android Parcel: a desk position
 * count, four AOD clock coordinates, five strings, a banner icon, two flags and nested landscape
 * data. Each class pairs a Parcel constructor with writeToParcel, and the two must handle the same
 * fields in the same order and types, because a Parcel stores no field names. The static CREATOR
 * gives the framework access to that constructor. The summary nests SuperWallpaperLandData through
 * writeParcelable, and that class nests arrays of LandPositionData through typed arrays.
 */
package com.android.thememanager.settings.superwallpaper.activity.data;

import android.graphics.drawable.Icon;
import android.os.Parcel;
import android.os.Parcelable;

public class SuperWallpaperSummaryData implements Parcelable {
    public int deskPositionCount;
    public float aodClockPositionX;
    public float aodClockPositionY;
    public float aodDualClockPositionXAnchorRight;
    public float aodDualClockPositionY;
    public String id;
    public String title;
    public String summaries;
    public String packageName;
    public String completePackageName;
    public Icon banner;
    public boolean hasCompleteInstall;
    public boolean isCanPreview;
    public SuperWallpaperLandData landData;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Swapping two reads, or adding a
     * field on one side only, shifts every later read and yields wrong values or an exception.
     */
    protected SuperWallpaperSummaryData(Parcel in) {
        deskPositionCount = in.readInt();
        aodClockPositionX = in.readFloat();
        aodClockPositionY = in.readFloat();
        aodDualClockPositionXAnchorRight = in.readFloat();
        aodDualClockPositionY = in.readFloat();
        id = in.readString();
        title = in.readString();
        summaries = in.readString();
        packageName = in.readString();
        completePackageName = in.readString();
        // readParcelable reads the class name that writeParcelable stored and resolves it with
        // this loader. A banner written as null comes back as null.
        banner = in.readParcelable(Icon.class.getClassLoader());
        // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        hasCompleteInstall = in.readByte() != 0;
        isCanPreview = in.readByte() != 0;
        // landData may be null: writeParcelable records a null marker and this call then returns
        // null.
        landData = in.readParcelable(SuperWallpaperLandData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format that the Parcel constructor above must
        // mirror.
        dest.writeInt(deskPositionCount);
        dest.writeFloat(aodClockPositionX);
        dest.writeFloat(aodClockPositionY);
        dest.writeFloat(aodDualClockPositionXAnchorRight);
        dest.writeFloat(aodDualClockPositionY);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(summaries);
        dest.writeString(packageName);
        dest.writeString(completePackageName);
        dest.writeParcelable(banner, flags);
        dest.writeByte((byte) (hasCompleteInstall ? 1 : 0));
        dest.writeByte((byte) (isCanPreview ? 1 : 0));
        dest.writeParcelable(landData, flags);
    }

    @Override
    public int describeContents() {
        // Returning 0 tells the framework that the parcel carries no special objects such as file
        // descriptors.
        return 0;
    }

    /**
     * The framework finds this field by the exact name CREATOR when it rebuilds the object from a
     * parcel, so renaming it breaks unparceling.
     */
    public static final Creator<SuperWallpaperSummaryData> CREATOR = new Creator<SuperWallpaperSummaryData>() {
        @Override
        public SuperWallpaperSummaryData createFromParcel(Parcel in) {
            return new SuperWallpaperSummaryData(in);
        }

        @Override
        public SuperWallpaperSummaryData[] newArray(int size) {
            return new SuperWallpaperSummaryData[size];
        }
    };

    public static class SuperWallpaperLandData implements Parcelable {
        public Icon[] landLightBanners;
        public Icon[] landDarkBanners;
        public LandPositionData[] landPositionData;
        public Icon aodSmallPreview;
        public Icon aodSmallPreviewDark;
        public Icon lockscreenSmallPreview;
        public Icon lockscreenSmallPreviewDark;

        public Icon desktopSmallPreview;
        public Icon desktopSmallPreviewDark;

        protected SuperWallpaperLandData(Parcel in) {
            // createTypedArray reads the length that writeTypedArray stored, then one presence
            // marker per element. A null array, stored as length -1, comes back as null. For three
            // icons with a null middle entry, the result has length 3 with a null at index 1.
            landLightBanners = in.createTypedArray(Icon.CREATOR);
            landDarkBanners = in.createTypedArray(Icon.CREATOR);
            landPositionData = in.createTypedArray(LandPositionData.CREATOR);
            // The preview icons follow the three arrays, in the same order as the writes below.
            aodSmallPreview = in.readParcelable(Icon.class.getClassLoader());
            aodSmallPreviewDark = in.readParcelable(Icon.class.getClassLoader());
            lockscreenSmallPreview = in.readParcelable(Icon.class.getClassLoader());
            lockscreenSmallPreviewDark = in.readParcelable(Icon.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Typed arrays store no class names, so the reader must supply the element type
            // through its CREATOR, as the constructor does.
            dest.writeTypedArray(landLightBanners, flags);
            dest.writeTypedArray(landDarkBanners, flags);
            dest.writeTypedArray(landPositionData, flags);
            dest.writeParcelable(aodSmallPreview, flags);
            dest.writeParcelable(aodSmallPreviewDark, flags);
            dest.writeParcelable(lockscreenSmallPreview, flags);
            dest.writeParcelable(lockscreenSmallPreviewDark, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<SuperWallpaperLandData> CREATOR = new Creator<SuperWallpaperLandData>() {
            @Override
            public SuperWallpaperLandData createFromParcel(Parcel in) {
                return new SuperWallpaperLandData(in);
            }

            @Override
            public SuperWallpaperLandData[] newArray(int size) {
                return new SuperWallpaperLandData[size];
            }
        };

        /**
         * Each position entry is five strings. writeString and readString both accept null, so any
         * of them may be absent.
         */
        public static class LandPositionData implements Parcelable {

            public String view_height;

            public String coordinate_longitude;
            public String coordinate_latitude;
            public String position_title;
            public String position_content;

            protected LandPositionData(Parcel in) {
                view_height = in.readString();
                coordinate_longitude = in.readString();
                coordinate_latitude = in.readString();
                position_title = in.readString();
                position_content = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(view_height);
                dest.writeString(coordinate_longitude);
                dest.writeString(coordinate_latitude);
                dest.writeString(position_title);
                dest.writeString(position_content);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * The land data constructor passes this CREATOR to createTypedArray, so that
             * constructor depends on its name and type.
             */
            public static final Creator<LandPositionData> CREATOR = new Creator<LandPositionData>() {
                @Override
                public LandPositionData createFromParcel(Parcel in) {
                    return new LandPositionData(in);
                }

                @Override
                public LandPositionData[] newArray(int size) {
                    return new LandPositionData[size];
                }
            };
        }
    }

}

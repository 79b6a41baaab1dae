/*
 * Holds the OCR result types handed to clients and lets them cross process boundaries through
 * Android's Parcel. A result nests as OCRResult holding OCRParagraph entries, each paragraph
 * holding OCRLine entries, and each line holding OCRChar entries; lines and characters both carry
 * a Location of float arrays. Every Parcelable class reads its fields in its protected Parcel
 * constructor in exactly the order its writeToParcel writes them, so adding or reordering a field
 * means changing both methods together. Arrays of nested results use writeTypedArray and
 * createTypedArray with the element's CREATOR, while single Location values use writeParcelable
 * and readParcelable.
 */
package com.xiaomi.aicr.vision.ocr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 暴露给客户的返回结果、data type
 */
public class OCRRes {


    /**
     * Quarter-turn rotations declared in ascending order, so ordinal() gives 0 for ROTATE_0 up to
     * 3 for ROTATE_270; reordering the constants changes those ordinals.
     */
    public enum RotateFlags {
        ROTATE_0,
        ROTATE_90,
        ROTATE_180,
        ROTATE_270
    }

    public enum FocusFlags {
        FOCUS_TYPE_AUTO,
        FOCUS_TYPE_FORCE
    }


    public static class YUVImage {
    }

    public static class FocusPoint {
    }

    /**
     * 区域检测结果
     */
    public static class RegionDetectResult {
    }

    public static class RegionData {
    }


    /**
     * OCR结果的基本结构
     */
    public static class OCREntity {
    }

    /**
     * Root of a parceled result: the paragraph array plus total_text, a separate string that is
     * parceled on its own rather than rebuilt from the paragraphs.
     */
    public static class OCRResult implements Parcelable {
        public OCRParagraph[] paragraphs;
        public String total_text;

        /**
         * Reads the paragraph array before the string, mirroring writeToParcel; a null array
         * written by writeTypedArray comes back as null here, not as an empty array.
         */
        protected OCRResult(Parcel in) {
            paragraphs = in.createTypedArray(OCRParagraph.CREATOR);
            total_text = in.readString();
        }

        public static final Creator<OCRResult> CREATOR = new Creator<OCRResult>() {
            @Override
            public OCRResult createFromParcel(Parcel in) {
                return new OCRResult(in);
            }

            @Override
            public OCRResult[] newArray(int size) {
                return new OCRResult[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The flags value is passed on to each paragraph's own writeToParcel.
            dest.writeTypedArray(paragraphs, flags);
            dest.writeString(total_text);
        }
    }

    public static class OCRParagraph implements Parcelable {
        public OCRLine[] lines;
        public String paragraph_text;

        protected OCRParagraph(Parcel in) {
            lines = in.createTypedArray(OCRLine.CREATOR);
            paragraph_text = in.readString();
        }

        public static final Creator<OCRParagraph> CREATOR = new Creator<OCRParagraph>() {
            @Override
            public OCRParagraph createFromParcel(Parcel in) {
                return new OCRParagraph(in);
            }

            @Override
            public OCRParagraph[] newArray(int size) {
                return new OCRParagraph[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedArray(lines, flags);
            dest.writeString(paragraph_text);
        }
    }

    public static class OCRLine implements Parcelable {
        public Location location;
        public String line_text;
        public int line_id;
        /**
         * Per-character results for this line, parceled as a typed array after line_id.
         */
        public OCRChar[] Character;
        public float line_confidence;

        /**
         * Five reads in the fixed order location, line_text, line_id, Character, line_confidence;
         * any change here needs the matching change in writeToParcel, or every later field is read
         * from the wrong bytes.
         */
        protected OCRLine(Parcel in) {
            // Location's class loader is supplied because writeParcelable stores the class name
            // ahead of the data and readParcelable must resolve it; a null location written on the
            // other side is read back as null.
            location = in.readParcelable(Location.class.getClassLoader());
            line_text = in.readString();
            line_id = in.readInt();
            Character = in.createTypedArray(OCRChar.CREATOR);
            line_confidence = in.readFloat();
        }

        public static final Creator<OCRLine> CREATOR = new Creator<OCRLine>() {
            @Override
            public OCRLine createFromParcel(Parcel in) {
                return new OCRLine(in);
            }

            @Override
            public OCRLine[] newArray(int size) {
                return new OCRLine[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(location, flags);
            dest.writeString(line_text);
            dest.writeInt(line_id);
            dest.writeTypedArray(Character, flags);
            dest.writeFloat(line_confidence);
        }
    }

    /**
     * Position of a line or character as two float arrays, poly and box; neither length is fixed
     * by this code.
     */
    public static class Location implements Parcelable {
        public float[] poly;
        public float[] box;

        protected Location(Parcel in) {
            // poly is read before box to match writeToParcel; each comes back null if null was
            // written.
            poly = in.createFloatArray();
            box = in.createFloatArray();
        }

        public static final Creator<Location> CREATOR = new Creator<Location>() {
            @Override
            public Location createFromParcel(Parcel in) {
                return new Location(in);
            }

            @Override
            public Location[] newArray(int size) {
                return new Location[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloatArray(poly);
            dest.writeFloatArray(box);
        }
    }

    public static class OCRChar implements Parcelable {
        public Location location;
        public String char_text;
        public float char_confidence;

        protected OCRChar(Parcel in) {
            location = in.readParcelable(Location.class.getClassLoader());
            char_text = in.readString();
            char_confidence = in.readFloat();
        }

        public static final Creator<OCRChar> CREATOR = new Creator<OCRChar>() {
            @Override
            public OCRChar createFromParcel(Parcel in) {
                return new OCRChar(in);
            }

            @Override
            public OCRChar[] newArray(int size) {
                return new OCRChar[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(location, flags);
            dest.writeString(char_text);
            dest.writeFloat(char_confidence);
        }
    }

}

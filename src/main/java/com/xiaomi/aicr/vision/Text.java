/*
 * Text is a vision result that adds one info string. The string is read after the base fields and
 * written after them, so both directions use the same order. VisionObject.CREATOR builds a Text
 * when the attribute has type bit 0x1000000 set.
 */
package com.xiaomi.aicr.vision;

import android.os.Parcel;

import java.util.Arrays;

/**
 * Text 文本识别结果
 */
public class Text extends VisionObject {

   private String info;

   Text(Parcel in, VisionAttribute attr) {
      super(in, attr);
      this.mAttr = attr;
     // Read last, because writeToParcel writes info after everything the superclass writes.
     info = in.readString();
   }

   @Override
   public String toString() {
     String mString = "info: " + info;
     for (Object box:mBoundingBox.values()) {
       mString += "box: " + Arrays.toString((float[]) box);
     }
     return mString;
   }

   @Override
   public void writeToParcel(Parcel out,  int flags) {
     super.writeToParcel(out, flags);
     out.writeString(info);
   }
}

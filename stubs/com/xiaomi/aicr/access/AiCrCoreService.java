/*
 * Stand-in for the AI service app's core service (com.xiaomi.aicr/.access.AiCrCoreService) that
 * com.xiaomi.aicr.common.ManagerBase binds to. It serves the image segmentation plugin only
 * (SubjectSegmenter does the cutting, no model); every other plugin is reported unsupported.
 */
package com.xiaomi.aicr.access;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.xiaomi.aicr.IAiCrCoreService;
import com.xiaomi.aicr.ICoreServiceCallback;
import com.xiaomi.aicr.constant.Constants;
import com.xiaomi.aicr.plugin.IImageSegmentService;
import com.xiaomi.aicr.vision.VisionAttribute;
import com.xiaomi.aicr.vision.imagesegment.SegmentResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AiCrCoreService extends Service {

    private final IImageSegmentService.Stub mSegmentPlugin = new IImageSegmentService.Stub() {
        @Override
        public int initAlgorithmCachePath() {
            return 0;
        }

        @Override
        public int initPersonModel() {
            return 0;
        }

        @Override
        public int initSkyModel() {
            return 0;
        }

        @Override
        public SegmentResult segment(Bitmap bitmap, VisionAttribute attr) {
            SubjectSegmenter.Subject subject = SubjectSegmenter.cut(bitmap);
            List<Bitmap> bitmaps = subject == null ? Collections.emptyList() : Collections.singletonList(subject.bitmap);
            List<float[]> rects = subject == null ? Collections.emptyList() : Collections.singletonList(subject.rect);
            // SegmentResult is only made from a parcel: bitmaps, rects, contours.
            Parcel parcel = Parcel.obtain();
            try {
                parcel.writeTypedList(bitmaps);
                parcel.writeList(new ArrayList<>(rects));
                parcel.writeList(new ArrayList<>());
                parcel.setDataPosition(0);
                return SegmentResult.CREATOR.createFromParcel(parcel);
            } finally {
                parcel.recycle();
            }
        }

        @Override
        public Bitmap depthSegmentMainFunc(Bitmap bitmap) {
            SubjectSegmenter.Subject subject = SubjectSegmenter.cut(bitmap);
            return subject == null ? null : subject.mask;
        }

        @Override
        public String getDepthSegmentMainFuncVersion() {
            return SubjectSegmenter.VERSION;
        }
    };

    private final IAiCrCoreService.Stub mBinder = new IAiCrCoreService.Stub() {
        @Override
        public IBinder getPluginBinder(ICoreServiceCallback callback, String callerPkgName, String pluginPkgName,
                                       String version, Bundle bundle) {
            if (IImageSegmentService.class.getName().equals(pluginPkgName)) {
                bundle.putInt("Status", Constants.STATUS_DEFINE.OK.ordinal());
                return mSegmentPlugin;
            }
            bundle.putInt("Status", Constants.STATUS_DEFINE.UNSUPPORTED_CAPABILITY.ordinal());
            return null;
        }

        @Override
        public void releaseConnect(String pluginName) {
        }

        @Override
        public boolean isSupport(String pluginName) {
            return IImageSegmentService.class.getName().equals(pluginName);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}

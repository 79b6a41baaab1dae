/*
 * Stand-in for the AI service app's service (IAIManager) that com.xiaomi.taiyi.sdk.core.AICore
 * binds to by the action com.xiaomi.taiyi.action.AI_SERVICE. It grants the "segment" capability
 * (SubjectSegmenter cuts the subject, no model) and "video_segment", whose stand-in copies the
 * source video unchanged; other capabilities are refused (spec code 1).
 */
package com.xiaomi.taiyi.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.xiaomi.aicr.access.SubjectSegmenter;
import com.xiaomi.taiyi.sdk.transfer.core.IAICallback;
import com.xiaomi.taiyi.sdk.transfer.core.IAIManager;
import com.xiaomi.taiyi.sdk.transfer.data.AIRequest;
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse;
import com.xiaomi.taiyi.segment.data.SegmentResult;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

public class TaiyiAiService extends Service {

    private static final int SPEC_OK = 0;
    private static final int SPEC_REFUSED = 1;
    private static final int SPEC_FAILED = 2;

    private final IAIManager.Stub mBinder = new IAIManager.Stub() {
        @Override
        public AIResponse authorize(AIRequest request) {
            String api = request == null ? null : request.getHeaders().getApi();
            boolean granted = "segment".equals(api) || "video_segment".equals(api);
            return new AIResponse(0, granted ? SPEC_OK : SPEC_REFUSED);
        }

        @Override
        public void loadAsync(AIRequest request, IAICallback callback) {
            AIResponse response = loadSync(request);
            if (callback != null) {
                callback.onResponse(response);
            }
        }

        @Override
        public AIResponse loadSync(AIRequest request) {
            if (request == null) {
                return new AIResponse(0, SPEC_REFUSED);
            }
            String method = request.getHeaders().getMethod();
            if ("nativeSegmentBitmap".equals(method)) {
                return segment(request);
            }
            if ("segmentByFd".equals(method)) {
                return copyVideo(request);
            }
            return new AIResponse(0, SPEC_REFUSED);
        }
    };

    private AIResponse segment(AIRequest request) {
        Bitmap bitmap = request.getBody().getBitmap("segment_bitmap");
        SubjectSegmenter.Subject subject = SubjectSegmenter.cut(bitmap);
        AIResponse response = new AIResponse(0, subject == null ? SPEC_FAILED : SPEC_OK);
        SegmentResult result = subject == null ? new SegmentResult(null, null)
                : new SegmentResult(Collections.singletonList(subject.bitmap), Collections.singletonList(subject.rect));
        response.getBody().putParcelable("segment_result", result);
        return response;
    }

    private AIResponse copyVideo(AIRequest request) {
        ParcelFileDescriptor source = request.getBody().getParcelable("sourceFD", ParcelFileDescriptor.class, null);
        ParcelFileDescriptor target = request.getBody().getParcelable("targetFD", ParcelFileDescriptor.class, null);
        if (source == null || target == null) {
            return new AIResponse(0, SPEC_FAILED);
        }
        try (FileInputStream in = new FileInputStream(source.getFileDescriptor());
             FileOutputStream out = new FileOutputStream(target.getFileDescriptor())) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return new AIResponse(0, SPEC_FAILED);
        }
        IAICallback callback = request.getBody().getCallback();
        if (callback != null) {
            AIResponse done = new AIResponse(0, SPEC_OK);
            done.getBody().putInt("player_mode", 0);
            callback.onResponse(done);
        }
        return new AIResponse(0, SPEC_OK);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}

/*
 * Holds a table mapping integer capability IDs to three-element string arrays and the status codes
 * exchanged with the core service.
 */
package com.xiaomi.aicr.constant;

import java.util.HashMap;

public class Constants {
    /**
     * Double-brace initialisation creates an anonymous HashMap subclass and fills it once when the
     * class loads. The field is final, but the map itself can still be modified.
     */
    public static final HashMap<Integer, String[]> PLUGIN_MAP = new HashMap<Integer, String[]>() {{
        // Each array holds a fully qualified interface name followed by two version strings; every
        // entry here uses "V1" for both.
        put(2000, new String[]{"com.xiaomi.aicr.cognition.ICognitionAudioInterface", "V1", "V1"});
        put(2001, new String[]{"com.xiaomi.aicr.cognition.ICognitionAudioInterface", "V1", "V1"});


        put(2003, new String[]{"com.xiaomi.aicr.cognition.ICognitionAudioInterface", "V1", "V1"});
        put(2004, new String[]{"com.xiaomi.aicr.cognition.ICognitionAudioInterface", "V1", "V1"});
        put(2005, new String[]{"com.xiaomi.aicr.cognition.ICognitionAudioInterface", "V1", "V1"});

        put(1010, new String[]{"com.xiaomi.aicr.cognition.ICognitionEngineInterface", "V1", "V1"});

        put(4000, new String[]{"com.xiaomi.aicr.cognition.IAppSuggestInterface", "V1", "V1"});
        put(4001, new String[]{"com.xiaomi.aicr.cognition.IAppSuggestInterface", "V1", "V1"});

        put(3000, new String[]{"com.xiaomi.aicr.cognition.ISceneRecognitionInterface", "V1", "V1"});
        put(3001, new String[]{"com.xiaomi.aicr.cognition.ISceneRecognitionInterface", "V1", "V1"});
        put(3002, new String[]{"com.xiaomi.aicr.cognition.ISceneRecognitionInterface", "V1", "V1"});
        put(3003, new String[]{"com.xiaomi.aicr.cognition.ISceneRecognitionInterface", "V1", "V1"});

        put(3100, new String[]{"com.xiaomi.aicr.cognition.ISceneRecognitionInterface", "V1", "V1"});
        put(3004, new String[]{"com.xiaomi.aicr.cognition.ISceneRecognitionInterface", "V1", "V1"});
        put(3005, new String[]{"com.xiaomi.aicr.cognition.ISceneRecognitionInterface", "V1", "V1"});
        put(3006, new String[]{"com.xiaomi.aicr.cognition.ISceneRecognitionInterface", "V1", "V1"});
        put(3007, new String[]{"com.xiaomi.aicr.cognition.ISceneRecognitionInterface", "V1", "V1"});

    }};
    /**
     * Callers compare integer statuses from the service against ordinal(), as MIotManager does
     * with the "Status" value. Inserting or reordering constants therefore changes which number
     * maps to which status.
     */
    public enum STATUS_DEFINE {
        OK,
        DOWNLOADING_FIRST_USE,
        NEED_UPGRADE,
        SERVICE_NOT_CONNECTED,
        SERVICE_ERROR,
        NOT_FOUND,
        SET_IMAGE_FAIL,
        UNSUPPORTED_CAPABILITY,
        PERMISSION_DENIED,
    }
}

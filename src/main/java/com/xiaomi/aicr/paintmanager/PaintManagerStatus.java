/*
 * A plain enum of four states with no data; the declaration order gives the ordinals 0 to 3.
 */
package com.xiaomi.aicr.paintmanager;

/**
 * Where PaintManager stands with the AI service's paint plugin: connected, not connected, the
 * plugin not downloaded yet, or not supported on this device.
 */
public enum PaintManagerStatus {
    CONNECTED,
    UNCONNECTED,
    UNDOWNLOADED,
    UNSUPPORTED
}

/*
 * Marks a face result: a VisionObject with a null attribute and no extra fields.
 */
package com.xiaomi.aicr.vision;

public class  Face extends VisionObject {

    protected Face() {
        super(null);
    }
}

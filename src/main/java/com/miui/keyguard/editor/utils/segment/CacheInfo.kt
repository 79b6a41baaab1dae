/*
 * Holds a bitmap read back from the segment cache, or null.
 */
package com.miui.keyguard.editor.utils.segment

import android.graphics.Bitmap

class CacheInfo(val bitmap: Bitmap?)

/*
 * Keeps process-wide flip state in a singleton: the last clock orientation and a flipped flag,
 * both cleared by reset. It also decides whether flip AOD is in use, which needs a flip device and
 * doze_always_on equal to 1.
 */
package com.miui.aod.flip

import android.content.Context
import android.util.Log

import com.miui.aod.Utils
import com.miui.aod.resource.CachedSettings
import com.miui.aod.widget.Direction

object FlipLinkageStyleController {
    private var orientation = Direction.CAMERA_CUTOUT_ON_NONE
    
    var isFlipped = false
    fun updateClockOrientation(direction: Direction) {
        orientation = direction
    }

     fun getClockOrientation(): Direction {
        return orientation
    }

    fun reset() {
         Log.d("FlipLinkageStyleController","reset")
        isFlipped = false;
        orientation = Direction.CAMERA_CUTOUT_ON_NONE
    }

    fun isFlipAodEnable(context:Context):Boolean {
        // A missing setting reads as 0, so the feature counts as off.
        val enable = CachedSettings.Secure.getInt(context, "doze_always_on", 0)
        return enable == 1
    }

    fun isUsingFlip(context: Context):Boolean {
        return Utils.isFlipDevice() && isFlipAodEnable(context)
    }
}

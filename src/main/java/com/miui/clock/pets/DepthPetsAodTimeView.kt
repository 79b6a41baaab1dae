/*
 * A DepthPetsTimeView subtype that adds no behavior of its own.
 */
package com.miui.clock.pets

import android.content.Context
import android.util.AttributeSet

class DepthPetsAodTimeView(
    context: Context,
    attrs: AttributeSet?
) : DepthPetsTimeView(context, attrs)

/*
 * Holds the log tag used by the base template classes.
 */
package com.miui.aod.template.data.template.base

internal const val TAG = "BaseTemplateConfig"

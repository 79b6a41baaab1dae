/*
 * Integer keys that tell onEdited which signature text changed.
 */
package com.miui.keyguard.editor.edit.signature

const val CLOCK_SIGNATURE = 60

const val CLOCK_SIGNATURE_LINE1 = 63

const val CLOCK_SIGNATURE_LINE2 = 64

const val CLOCK_SIGNATURE_LINE3 = 65

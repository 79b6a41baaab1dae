/*
 * The finish call also says whether the transformer animation ran reversed.
 */
package com.miui.keyguard.editor.view

/**
 * Told when a transformer animation of the lock screen layer (EVENT_UNLOCK_ENTER ... EVENT_EXIT)
 * begins and when it ends.
 */
interface TransformerEventListener {
    fun onTransformerBegin(transformerType: Int)

    fun onTransformerFinished(transformerType: Int, isReversed: Boolean)
}

package com.miui.keyguard.editor.utils

@Suppress("UNCHECKED_CAST")
class UpdateTransitionListener(
    private val callback: () -> Any,
    private val updateCallback: ((Any?, Collection<Any?>?) -> Unit)? = null,
) : DefaultTransitionListener(callback) {

    /**
     * Base handling runs first. A null updateCallback leaves only the base behavior.
     */
    override fun onUpdate(toState: Any?, changeList: Collection<Any?>?) {
        super.onUpdate(toState, changeList)
        updateCallback?.invoke(
            toState, changeList as Collection<Any?>?
        )
    }

}

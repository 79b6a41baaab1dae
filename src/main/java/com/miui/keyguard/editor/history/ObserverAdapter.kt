package com.miui.keyguard.editor.history

import androidx.lifecycle.Observer

/**
 * Equality and hash follow the wrapped lambda, so two wrappers of one lambda count as the same
 * observer.
 */
class ObserverAdapter<T>(private val function: (T?) -> Unit) : Observer<T> {
    override fun onChanged(value: T) {
        function(value)
    }

    // Two adapters are equal when they wrap the same function
    override fun equals(other: Any?): Boolean =
        other is ObserverAdapter<*> && function == other.function

    override fun hashCode(): Int = function.hashCode()

}

/*
 * A ViewModel holding no state, with an empty companion object.
 */
package com.miui.keyguard.editor.viewmodel

import androidx.lifecycle.ViewModel

class MainFragmentViewModel : ViewModel() {
    companion object
}

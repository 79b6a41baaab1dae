/*
 * Base class for editor screens that ties a back-press handler to the fragment lifecycle. The
 * handler is created once per fragment on the first view creation and registered against the view
 * lifecycle, so it is removed with each view. It is enabled only while the fragment is resumed and
 * not hidden. Subclasses can supply their own handler, push fragments into the shared container
 * with navigateTo, and ask an EditorActivity host to block input while applying.
 */
package com.miui.keyguard.editor.base

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.R

abstract class BaseFragment : Fragment {

    internal var onBackPressedCallback: OnBackPressedCallback? = null
    private var contentLayoutView: View? = null


    constructor() : super()

    constructor(@LayoutRes layoutId: Int) : super(layoutId)

    private fun initializeOnBackPressedCallback(): OnBackPressedCallback? {
        // Created lazily and reused across view recreations; returns null before the fragment has
        // an activity, in which case no handler is registered.
        return if (onBackPressedCallback != null) onBackPressedCallback else activity?.let {
            instanceOnBackPressedCallback(it).also {
                onBackPressedCallback = it
            }
        }
    }

    protected open fun instanceOnBackPressedCallback(fragmentActivity: FragmentActivity): OnBackPressedCallback {
        return BaseOnBackPressedCallback(fragmentActivity)
    }

    open fun onScreenConfigurationChanged(isVertical: Boolean, isFolded: Boolean) {
        Log.d("BaseFragment", "onScreenConfigurationChanged: $this")
    }

    fun getOnBackPressedCallback(): OnBackPressedCallback? {
        return onBackPressedCallback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return contentLayoutView ?: super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addOnBackPressedCallback(initializeOnBackPressedCallback())
    }

    private fun addOnBackPressedCallback(callback: OnBackPressedCallback?) {
        if (callback == null) {
            return
        }

        // Because the callback is registered with viewLifecycleOwner, it is removed when the view
        // is destroyed and added again on the next onViewCreated, so registrations do not pile up.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, callback)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        onBackPressedCallback?.isEnabled = !hidden
    }

    override fun onPause() {
        super.onPause()
        // Disabling on pause and re-enabling on resume unless hidden means that only the visible,
        // resumed fragment receives back presses.
        onBackPressedCallback?.isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        onBackPressedCallback?.isEnabled = !isHidden
    }

    fun setInterceptAllEventsOnApply(intercept: Boolean) {
        if (checkFragmentInactive()) {
            Log.w(
                "Keyguard-Editor-BaseFragment",
                "setInterceptAllEventsOnApply: $intercept failed. fragment($this) is not attached."
            )
            return
        }
        val activity: FragmentActivity = requireActivity()
        if (activity is EditorActivity) {
            activity.setInterceptAllEventsOnApplying(intercept)
        }
    }

    protected fun navigateTo(fragment: Fragment, tag: String, args: Bundle) {
        fragment.arguments = args
        // Using add keeps the current fragment underneath, and the tag names both the fragment and
        // its back-stack entry, which BaseOnBackPressedCallback later pops.
        parentFragmentManager.beginTransaction()
            .add(R.id.kg_fragment_container, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    fun checkFragmentInactive(): Boolean {
        return !isAdded || isDetached
    }
}
